/*
 * Holds process-wide mutable state as public static fields that any component reads and writes
 * directly, with no synchronization or reset logic, so each reader sees whatever value was last
 * written.
 */
package com.telvolio.webapp.state;

import com.telvolio.webapp.utils.KeyQueue;

public class AppGlobals {

    public static int lastStatusCode = -1;

    public static int pageMode = 1;

    public static String pluginType = "1";

    // 等待权限后再分享的截图数据
    public static String pendingCutImageJson ;

    public static String currentUrl;

    public static String pendingLocationCallback;

    /** 等待权限后再分享的项 */
    public static Object pendingShareItem;

    public static boolean adDisplayed = false;

    /**
     * The cached text fields start as empty strings rather than null, so they can be compared or
     * measured before anything is stored.
     */
    public static String cachedToken = "";
    public static String cachedUserName = "";
    public static String cachedPhone = "";
    public static String cachedAvatarUrl = "";
    public static int cachedVersionCode = -1;
    public static String deviceId = "";
    public static KeyQueue<String> replaceRules = new KeyQueue<>();

    public static String channelId = "";
    public static String appCountUrl = "http://port.vendor.example/public/adv/index/appcount";

    public static String cachedAppName = "";
    public static String appVersion;
    public static String copyrightText = "";
    public static String cachedOpenUrl = "";

    /**
     * These flags all start false and are changed only by code that assigns them directly.
     */
    public static boolean firstRunFlag = false;
    public static boolean adEnabledFlag = false;
    public static boolean networkReadyFlag = false;
    public static boolean updatingFlag = false;
}
