/*
 * Mutable holder for one share request; the constructor stores its five arguments as given.
 * WebFragment passes the page URL and an empty callback.
 */
package com.telvolio.webapp.modes;

/**
 * 分享内容：标题、描述、图片地址、链接和页面的回调函数
 */
public class ShareItem {

    public String title;
    public String desc;
    public String imageUrl;
    public String url;
    public String callback;

    public ShareItem(String title, String desc, String imageUrl, String url, String callback) {
        this.title = title;
        this.desc = desc;
        this.imageUrl = imageUrl;
        this.url = url;
        this.callback = callback;
    }
}
