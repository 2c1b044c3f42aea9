package org.ox.config;

import android.graphics.Color;

/**
 * The look of the login page that the SDK puts over the carrier's page. The getters hold the defaults;
 * an app overrides those it wants to change and hands its config in with LoginManager.setConfig.
 * Resources are -1 when not set; a colour is applied only when its is...Set() says so.
 */
public class UiConfig {

    // 0 = full page (umcsdk_login_auth), 1 = dialog (umcsdk_login_auth_dialog)
    public int getStatusBarType() {
        return 0;
    }

    public int getStatusBarColor() {
        return Color.WHITE;
    }

    // dark status bar icons
    public boolean isStatusBarLightMode() {
        return true;
    }

    public int getRootBackground() {
        // -1 means not set: the layout's own resource is kept.
        return -1;
    }

    public int getBackIconRes() {
        return -1;
    }

    public int getLogoRes() {
        return -1;
    }

    public int getLoginBtnBg() {
        return -1;
    }

    public int getCheckBoxRes() {
        return -1;
    }

    public boolean isTitleBgSet() {
        return false;
    }

    public int getTitleBgColor() {
        // A flag is needed because 0 is itself a valid colour (fully transparent). The value is
        // applied only when isTitleBgSet() returns true.
        return 0;
    }

    public boolean isTitleColorSet() {
        return false;
    }

    public int getTitleColor() {
        return 0;
    }

    public boolean isMobileColorSet() {
        return false;
    }

    public int getMobileColor() {
        return 0;
    }

    public boolean isQuickLoginColorSet() {
        return false;
    }

    public int getQuickLoginColor() {
        return 0;
    }

    public boolean isSloganColorSet() {
        return false;
    }

    public int getSloganColor() {
        return 0;
    }

    // null keeps the layout's text
    public String getTitleText() {
        return null;
    }

    // null keeps the layout's text
    public String getQuickLoginText() {
        return null;
    }

    // the agreement box ticked from the start
    public boolean isChecked() {
        return false;
    }

    public int getAgreementTextColor() {
        // Colours are ARGB, and the 0xFF prefix makes them opaque.
        return 0xFF666666;
    }

    public int getAgreementLinkColor() {
        return 0xFF329AF3;
    }

    // the carrier's agreement name in 《》
    public boolean isBookTitleMarked() {
        return true;
    }

    // "?" stands for the carrier's agreement, each %s for one of getClauseItems()
    public String getAgreementTemplate() {
        // The default holds no %s, which matches the empty getClauseItems() below. Adding a %s
        // means adding an item.
        return "登录即同意?并授权获取本机号码";
    }

    // the app's own clauses, one for each %s of the template
    public ClauseItem[] getClauseItems() {
        // The number of items must equal the number of %s in the template, in the same order.
        return new ClauseItem[0];
    }

    /**
     * The name and url go in as they are, with no HTML escaping. So a url must not contain a
     * double quote.
     */
    public static CharSequence formatClause(String name, String url) {
        return "<a href=\"" + url + "\">" + name + "</a>";
    }

    public static class ClauseItem {

        private final String name;
        private final String url;

        public ClauseItem(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public String toString() {
            // toString returns the HTML link, so formatting the template with these items inserts
            // the links.
            return formatClause(name, url).toString();
        }
    }
}
