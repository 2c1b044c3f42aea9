package com.telvolio.webapp.modes;

/**
 * 第三方广告
 */
public class Threeparty {

    /** 点击上报地址 */
    public String clickUrl;
}
