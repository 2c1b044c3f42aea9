/*
 * Holds the app's runtime settings. Fields with an XStream alias are read from a "config" XML
 * element, and fields marked as omitted are ignored by XStream and filled in code. One shared
 * instance comes from getInstance, which builds it once, or is installed through setInstance. Once
 * an instance exists, init finishes the setup: it loads the local config, prunes incomplete bottom
 * and left menu items, formats bar alphas, parses colors, builds the icon map, converts the cache
 * time and loads text replacement rules into AppGlobals. init can force isBottomMenu, isLeftMenu
 * and isShareInstall to false, so read those flags after it runs.
 */
package com.telvolio.webapp.config;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.appshell.app.R;
import com.google.gson.JsonSyntaxException;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.db.model.IpRecord;
import com.telvolio.webapp.modes.GuideImages;
import com.telvolio.webapp.state.AppGlobals;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.LocalConfig;
import com.telvolio.webapp.uiconfig.LocalConfigLoader;
import com.telvolio.webapp.uiconfig.MenuConfig;
import com.telvolio.webapp.uiconfig.MenuConfigFactory;
import com.telvolio.webapp.utils.JsonUtils;
import com.telvolio.webapp.utils.MessageUtils;
import com.telvolio.webapp.utils.ResourceUtil;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps this class to the root XML element "config". Each aliased field is matched by its element
 * name, so renaming a Java field is harmless, but changing an alias stops existing files from
 * filling that field.
 */
@XStreamAlias("config")
public class AppConfig {

    /**
     * Omitted fields like this one are never read from the XML and hold only what code assigns to
     * them.
     */
    @XStreamOmitField
    public String pageName;
    @XStreamOmitField
    public String extraData = "";
    /**
     * 编码方式
     */
    @XStreamOmitField
    public String charset = "utf-8";

    @XStreamAlias("is_Refresh")
    public boolean isRefresh;
    @XStreamOmitField
    public ArrayList<String> urlList;
    @XStreamOmitField
    public ArrayList<String> extraUrlList = new ArrayList<>();


    @XStreamAlias("isOpenSplash")
    public boolean isOpenSplash;
    /**
     * 启动页类型
     */
    @XStreamAlias("splashType")
    public int splashType;
    /**
     * 启动页停留时间
     */
    @XStreamAlias("splashWaitTime")
    public int splashWaitTime;
    /**
     * 是否总是显示引导页
     */
    @XStreamAlias("isGuideEvery")
    public boolean isGuideEvery;
    /**
     * 是否显示跳过按钮
     */
    @XStreamAlias("isShowSkip")
    public boolean isShowSkip;

    /**
     * initBottomMenu writes this URL into the selected bottom item, or into the single fallback
     * item when no usable bottom menu exists.
     */
    @XStreamAlias("mainUrl")
    public String mainUrl;
    @XStreamAlias("exit_mode")
    public String exitMode;
    @XStreamAlias("exit_type")
    public String exitType;
    @XStreamAlias("is_js_navigator")
    public boolean isJsNavigator;
    @XStreamAlias("is_js_BottomTab")
    public boolean isJsBottomTab;
    @XStreamAlias("is_js_LeftMenu")
    public boolean isJsLeftMenu;
    @XStreamAlias("is_js_screen")
    public boolean isJsScreen;
    @XStreamAlias("is_location")
    public boolean isLocation;
    @XStreamAlias("is_copyrightBtn")
    public boolean isCopyrightBtn;

    @XStreamAlias("start_page_time")
    public String startPageTime;
    @XStreamAlias("is_timeout")
    public boolean isTimeout;
    @XStreamAlias("loadingTime_70")
    public String loadingTime70;
    @XStreamAlias("loadingTime_100")
    public String loadingTime100;
    @XStreamAlias("hiddeLunchImgProsess")
    public String hideLaunchImgProgress;

    @XStreamAlias("file_upload_type")
    public int fileUploadType;
    @XStreamAlias("isSelectFolder")
    public boolean isSelectFolder;
    @XStreamAlias("isAudioSwitch")
    public boolean isAudioSwitch;

