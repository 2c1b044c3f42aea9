/*
 * Public fields describing an available version returned by the update check.
 */
package com.telvolio.webapp.modes;

/**
 * 版本更新接口的返回
 */
public class UpdateMode {

    public int versionCode;
    /** 是否强制更新 */
    public boolean force;
    public String title;
    public String content;
    /** 新版本安装包地址 */
    public String url;
}
