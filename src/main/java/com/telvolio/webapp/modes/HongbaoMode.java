package com.telvolio.webapp.modes;

/**
 * 红包接口的返回
 */
public class HongbaoMode {
}