    /**
     * 上传图片前是否进行图片压缩
     */
    @XStreamAlias("upload_image_compress")
    public boolean uploadImageCompress;
    /**
     * 上传前压缩质量
     */
    @XStreamAlias("upload_image_compress_quality")
    public int uploadImageCompressQuality;

    /**
     * 导航栏背景类型
     */
    @XStreamAlias("navBackgroundType")
    public int navBackgroundType;
    @XStreamAlias("navBackgroundImage")
    public String navBackgroundImage;
    @XStreamAlias("tabBackgroundType")
    public int tabBackgroundType;
    @XStreamAlias("tabBackgroundImage")
    public String tabBackgroundImage;
    /**
     * 定位服务
     */
    @XStreamAlias("loactionService")
    public int locationService;
    @XStreamAlias("isBaiduAIText")
    public boolean isBaiduAiText;
    @XStreamAlias("apiNewWind")
    public boolean apiNewWind;


    @XStreamAlias("back_key_func")
    public int backKeyFunc;

    @XStreamAlias("api_adve")
    public String apiAdve;
    @XStreamAlias("api_updata")
    public String apiUpdata;
    @XStreamAlias("api_updata2")
    public String apiUpdata2;
    @XStreamAlias("title_text_size")
    public String titleTextSize;


    @XStreamAlias("is_tag_push")
    public boolean isTagPush;

    @XStreamOmitField
    public String pushData;
    @XStreamAlias("is_qrcode")
    public boolean isQrcode;
    @XStreamOmitField
    public String scanResult;
    @XStreamAlias("CustomUA")
    public String customUa;
    @XStreamAlias("is_pay")
    public boolean isPay;
    @XStreamAlias("is_login")
    public boolean isLogin;
    @XStreamAlias("is_portrait")
    public boolean isPortrait;
    @XStreamAlias("is_browser")
    public boolean isBrowser;
    @XStreamAlias("is_imei")
    public boolean isImei;
    @XStreamAlias("is_exit_dialog")
    public boolean isExitDialog;
    @XStreamAlias("is_adve")
    public boolean isAdve;
    @XStreamAlias("inid")
    public String inId;
    /**
     * init clears this flag when no valid left menu items remain, even if the XML set it.
     */
    @XStreamAlias("is_left_menu")
    public boolean isLeftMenu;
    @XStreamAlias("left_menu_type")
    public String leftMenuType;
    /**
     * init clears this flag when the bottom menu is switched off or every configured item was
     * pruned as incomplete.
     */
    @XStreamAlias("is_bottom_menu")
    public boolean isBottomMenu;
    @XStreamAlias("NavBarAlpha")
    public String navBarAlpha;
    /**
     * init sets this from navBarAlpha through MessageUtils.formatAlpha, and it stays null until
     * init runs.
     */
    @XStreamOmitField
    public String processedNavBarAlpha;
    @XStreamAlias("TabbarAlpha")
    public String tabbarAlpha;
    @XStreamOmitField
    public String processedTabbarAlpha;
    /**
     * Kept as text. parseCacheTime turns it into cacheTimeMillis only when isClearCache is true.
     */
    @XStreamAlias("CacheTime")
    public String cacheTime;
    @XStreamAlias("CacheLimitSize")
    public int cacheLimitSize = 100;
    @XStreamAlias("clear_load_animation")
    public String clearLoadAnimation;
    @XStreamAlias("load_animation")
    public String loadAnimation;
    @XStreamAlias("loadType")
    public String loadType;
    @XStreamAlias("is_nav")
    public boolean isNav;
    /**
     * init parses this whenever isNav is true, so it must then be a string Color.parseColor
     * accepts, such as "#RRGGBB".
     */
    @XStreamAlias("nav_color")
    public String navColor;
    /**
     * parseColors assigns this and navTextColorInt only when isNav is true, so otherwise they keep
     * their earlier values.
     */
    @XStreamOmitField
    public int navColorInt;
    @XStreamAlias("nav_text_color")
    public String navTextColor;
    @XStreamOmitField
    public int navTextColorInt;
    @XStreamAlias("stateBarTextColor")
    public int statusBarTextColor;

