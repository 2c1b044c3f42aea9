package com.telvolio.webapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.webapp.R;
import com.telvolio.webapp.adapter.FloatMenuAdapter;
import com.telvolio.webapp.adapter.TopMenuAdapter;
import com.telvolio.webapp.api.WebApi;
import com.telvolio.webapp.dialog.MessageDialog;
import com.telvolio.webapp.eventbus.MainActivityHook;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.modes.Threeparty;
import com.telvolio.webapp.modes.UpdateMode;
import com.telvolio.webapp.state.AppGlobals;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.FileSaver;
import com.telvolio.webapp.utils.MessageUtils;
import com.telvolio.webapp.views.MenuItemClickListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 主页面：导航栏、网页、版权文字、左侧菜单和悬浮菜单；两个钩子在这里得到生命周期、权限结果和页面结果
 */
public class MainActivity extends BaseActivity implements MenuItemClickListener {

    /** 导航栏按钮功能编号（AppConfig.iconMap 的键）对应的页面命令，8 关闭，9 左侧菜单，15、16 返回 */
    private static final String[] NAV_COMMANDS = {"share", "qrzxing", null, "clearCache", null, "goForward", "goBack", "reload"};
    /** 导航栏按钮图标下的字，序号同 AppConfig.iconMap，其后（15、16）为返回 */
    private static final String[] NAV_WORDS = {"分享", "扫码", "关于", "清除", "链接", "前进", "返回", "刷新", "关闭", "菜单"};

    public TextView copyright;
    public boolean startScreenshort;
    public ContentObserver contentObserver;

    /**
     * Created along with the activity, so it already exists when initView calls onCreateActivity.
     */
    private final MainActivityHook mainHook = new MainActivityHook();
    private WebFragment webFragment;
    private TextView titleView;
    private View leftMenu;
    private WebApi webApi;
    /**
     * Holds the dialog shown most recently, so its own click listener can dismiss it. Each login
     * or update prompt replaces it.
     */
    private MessageDialog messageDialog;

