/*
 * Callback the host screen implements for clicks on floating-menu and layout-menu items.
 */
package com.telvolio.webapp.views;

import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.uiconfig.LayoutItem;

/**
 * 菜单点击，由宿主页面实现
 */
public interface MenuItemClickListener {

    void menuItemClick(FloatMenuItem item);

    void menuItemClick(LayoutItem item);
}