    @XStreamAlias("NavBarLineColor")
    public String navBarLineColor;
    /**
     * parseColors parses this on every init, whether or not the navigation bar is enabled, so it
     * must always hold a valid color string.
     */
    @XStreamAlias("StatusBarColor")
    public String statusBarColor;
    @XStreamOmitField
    public int statusBarColorValue;
    @XStreamAlias("LeftBGImage")
    public String leftBgImage;
    /**
     * Resource id that ResourceUtil.getResourceId resolves from the leftBgImage name during init.
     */
    @XStreamOmitField
    public int leftBgImageId;

    @XStreamAlias("is_left_menu_top_image")
    public boolean isLeftMenuTopImage;
    @XStreamAlias("is_left_menu_top_image_circle")
    public boolean isLeftMenuTopImageCircle;
    @XStreamAlias("is_share")
    public boolean isShare;
    @XStreamAlias("shareDescription")
    public String shareDescription;
    @XStreamAlias("appoint_browser")
    public String appointBrowser;
    @XStreamAlias("userAgentType")
    public String userAgentType;
    @XStreamAlias("is_swipe")
    public String isSwipe;

    @XStreamAlias("isIntentExternal")
    public boolean isIntentExternal;

    @XStreamAlias("isFinger")
    public boolean isFinger;

    @XStreamAlias("is_ssid")
    public boolean isSsid;

    @XStreamAlias("jsCallNativeNav")
    public boolean jsCallNativeNav;

    @XStreamAlias("interceptVideo")
    public boolean interceptVideo;

    //是否自动读取资源文件权限
    @XStreamAlias("isReadResource")
    public boolean isReadResource;


    //是否自动读取联系人权限
    @XStreamAlias("isReadContacts")
    public boolean isReadContacts;


    //是否自动读取电话权限
    @XStreamAlias("isReadPhone")
    public boolean isReadPhone;


    /**
     * Cache for getIpList, which stays null until a query returns a non-null list.
     */
    @XStreamOmitField
    public List<IpRecord> ipList;
    /**
     * Rebuilt by initIconMap on every init and maps string codes to drawable resource ids.
     */
    @XStreamOmitField
    public Map<String, Integer> iconMap;

    @XStreamAlias("guide_images")
    public GuideImages guideImages;

    @XStreamAlias("is_guid_images")
    public boolean isGuidImages;

    @XStreamAlias("is_push_message")
    public boolean isPushMessage;
    @XStreamAlias("is_loading")
    public boolean isLoading;
    @XStreamAlias("is_clear_cache")
    public boolean isClearCache;
    /**
     * parseCacheTime derives this from cacheTime. It is -1 when clearing is off or when cacheTime
     * is not a positive whole number.
     */
    @XStreamOmitField
    public long cacheTimeMillis;

    //是否自动清除缓存
    @XStreamAlias("IsAutoClearCache")
    public boolean isAutoClearCache;

    //是否滑动隐藏导航栏(TabLayout)
    @XStreamAlias("SlideHideNavWithTabLayout")
    public boolean slideHideNavWithTabLayout;

    //是否滑动隐藏导航栏(TabBar)
    @XStreamAlias("slideHideNavWithTabBar")
    public boolean slideHideNavWithTabBar;

    //是否调节亮度
    @XStreamAlias("IsBrightness")
    public boolean isBrightness;

    @XStreamAlias("webType")
    public String webType;



    //是否开启长按
    @XStreamAlias("isLongClick")
    public boolean isLongClick;

    //长按图片保存
    @XStreamAlias("longClickSaveImage")
    public boolean longClickSaveImage;


    //长按图片复制链接
    @XStreamAlias("longClickCopyImageUrl")
    public boolean longClickCopyImageUrl;


    //长按复制当前链接
    @XStreamAlias("longClickCopyUrl")
    public boolean longClickCopyUrl;




