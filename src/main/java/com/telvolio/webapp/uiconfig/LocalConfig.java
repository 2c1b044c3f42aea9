package com.telvolio.webapp.uiconfig;

import com.telvolio.webapp.modes.FloatMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地配置信息（assets/local.json）
 */
public class LocalConfig {

    /** 悬浮菜单 */
    public List<FloatMenuItem> floatMenu = new ArrayList<>();
}
