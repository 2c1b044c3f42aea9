/*
 * Builds a MenuConfig from bottom.json and left_menu.json in assets.
 */
package com.telvolio.webapp.uiconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telvolio.webapp.utils.MessageUtils;

/**
 * 从 assets 的 bottom.json 和 left_menu.json 读取菜单，没有文件时菜单为空
 */
public class MenuConfigFactory {

    public static MenuConfig create(Context context) {
        return new MenuConfig(readMenu(context, "bottom"), readMenu(context, "left_menu"));
    }

    private static MenuConfig.Menu readMenu(Context context, String name) {
        String json = MessageUtils.readConfig(context, name);
        // A missing or empty file gives null, which MenuConfig swaps for an empty Menu. Malformed
        // JSON makes Gson throw.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, MenuConfig.Menu.class);
    }
}