    @XStreamAlias("isShareByPlatform")
    public boolean isShareByPlatform;
    @XStreamAlias("qrCallbackType")
    public String qrCallbackType;
    /**
     * 开屏动画
     */
    @XStreamAlias("splashAnimator")
    public int splashAnimator;
    /**
     * 导航栏左侧按钮图标
     */
    @XStreamAlias("LeftBtn")
    public String leftBtn;
    /**
     * 导航栏右侧按钮图标
     */
    @XStreamAlias("RightBtn")
    public String rightBtn;
    /**
     * 导航栏 左侧按钮 扩展JS方法
     */
    @XStreamAlias("NavBarLeftBtnFunction")
    public String navBarLeftBtnFunction;
    @XStreamAlias("NavigationBarColor")
    public String navigationBarColor;
    @XStreamAlias("NavigationBarButtonColor")
    public int navigationBarButtonColor;
    @XStreamAlias("NavBarRightBtnFunction")
    public String navBarRightBtnFunction;
    @XStreamAlias("isNavTitle")
    public boolean isNavTitle = true;
    @XStreamAlias("controlHidenNavBar")
    public String controlHidenNavBar;
    @XStreamAlias("controlHidenTabBar")
    public String controlHidenTabBar;
    /**
     * 标签栏线条颜色
     */
    @XStreamAlias("TabBarLineColor")
    public String tabBarLineColor;
    @XStreamAlias("nav_back_icon")
    public String navBackIcon;
    @XStreamAlias("enterType")
    public String enterType;

    @XStreamAlias("isNetMethod")
    public boolean isNetMethod;

    @XStreamAlias("isCheckAppInstall")
    public boolean isCheckAppInstall;

    /**
     * 处理js文件下载事件
     */
    @XStreamAlias("jsDownloadFile")
    public boolean jsDownloadFile;

    /**
     * 按键监听
     */
    @XStreamAlias("keyListen")
    public boolean keyListen;

    /**
     * 自定义按钮 js方法
     */
    @XStreamAlias("jsButtonMethod")
    public String jsButtonMethod;
    /**
     * 是否开启计步
     */
    @XStreamAlias("isOpenStep")
    public boolean isOpenStep;

    /**
     * 是否启用js截图功能
     */
    @XStreamAlias("isJsScreenshot")
    public boolean isJsScreenshot;

    /**
     * 是否显示悬浮按钮
     */
    @XStreamAlias("isFloatBt")
    public boolean isFloatBt;


    /**
     * 悬浮按钮位置
     */
    @XStreamAlias("floatBtLocation")
    public String floatBtLocation;


    /**
     * 推送消息是否声音
     */
    @XStreamAlias("isPushSound")
    public boolean isPushSound;

    @XStreamAlias("isFree")
    public boolean isFree;
    @XStreamAlias("hbMark")
    public String hbMark;

    @XStreamAlias("wx_mch_id")
    public String wxMchId;

    @XStreamAlias("wx_pay_notif_url")
    public String wxPayNotifUrl;

    @XStreamAlias("wx_mch_key")
    public String wxMchKey;

    @XStreamAlias("notification_icon")
    public String notificationIcon;

    /**
     * 本地配置信息
     */
    @XStreamOmitField
    public LocalConfig localConfig;

    /**
     * js方法 打开小程序
     */
    @XStreamAlias("jsOpenXCX")
    public boolean jsOpenXcx;

    /**
     * X5 视频全屏
     */
    @XStreamAlias("x5_video_full")
    public boolean x5VideoFull;

    /**
     * 是否新窗口打开
     */
    @XStreamAlias("open_new_window")
    public boolean openNewWindow;

    /**
     * 底部(左侧)菜单 配置信息
     */
    @XStreamOmitField
    public MenuConfig menuConfig;

    /**
     * 广告类型
     */
    @XStreamAlias("adveType")
    public String adveType;

    /**
     * 是否开启隐私声明
     */
    @XStreamAlias("isOpenPrivacyStatement")
    public boolean isOpenPrivacyStatement;

    /**
     * 是否每次启动展示隐私声明
     */
    @XStreamAlias("everyPrivacyStatement")
    public boolean everyPrivacyStatement;
    /**
     * js控制刷新
     */
    @XStreamAlias("jsControlRefresh")
    public boolean jsControlRefresh;


