/*
 * Only the dark status bar and transparent title bar flags come from the Builder; every other
 * getter returns a fixed value. The Builder's flags start false, so calling build() with no
 * setters gives a config with both flags false. Images and backgrounds are returned as resource
 * names, not ids. The background name is null, and so are the names and URLs of the second and
 * third agreements.
 */
package com.obnolio.loginmobileauth.View;

/**
 * The look of the login page (AspLoginActivity). Built with {@link Builder}; the values it doesn't set are fixed.
 * Sizes are sp, margins and widths dp; a bottom margin other than 0 anchors the view to the bottom.
 */
public class LoginConfig {
    private final boolean darkStatusBar;
    private final boolean titleBarTransparent;

    /**
     * Copies the two builder flags, so changing the builder later does not affect a config that is
     * already built.
     */
    private LoginConfig(Builder builder) {
        darkStatusBar = builder.darkStatusBar;
        titleBarTransparent = builder.titleBarTransparent;
    }

    public int getStatusBarColor() {
        return 0;
    }

    public boolean isDarkStatusBar() {
        return darkStatusBar;
    }

    public String getTitleText() {
        return "";
    }

    public boolean isTitleBarTransparent() {
        return titleBarTransparent;
    }

    public int getTitleTextSize() {
        return 17;
    }

    public int getTitleBackgroundColor() {
        return 0x00FFFFFF;
    }

    public int getTitleTextColor() {
        return 0xFF333333;
    }

    public String getBackButtonImageName() {
        return "umcsdk_return_bg";
    }

    public String getBackgroundName() {
        return null;
    }

    public String getLogoName() {
        return "umcsdk_mobile_logo";
    }

    public int getLogoWidth() {
        return 70;
    }

    public int getLogoHeight() {
        return 70;
    }

    public int getLogoMarginTop() {
        return 126;
    }

    public int getLogoMarginBottom() {
        return 0;
    }

    public boolean isLogoHidden() {
        return false;
    }

    /**
     * With top 210 and bottom 0, the phone number is placed 210 dp from the top and is not
     * anchored to the bottom.
     */
    public int getPhoneMarginTop() {
        return 210;
    }

    public int getPhoneMarginBottom() {
        return 0;
    }

    public int getPhonePadding() {
        return 0;
    }

    public int getPhoneTextSize() {
        return 18;
    }

    public int getPhoneTextColor() {
        return 0xFF333333;
    }

    public int getProviderMarginTop() {
        return 270;
    }

    public int getProviderMarginBottom() {
        return 0;
    }

    public int getProviderTextSize() {
        return 10;
    }

    public int getProviderTextColor() {
        return 0x9A3A404C;
    }

    public String getSloganText() {
        return "切换账号";
    }

    public int getSloganTextSize() {
        return 14;
    }

    public int getSloganTextColor() {
        return 0xFF329AF3;
    }

    public boolean isSloganHidden() {
        return false;
    }

    public int getSloganMarginTop() {
        return 300;
    }

    public int getSloganMarginBottom() {
        return 0;
    }

    public String getButtonText() {
        return "本机号码一键登录";
    }

    public int getButtonTextSize() {
        return 15;
    }

    public int getButtonTextColor() {
        return 0xFFFFFFFF;
    }

    public String getButtonBackgroundName() {
        return "umcsdk_login_btn_bg";
    }

    public int getButtonHeight() {
        return 36;
    }

    public int getButtonMaxWidth() {
        return -1;
    }

    public int getButtonSidePadding() {
        return 46;
    }

    public int getLoginButtonMarginTop() {
        return 340;
    }

    public int getLoginButtonMarginBottom() {
        return 0;
    }

    public int getCheckBoxWidth() {
        return 9;
    }

    public int getCheckBoxHeight() {
        return 9;
    }

    public String getCheckedImageName() {
        return "umcsdk_check_image";
    }

    public String getUncheckedImageName() {
        return "umcsdk_uncheck_image";
    }

    /**
     * The agreement checkbox starts unchecked.
     */
    public boolean isDefaultChecked() {
        return false;
    }

    public String getProtocolPrefix() {
        return "登录即同意";
    }

    public String getProtocolSuffix() {
        return "并使用本机号码登录";
    }

    /**
     * The second and third agreement names and URLs are all null, so these getters set up no extra
     * agreements.
     */
    public String getAgreementName2() {
        return null;
    }

    public String getAgreementName3() {
        return null;
    }

    public String getAgreementUrl2() {
        return null;
    }

    public String getAgreementUrl3() {
        return null;
    }

    public int getProtocolTextSize() {
        return 10;
    }

    public int getProtocolTextColor() {
        return 0xFF666666;
    }

    public int getLinkColor() {
        return 0xFFF08200;
    }

    public boolean isProtocolCentered() {
        return false;
    }

    public int getProtocolSideMargin() {
        return 52;
    }

    public int getProtocolMarginTop() {
        return 0;
    }

    /**
     * This is the only view here with a nonzero bottom margin. With top 0 and bottom 50, the
     * protocol line is anchored 50 dp above the bottom by the class rule.
     */
    public int getProtocolMarginBottom() {
        return 50;
    }

    /**
     * Holds only the two settable flags. Each setter returns the builder so calls can be chained,
     * and build() can be called more than once to get separate configs.
     */
    public static class Builder {
        private boolean darkStatusBar;
        private boolean titleBarTransparent;

        /** Dark status bar text (on a light page). */
        public Builder setDarkStatusBar(boolean darkStatusBar) {
            this.darkStatusBar = darkStatusBar;
            return this;
        }

        public Builder setTitleBarTransparent(boolean titleBarTransparent) {
            this.titleBarTransparent = titleBarTransparent;
            return this;
        }

        public LoginConfig build() {
            return new LoginConfig(this);
        }
    }
}
