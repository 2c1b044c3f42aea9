/*
 * Holds an app id and app key pair set once at construction.
 */
package com.obnolio.loginmobileauth.model;

public class ConfigHolder {
    private String appId;
    private String appKey;

    public ConfigHolder(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