    /**
     * 是否开启广告过滤
     */
    @XStreamAlias("isOpenADfilter")
    public boolean isOpenAdFilter;


    /**
     * 是否开启分享安装
     */
    @XStreamAlias("isShareInstall")
    public boolean isShareInstall;


    /**
     * 是否开启统计
     */
    @XStreamAlias("isOpenStatistics")
    public boolean isOpenStatistics;



    /**
     * 是否启用 当日打开次数
     */
    @XStreamAlias("isTodayOpenNumber")
    public boolean isTodayOpenNumber;

    /**
     * 当日打开次数
     */
    @XStreamAlias("todayOpenNumber")
    public int todayOpenNumber;

    /**
     * 是否开启语音识别
     */
    @XStreamAlias("isOpenSeepchRecog")
    public boolean isOpenSpeechRecog;

    /**
     * 无网络时是否替换页面
     */
    @XStreamAlias("isNoNetworkToReplace")
    public boolean isNoNetworkToReplace;

    @XStreamAlias("AboutSlideLength")
    public int aboutSlideLength;

    @XStreamAlias("jsAudioSwitch")
    public boolean jsAudioSwitch;



    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built object published
     * by another thread.
     */
    @XStreamOmitField
    private static volatile AppConfig instance;

    /**
     * Used by loadReplaceRules, and each init call replaces it.
     */
    @XStreamOmitField
    private Context appContext;


    /**
     * Only getInstance calls this constructor. Building menuConfig here gives the menu steps in
     * init a config to prune.
     */
    private AppConfig(Context context) {
        this.appContext = context;
        this.menuConfig = MenuConfigFactory.create(context);
    }

    /**
     * Replaces the shared instance without locking and without running init, so init still has to
     * be called on the installed object.
     */
    public static void setInstance(AppConfig appConfig) {
        instance = appConfig;
    }

    public AppConfig init(Context context) {
        this.appContext = context;
        // This checks the static field, not this object. It fails only when no shared instance has
        // been created or installed yet.
        if (instance == null) {
            throw new IllegalStateException("先调用getInstance()方法");
        }

        // 读取本地配置文件
        if (localConfig == null) {
            // Loaded only on the first init, and later calls keep the existing localConfig.
            localConfig = LocalConfigLoader.load(context);
        }

        // The bottom menu runs before the left menu and needs mainUrl already read, because it
        // copies mainUrl into the selected item.
        initBottomMenu(context);
        initLeftMenu(context);
        processedNavBarAlpha = MessageUtils.formatAlpha(navBarAlpha);
        processedTabbarAlpha = MessageUtils.formatAlpha(tabbarAlpha);


        // parseColors can throw on a malformed color string, and the exception would stop init
        // before the icon map, cache time and replace rules are set.
        parseColors(context);
        initIconMap();
        // parseCacheTime reads isClearCache and cacheTime as they came from the XML.
        parseCacheTime();
        loadReplaceRules();

        // 验证shareinstall参数是否缺少
        // SDK的key与scheme
        String sdkKey = context.getResources().getString(R.string.shareinstall_appkey);
        String sdkScheme = context.getResources().getString(R.string.shareinstall_scheme);
        // This step can only turn share install off. If either the app key or the scheme resource
        // is empty, the flag is cleared even when the XML enabled it.
        if (TextUtils.isEmpty(sdkKey) || TextUtils.isEmpty(sdkScheme)) {
            this.isShareInstall = false;
        }


        // Returns this so the caller can chain the call, as in getInstance(context).init(context).
        return this;
    }

