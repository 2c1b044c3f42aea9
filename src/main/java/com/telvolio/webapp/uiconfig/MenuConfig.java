/*
 * Holds the bottom menu and the left menu. Each Menu is a list of LayoutItems plus the selected
 * position.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单和左侧菜单
 */
public class MenuConfig {

    /**
     * Both fields start as empty Menus and the constructor replaces them only with non-null
     * values, so neither getter returns null.
     */
    private Menu bottomMenu = new Menu();
    private Menu leftMenu = new Menu();

    public MenuConfig(Menu bottomMenu, Menu leftMenu) {
        if (bottomMenu != null) {
            this.bottomMenu = bottomMenu;
        }
        if (leftMenu != null) {
            this.leftMenu = leftMenu;
        }
    }

    public Menu getBottomMenu() {
        return bottomMenu;
    }

    public Menu getLeftMenu() {
        return leftMenu;
    }

    public static class Menu {
        private List<LayoutItem> items = new ArrayList<>();
        /**
         * Defaults to 0, the first item, when the JSON does not set it.
         */
        private int selectedIndex;

        public List<LayoutItem> getItems() {
            return items;
        }

        public void setItems(List<LayoutItem> items) {
            this.items = items;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }
}
