/*
 * Holds one floating menu entry. The three fields have getters but no setters or constructor, so
 * they start null.
 */
package com.telvolio.webapp.modes;

/**
 * 悬浮菜单项：图标名、文字和点击动作（网址或页面命令）
 */
public class FloatMenuItem {

    private String btnImage;
    private String btnText;
    private String action;

    public String getBtnImage() {
        return btnImage;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getAction() {
        return action;
    }
}
