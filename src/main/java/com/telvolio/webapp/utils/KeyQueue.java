package com.telvolio.webapp.utils;

import java.util.LinkedHashMap;

/**
 * 本地文本替换规则：按顺序的 原文 -> 替换值
 */
public class KeyQueue<T> extends LinkedHashMap<String, T> {
}
