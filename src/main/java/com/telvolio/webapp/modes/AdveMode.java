package com.telvolio.webapp.modes;

/**
 * 广告接口的返回
 */
public class AdveMode {

    /** 广告图片地址 */
    public String imageUrl;
}