    /**
     * 加载本地文本替换规则到内存
     */
    private void loadReplaceRules() {
        // Uses the appContext that init stores before calling this method.
        String rules = MessageUtils.readConfig(this.appContext, "replace");
        try {
            // If the JSON is malformed, the assignment never happens, so AppGlobals.replaceRules
            // keeps whatever value it held before.
            AppGlobals.replaceRules = JsonUtils.parseReplaceRules(rules);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理缓存时间
     */
    private void parseCacheTime() {
        // Starts at -1 so that a failed parse falls through to the disabled value.
        long cacheTimeMsc = -1;
        if (this.isClearCache) {
            try {
                // For example, "86400000" gives 86400000, while "1h" throws, is logged and leaves
                // the value at -1.
                cacheTimeMsc = Long.parseLong(this.cacheTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Zero and negative values are treated the same as a failed parse.
            if (cacheTimeMsc > 0) {
                this.cacheTimeMillis = cacheTimeMsc;
            } else {
                this.cacheTimeMillis = -1;
            }
        } else {
            this.cacheTimeMillis = -1;
        }
    }

    /**
     * 初始化本地底部菜单列表
     * @param context
     */
    private void initBottomMenu(Context context) {
        // 移除无效的菜单项
        removeInvalidBottomItems();

        // 未开启底部菜单或菜单为空时，使用主页作为唯一菜单项
        if (!this.isBottomMenu || (this.isBottomMenu && (this.menuConfig != null && this.menuConfig.getBottomMenu().getItems().isEmpty()))) {

            // This fallback path uses menuConfig without a null check, so it depends on the
            // constructor having created it.
            this.menuConfig.getBottomMenu().setSelectedIndex(0);

            // Builds a one-item menu with an empty title that points at mainUrl, marked selected
            // at index 0, so the main page always has a menu entry.
            List<LayoutItem> tempList = new ArrayList<>();
            LayoutItem item = new LayoutItem();
            item.setUrl(this.mainUrl);
            item.setTitle("");
            tempList.add(item);
            item.setSelected(true);

            this.menuConfig.getBottomMenu().setItems(tempList);
            // Callers that check isBottomMenu after init see false here. The single item only
            // carries the main page.
            this.isBottomMenu = false;
            return;
        }

        if (this.isBottomMenu) {
            if (this.menuConfig != null && (!this.menuConfig.getBottomMenu().getItems().isEmpty())) {
                int selectedIndex = this.menuConfig.getBottomMenu().getSelectedIndex();


                LayoutItem selectedItem;
                // Clamps an out-of-range selection. With 3 items and selectedIndex 5, 5 > 2, so
                // the index resets to 0 and item 0 is used.
                if (selectedIndex <= this.menuConfig.getBottomMenu().getItems().size() -1) {
                    selectedItem = this.menuConfig.getBottomMenu().getItems().get(selectedIndex);
                } else {
                    this.menuConfig.getBottomMenu().setSelectedIndex(0);
                    selectedItem = this.menuConfig.getBottomMenu().getItems().get(0);
                }
                // The selected item always opens mainUrl, and this overwrites any URL it had in
                // the menu config.
                selectedItem.setUrl(this.mainUrl);
            }
        }

    }

    /**
     * 初始化本地左侧菜单列表
     * @param context
     */
    private void initLeftMenu(Context context) {
        // Items are pruned only while isLeftMenu is true. getLeftMenu is then used without a null
        // check, so menuConfig must already exist.
        removeInvalidLeftItems();

        // 菜单为空时
        if (this.menuConfig.getLeftMenu().getItems().isEmpty()) {
            this.isLeftMenu = false; // 强制重置标志
            return;
        }

    }

    /**
     * 移除底部菜单中缺少必要信息的菜单项
     */
    private void removeInvalidBottomItems() {
        // Items are pruned only while the bottom menu is enabled. initBottomMenu then treats a
        // list that became empty like a disabled menu.
        if (this.isBottomMenu) {
            if (this.menuConfig != null && !this.menuConfig.getBottomMenu().getItems().isEmpty()) {
                List<LayoutItem> items = this.menuConfig.getBottomMenu().getItems();
                List<Integer> removedIndexes = new ArrayList<>();
                // Walks from the end so that removing index i does not shift items not yet
                // checked. For example, with [A, B, C] where B lacks a selected icon, i=2 keeps C,
                // i=1 removes B and i=0 keeps A, giving [A, C].
                for (int i = items.size() - 1; i >= 0; i--) {
                    LayoutItem item = items.get(i);
                    // && binds tighter than ||. An item is dropped when it has neither a title nor
                    // an icon URL, or when its icon or selectedIcon is empty, whatever its title.
                    if (TextUtils.isEmpty(item.getTitle()) && TextUtils.isEmpty(item.getIconUrl()) || TextUtils.isEmpty(item.getIcon())
                            || TextUtils.isEmpty(item.getSelectedIcon())) {
                        removedIndexes.add(i);
                        this.menuConfig.getBottomMenu().getItems().remove(i);
                    }
                }
            }
        }
    }

    /**
     * 移除左侧菜单中缺少必要信息的菜单项
     */
    private void removeInvalidLeftItems() {
        if (this.isLeftMenu) {
            if (this.menuConfig != null && !this.menuConfig.getLeftMenu().getItems().isEmpty()) {
                List<LayoutItem> items = this.menuConfig.getLeftMenu().getItems();
                List<Integer> removedIndexes = new ArrayList<>();
                for (int i = items.size() - 1; i >= 0; i--) {
                    LayoutItem item = items.get(i);
                    // An item survives only if it has a title or an image, and also a non-empty
                    // action.
                    if (TextUtils.isEmpty(item.getTitle()) && TextUtils.isEmpty(item.getImage())) {
                        removedIndexes.add(i);
                        this.menuConfig.getLeftMenu().getItems().remove(i);
                    } else if (TextUtils.isEmpty(item.getAction())) {
                        removedIndexes.add(i);
                        this.menuConfig.getLeftMenu().getItems().remove(i);
                    }
                }
            }
        }
    }


    /**
     * 解析窗口颜色
     * @param context
     */
    private void parseColors(Context context) {
        // 解析导航栏背景及文字颜色
        if (this.isNav) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, such
            // as one missing the leading '#'.
            this.navColorInt = Color.parseColor(this.navColor);
            this.navTextColorInt = Color.parseColor(this.navTextColor);
        }

        // 解析状态栏背景颜色
        this.statusBarColorValue = Color.parseColor(this.statusBarColor);
        // 获取左侧菜单顶部背景图
        this.leftBgImageId = ResourceUtil.getResourceId(context, this.leftBgImage);

    }





    /**
     * Double-checked locking means only the first caller's context builds the instance. Later
     * calls ignore their argument and return the same object.
     */
    public static AppConfig getInstance(Context context) {
        if (null == instance) {
            synchronized (AppConfig.class) {
                if (null == instance) {
                    instance = new AppConfig(context);
                }
            }
        }
        return instance;
    }



    public void setPageName(String pageName) {
        this.pageName = pageName;
    }



    public String getPageName() {
        return pageName;
    }



    public String getExtraData() {
        return extraData;
    }



    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }


    /**
     * Returns the field itself, which may be null because nothing in this class assigns it.
     */
    public ArrayList<String> getUrlList() {
        return urlList;
    }


    /**
     * 获取IP列表
     * @return
     */
    public List<IpRecord> getIpList() {
        // A non-null query result is cached. A null result is not cached, so the next call queries
        // again.
        if (this.ipList != null) {
            return this.ipList;
        }

        try {
            // Any exception from the database is logged and returned as null, which leaves ipList
            // null so a later call retries.
            this.ipList = MainApplication.ipDao.queryAll();
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        return this.ipList;
    }


    private void initIconMap() {
        // A new map is created on every call, so repeated init calls replace the entries instead
        // of merging them.
        this.iconMap = new HashMap<>();
        this.iconMap.put("0", R.drawable.js_share);
        this.iconMap.put("1", R.drawable.js_qr);
        this.iconMap.put("2", R.drawable.js_about);
        this.iconMap.put("3", R.drawable.js_clear);
        this.iconMap.put("4", R.drawable.js_link);
        this.iconMap.put("5", R.drawable.js_go);
        this.iconMap.put("6", R.drawable.js_back);
        // Codes "6", "15" and "16" all map to the same back drawable.
        this.iconMap.put("15", R.drawable.js_back);
        this.iconMap.put("16", R.drawable.js_back);
        this.iconMap.put("7", R.drawable.js_refresh);
        this.iconMap.put("8", R.drawable.js_close);
        this.iconMap.put("9", R.drawable.js_slide);
    }


}
