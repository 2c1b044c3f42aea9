package com.telvolio.webapp.modes;

/**
 * 第三方广告接口的返回
 */
public class ThreepartyAdModel {
}
