/*
 * Holds one menu entry as Gson fills it from the menu JSON read in MenuConfigFactory. Field names
 * are the JSON keys. textSize is kept as text, not a number.
 */
package com.telvolio.webapp.uiconfig;

/**
 * 菜单项（底部菜单、左侧菜单）
 */
public class LayoutItem {

    private String title;
    private String url;
    private String icon;
    private String iconUrl;
    private String selectedIcon;
    private String image;
    private String action;
    private String textSize;
    /**
     * selected can only be set from code, since no getter reads it back.
     */
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public String getImage() {
        return image;
    }

    public String getAction() {
        return action;
    }

    public String getTextSize() {
        return textSize;
    }
}
