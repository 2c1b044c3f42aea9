/*
 * Turns a JSON object of text replacements into a KeyQueue.
 */
package com.telvolio.webapp.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class JsonUtils {

    /**
     * 替换规则 {"原文":"替换值",...}；没有规则时为空
     */
    public static KeyQueue<String> parseReplaceRules(String json) {
        KeyQueue<String> rules = new KeyQueue<>();
        // An empty or null string, or a JSON null, gives an empty KeyQueue rather than null.
        // Malformed JSON makes Gson throw.
        if (!TextUtils.isEmpty(json)) {
            Map<String, String> map = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
            if (map != null) {
                rules.putAll(map);
            }
        }
        return rules;
    }
}
