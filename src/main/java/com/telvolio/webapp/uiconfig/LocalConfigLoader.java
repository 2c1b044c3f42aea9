/*
 * Loads local.json from assets into a LocalConfig and never returns null.
 */
package com.telvolio.webapp.uiconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telvolio.webapp.utils.MessageUtils;

/**
 * 读取本地配置文件 assets/local.json，没有文件时为空配置
 */
public class LocalConfigLoader {

    public static LocalConfig load(Context context) {
        String json = MessageUtils.readConfig(context, "local");
        // A missing file or a JSON null both fall back to a default LocalConfig. Malformed JSON
        // makes Gson throw.
        LocalConfig config = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, LocalConfig.class);
        return config == null ? new LocalConfig() : config;
    }
}