    /** 计步器关闭时（SportStepCommponent.stopStep，flag 为 2）停止计步服务 */
    private final BroadcastReceiver stepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only flag "2" stops the service, and any other value is ignored. The service is
            // named by a class-name string, so this code needs no compile-time reference to it.
            if ("2".equals(intent.getStringExtra("flag"))) {
                stopService(new Intent().setClassName(MainActivity.this, "com.today.step.lib.TodayStepService"));
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        // Must run before any findViewById below, which would otherwise find nothing.
        setContentView(R.layout.activity_main);
        getWindow().setStatusBarColor(config.statusBarColorValue);
        MessageUtils.setDarkStatusBar(getWindow(), config.statusBarTextColor == 1);
        titleView = (TextView) findViewById(R.id.navTitle);
        titleView.setText(getTitle());
        if (config.isNav) {
            View navBar = findViewById(R.id.navBar);
            navBar.setVisibility(View.VISIBLE);
            navBar.setBackgroundColor(config.navColorInt);
            // The alpha is applied only when the text is numeric, because parseInt would throw
            // otherwise. It is set on the background drawable, so the title and buttons keep their
            // own opacity.
            if (MessageUtils.isNumeric(config.processedNavBarAlpha)) {
                navBar.getBackground().setAlpha(Integer.parseInt(config.processedNavBarAlpha));
            }
            titleView.setTextColor(config.navTextColorInt);
            initNavButton((ImageView) findViewById(R.id.navLeft), (TextView) findViewById(R.id.navLeftWord), config.navBarLeftBtnFunction);
            initNavButton((ImageView) findViewById(R.id.navRight), (TextView) findViewById(R.id.navRightWord), config.navBarRightBtnFunction);
        }
        copyright = (TextView) findViewById(R.id.copyright);
        if (config.isCopyrightBtn) {
            copyright.setVisibility(View.VISIBLE);
            copyright.setText(AppGlobals.copyrightText);
        }
        leftMenu = findViewById(R.id.leftMenu);
        // The view is looked up even when the menu is off, because onBackPressed and closeLeftMenu
        // use it in every case.
        if (config.isLeftMenu) {
            ((RecyclerView) leftMenu).setAdapter(new TopMenuAdapter(this, config.menuConfig.getLeftMenu().getItems(),
                    null, config.navBarLineColor));
        }
        if (config.isFloatBt) {
            RecyclerView floatMenu = (RecyclerView) findViewById(R.id.floatMenu);
            floatMenu.setVisibility(View.VISIBLE);
            floatMenu.setAdapter(new FloatMenuAdapter(this, config.localConfig.floatMenu));
        }
        webApi = new Retrofit.Builder().baseUrl("http://localhost/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(WebApi.class);
        // Unregistered in onDestroy. The sender must broadcast exactly this action string, or the
        // receiver never fires.
        registerReceiver(stepReceiver, new IntentFilter("com.telvolio.webapp.activity.MainActivity"));
        mainHook.onCreateActivity(this);
        webFragment = new WebFragment();
        // commit runs the add later, so the webFragment field is set at once while its browser may
        // not exist yet; onBackPressed checks for a null browser.
        getFragmentManager().beginTransaction().add(R.id.webContainer, webFragment).commit();
    }

    /**
     * function is the config's numeric key as a string, such as "6". iconMap decides whether the
     * button shows: with no icon it becomes INVISIBLE and keeps its space. A key that has an icon
     * must parse as an integer. For "6" the word is NAV_WORDS[6], 返回. For "15", past the ten
     * entries, the fallback is also 返回.
     */
    private void initNavButton(ImageView button, TextView word, String function) {
        Integer icon = config.iconMap.get(function);
        if (icon == null) {
            button.setVisibility(View.INVISIBLE);
            return;
        }
        button.setImageResource(icon);
        int index = Integer.parseInt(function);
        word.setText(index < NAV_WORDS.length ? NAV_WORDS[index] : "返回");
        word.setTextColor(config.navTextColorInt);
        // The tag carries the function key to onClick, which parses it again.
        button.setTag(function);
        button.setOnClickListener(this);
    }

    /**
     * 导航栏按钮
     */
    @Override
    public void onClick(View v) {
        // Worked cases: 9 toggles the left menu and 8 finishes. 6 looks up NAV_COMMANDS[6] and
        // posts "goBack". 2 maps to null and posts nothing. 15 or 16, beyond the eight entries,
        // post "goBack".
        int function = Integer.parseInt((String) v.getTag());
        if (function == 9) {
            leftMenu.setVisibility(leftMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (function == 8) {
            finish();
        } else {
            String command = function < NAV_COMMANDS.length ? NAV_COMMANDS[function] : "goBack";
            if (command != null) {
                EventBus.getDefault().post(command);
            }
        }
    }

    public WebFragment getWebFragment() {
        return webFragment;
    }

    public void setPageTitle(String title) {
        // With isNavTitle off, page titles are ignored and the title set in initView stays.
        if (config.isNavTitle) {
            titleView.setText(title);
        }
    }

    public void closeLeftMenu() {
        leftMenu.setVisibility(View.GONE);
    }

    /**
     * 菜单项的动作：网址或页面命令
     */
    @Override
    public void menuItemClick(LayoutItem item) {
        closeLeftMenu();
        // The action takes precedence; the URL is posted only when the action is null or empty.
        EventBus.getDefault().post(TextUtils.isEmpty(item.getAction()) ? item.getUrl() : item.getAction());
    }

    @Override
    public void menuItemClick(FloatMenuItem item) {
        EventBus.getDefault().post(item.getAction());
    }

    /**
     * 请用户登录，去登录时回到站点主页登录
     */
    public void showLoginDialog() {
        messageDialog = new MessageDialog(this, "请先登录", null, "去登录", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                webFragment.loadUrl(config.mainUrl);
            }
        });
        messageDialog.show();
    }

    /**
     * 检查新版本；first 为 false（手动检查）且已是最新时提示
     */
    public void checkUpdate(final boolean first) {
        // The flag blocks a second check while one is running, and an empty update address turns
        // checks off. Both callbacks reset the flag on the UI thread, so each check that starts
        // clears the flag when it ends.
        if (AppGlobals.updatingFlag || TextUtils.isEmpty(config.apiUpdata)) {
            return;
        }
        AppGlobals.updatingFlag = true;
        webApi.getUpdateInfo(config.apiUpdata).enqueue(new Callback<UpdateMode>() {
            @Override
            public void onResponse(Call<UpdateMode> call, final Response<UpdateMode> response) {
                // A non-2xx reply goes to onFailure with a null Throwable, so it shares the flag
                // reset and the failure toast.
                if (!response.isSuccessful()) {
                    onFailure(call, null);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppGlobals.updatingFlag = false;
                        showUpdate(response.body(), first);
                    }
                });
            }

            @Override
            public void onFailure(Call<UpdateMode> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppGlobals.updatingFlag = false;
                        if (!first) {
                            MessageUtils.showToast(MainActivity.this, "检查更新失败");
                        }
                    }
                });
            }
        });
    }

    private void showUpdate(final UpdateMode update, boolean first) {
        // A missing body, or a server version that is not newer, counts as up to date. For
        // example, server 12 against installed 12 shows the "latest" toast, but only on manual
        // checks.
        if (update == null || update.versionCode <= installedVersion()) {
            if (!first) {
                MessageUtils.showToast(this, "已是最新版本");
            }
            return;
        }
        messageDialog = new MessageDialog(this, update.title, null, null, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forced update keeps the dialog open after opening the link, and
                // setCancelable(false) below stops Back from closing it.
                if (!update.force) {
                    messageDialog.dismiss();
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.url)));
            }
        });
        if (update.force) {
            messageDialog.setCancelable(false);
            messageDialog.showForceUpdate(update.content);
        } else {
            messageDialog.showUpdate(update.title, null, null, update.content);
        }
    }

    @SuppressWarnings("deprecation")
    private int installedVersion() {
        try {
            // Read from the package manager on each call. If the package cannot be found it
            // returns 0, so any positive server version then counts as newer.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 下载广告图片，下次启动时显示
     */
    public void downloadAd() {
        // Does nothing when ads are off or no ad address is set.
        if (!config.isAdve || TextUtils.isEmpty(config.apiAdve)) {
            return;
        }
        webApi.getAdveInfo(config.apiAdve).enqueue(new Callback<AdveMode>() {
            @Override
            public void onResponse(Call<AdveMode> call, Response<AdveMode> response) {
                // body() is null for a non-2xx reply, so nothing is saved in that case. The image
                // is stored in the "adve" cache folder on a background thread, and failures are
                // dropped.
                AdveMode ad = response.body();
                if (ad != null && !TextUtils.isEmpty(ad.imageUrl)) {
                    FileSaver.saveFile(new File(getCacheDir(), "adve").getPath(), ad.imageUrl);
                }
            }

            @Override
            public void onFailure(Call<AdveMode> call, Throwable t) {
            }
        });
    }

    /**
     * 上报广告点击，带浏览器的 User-Agent
     */
    public void adClickReport(Threeparty ad) {
        // The browser's User-Agent string goes with the report, so the fragment's browser must
        // already exist.
        String agent = ((WebView) webFragment.getBrowser()).getSettings().getUserAgentString();
        webApi.getAdveInfoWithAgent(ad.clickUrl, agent).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        WebView browser = (WebView) webFragment.getBrowser();
        // Back first closes an open left menu, then steps back through web history, and leaves the
        // activity only when neither applies.
        if (leftMenu.getVisibility() == View.VISIBLE) {
            closeLeftMenu();
        } else if (browser != null && browser.canGoBack()) {
            browser.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainHook.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mainHook.onStop();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, undoing the registration made in initView.
        mainHook.onDestory();
        unregisterReceiver(stepReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The main hook gets the result first; the fragment's hook gets it only when the main hook
        // returns false.
        if (!mainHook.onActivityResutlForPermission(requestCode, permissions, grantResults)) {
            webFragment.getHook().onActivityResutlForPermission(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mainHook.onActivityResult(requestCode, resultCode, data)) {
            webFragment.getHook().onActivityResult(requestCode, resultCode, data);
        }
    }
}
