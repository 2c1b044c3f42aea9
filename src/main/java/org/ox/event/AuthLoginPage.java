package org.ox.event;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.chinatelecom.account.sdk.ui.AuthActivity;

import com.obnolio.loginmobileauth.AspLoginActivity;
import com.cmic.sso.sdk.activity.LoginAuthActivity;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingFormatArgumentException;

import org.json.JSONObject;
import org.ox.config.UiConfig;
import org.ox.sdk.Logger;
import org.ox.sdk.SdkConfig;
import org.ox.login.unicom.UnicomSupplier;
import org.ox.sdk.util.ReflectionUtil;
import org.ox.sdk.util.ResourceHelper;
import org.ox.sdk.util.StatusBarUtil;
import org.ox.sdk.widget.ClauseDialog;
import org.ox.sdk.widget.LoadingAnimator;
import org.ox.view.AuthEventListener;
import org.ox.view.PageViewListener;

/**
 * Singleton registered for activity lifecycle and configuration callbacks. It acts only on
 * AspLoginActivity, LoginAuthActivity and AuthActivity, and on each resume it replaces their
 * content view with its own layout, so it serves one login activity at a time.
 */
public class AuthLoginPage implements Application.ActivityLifecycleCallbacks, ComponentCallbacks, View.OnClickListener {

    private static AuthLoginPage instance = null;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;
    private ComponentCallbacks componentCallbacks = null;
    private WindowCallbackProxy windowCallback;

    private AuthEventListener eventListener = null;
    private PageViewListener pageListener = null;
    private ResourceHelper resourceHelper = null;
    private Activity activity;
    private View rootView;
    private TextView titleText, mobileNumberText, sloganText, quickLoginText, agreementText;
    private ViewGroup loginButtonLayout, titleLayout;
    private View returnButton;
    private CheckBox serviceCheckBox;
    private ImageView logoImage, loadingImage;
    private LoadingAnimator loadingAnimator;
    private Context context;
    private String securePhone, operatorType, accessCode, appId, appKey, userPhone, userImsi, actionType;
    /**
     * loginInProgress keeps the login button disabled and the spinner running across
     * re-inflations. loadingCancelled stops a re-inflation from restarting a spinner that
     * cancelLoading stopped.
     */
    private boolean loginInProgress = false;
    private boolean loadingCancelled = false;
    private Button hiddenButton;

    private AuthLoginPage() {
    }

    /**
     * Synchronized lazy creation, so every caller shares the same listeners and view state.
     */
    public static synchronized AuthLoginPage getInstance() {
        if (instance == null) {
            instance = new AuthLoginPage();
        }
        return instance;
    }

    /**
     * One proxy is reused for every activity. It reads the current activity field on each call
     * instead of holding its own reference.
     */
    private WindowCallbackProxy getWindowCallback() {
        if (windowCallback == null) {
            windowCallback = new WindowCallbackProxy();
        }
        return windowCallback;
    }

    public void setAuthEventListener(AuthEventListener listener) {
        this.eventListener = listener;
    }

    public PageViewListener getAuthListener() {
        return this.pageListener;
    }

    // Button carrying the view id the CMCC login activity handles as its login click
    private Button getHiddenButton() {
        if (hiddenButton == null) {
            hiddenButton = new Button(activity);
            hiddenButton.setId(17476);
        }
        return hiddenButton;
    }

    /**
     * Extras are read again on every resume. A missing extra leaves its field null.
     */
    private void readIntentExtras(Activity activity) {
        securePhone = activity.getIntent().getStringExtra("secure_phone");
        accessCode = activity.getIntent().getStringExtra("accessCode");
        operatorType = activity.getIntent().getStringExtra("operatorType");
        appId = activity.getIntent().getStringExtra("appId");
        appKey = activity.getIntent().getStringExtra("appKey");
        userPhone = activity.getIntent().getStringExtra("userPhone");
        userImsi = activity.getIntent().getStringExtra("userIMSI");
        actionType = activity.getIntent().getStringExtra("action_type");
        // LoginAuthActivity always means operator "1", and its phone comes from a different extra
        // key. For AuthActivity the phone is read from the text of the view with id
        // umcsdk_mobile_number, so that view must exist in the current content view, or the cast
        // and getText fail.
        if (activity instanceof LoginAuthActivity) {
            operatorType = "1";
            securePhone = activity.getIntent().getExtras().getString("securityphone");
        } else if (activity instanceof AuthActivity) {
            securePhone = ((TextView) activity.findViewById(resourceHelper.getId("umcsdk_mobile_number"))).getText().toString();
            operatorType = "2";
        }
    }

    /**
     * Clears any spinner state left by an earlier login activity before the new one is tracked.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity || activity instanceof AuthActivity) {
            Logger.debugTagged("AuthLoginActivity", activity + "--->onActivityCreated.");
            this.activity = new WeakReference<>(activity).get();
            this.context = activity.getApplicationContext();
            if (resourceHelper == null) {
                resourceHelper = new ResourceHelper(context);
            }
            resetLoginState();
            AuthEventListener eventListener = this.eventListener;
            if (eventListener != null) {
                eventListener.onCreate(this.activity);
            }
        }
    }

    public void onActivityStarted(Activity activity) {
        if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity || activity instanceof AuthActivity) {
            Logger.logInner("AuthLoginActivity", activity + "--->onActivityStarted.");
            this.activity = new WeakReference<>(activity).get();
            AuthEventListener eventListener = this.eventListener;
            if (eventListener != null) {
                eventListener.onStart(this.activity);
            }
        }
    }

    /**
     * Extras must be read before inflating, because bindViews shows securePhone. The view is
     * rebuilt on every resume, so view state that is not kept in fields is lost.
     */
    public void onActivityResumed(Activity activity) {
        if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity || activity instanceof AuthActivity) {
            Logger.logInner("AuthLoginActivity", activity + "--->onActivityResumed.");
            this.activity = new WeakReference<>(activity).get();
            readIntentExtras(activity);
            inflateLoginView(this.activity);
            AuthEventListener eventListener = this.eventListener;
            if (eventListener != null) {
                eventListener.onResume(this.activity);
            }
        }
    }

    /**
     * The window callback is swapped first so the back key is seen even if building the layout
     * fails. Any exception, including the one applyAgreementText throws for a template without
     * '?', is passed to onError and skips the remaining steps.
     */
    private void inflateLoginView(Activity activity) {
        activity.getWindow().setCallback(getWindowCallback());
        try {
            UiConfig uiConfig = LoginManager.getInstance().getConfig();
            int statusBarModel = uiConfig.getStatusBarType();
            int layoutId = resourceHelper.getLayoutId("umcsdk_login_auth");
            // Status bar type 0 uses the full-page layout and 1 the dialog layout. Any other value
            // keeps the full-page default.
            if (statusBarModel == 0) {
                layoutId = resourceHelper.getLayoutId("umcsdk_login_auth");
            } else if (statusBarModel == 1) {
                layoutId = resourceHelper.getLayoutId("umcsdk_login_auth_dialog");
            }
            rootView = LayoutInflater.from(activity).inflate(layoutId, null, false);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(layoutParams);
            activity.setContentView(rootView);
            bindViews(rootView);
            applyUiConfig(uiConfig);
            // A listener failure is reported but does not stop showViews, so the page still
            // appears after the listener has customised it.
            if (this.eventListener != null) {
                try {
                    this.eventListener.onViewCreated(activity, rootView);
                } catch (Exception e) {
                    this.eventListener.onError("user load View Exception", e);
                }
            }
            showViews();
        } catch (Exception e) {
            AuthEventListener eventListener = this.eventListener;
            if (eventListener != null) {
                eventListener.onError("user load View Exception", e);
            }
        }
        Logger.debugTagged("AuthLoginActivity", activity + "--->onLayoutCompleted.");
    }

    private void bindViews(View view) {
        returnButton = view.findViewById(resourceHelper.getId("umcsdk_btn_title_return"));
        logoImage = (ImageView) view.findViewById(resourceHelper.getId("umcsdk_logo_img"));
        mobileNumberText = (TextView) view.findViewById(resourceHelper.getId("umcsdk_mobile_number"));
        sloganText = (TextView) view.findViewById(resourceHelper.getId("umcsdk_slogan_tv"));
        loginButtonLayout = (ViewGroup) view.findViewById(resourceHelper.getId("umcsdk_login_btn_lay"));
        quickLoginText = (TextView) view.findViewById(resourceHelper.getId("umcsdk_quick_login_text"));
        loadingImage = (ImageView) view.findViewById(resourceHelper.getId("umcsdk_btn_loading_animation"));
        serviceCheckBox = (CheckBox) view.findViewById(resourceHelper.getId("umcsdk_service_checkbox"));
        agreementText = (TextView) view.findViewById(resourceHelper.getId("umcsdk_login_agreement"));
        titleText = (TextView) view.findViewById(resourceHelper.getId("umcsdk_text_title_name"));
        titleLayout = (ViewGroup) view.findViewById(resourceHelper.getId("umcsdk_login_title_lay"));
        // A null securePhone shows a fixed placeholder instead of an empty field.
        mobileNumberText.setText(securePhone == null ? "本机号码" : securePhone);
        // The animator is recreated here so it targets the new loadingImage. It restarts if a
        // login was running before the re-inflation.
        initLoadingAnimator();
    }

    private void showViews() {
        mobileNumberText.setVisibility(View.VISIBLE);
        sloganText.setVisibility(View.VISIBLE);
        loginButtonLayout.setVisibility(View.VISIBLE);
        agreementText.setVisibility(View.VISIBLE);
        sloganText.setEnabled(false);
        serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        if (returnButton != null) {
            returnButton.setOnClickListener(AuthLoginPage.this);
        }
        if (loginButtonLayout != null) {
            loginButtonLayout.setOnClickListener(AuthLoginPage.this);
            // After a re-inflation during a login, the button stays disabled so a second request
            // cannot be started.
            loginButtonLayout.setEnabled(!loginInProgress);
        }
        int drawableId = resourceHelper.getDrawableId("ct_account_brand_logo");
        // getDrawableId returns 0 when the resource is absent, so the brand logo is optional. It
        // is only shown for AuthActivity.
        if (drawableId != 0) {
            if (this.activity instanceof cn.com.chinatelecom.account.sdk.ui.AuthActivity) {
                Drawable drawable = context.getResources().getDrawable(drawableId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sloganText.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * Resource settings use -1 to mean "keep the layout default". The agreement text is applied
     * first, so a bad template stops all later styling.
     */
    private void applyUiConfig(UiConfig uiConfig) {
        applyAgreementText(uiConfig);
        int statusBarType = uiConfig.getStatusBarType();
        applyStatusBar(statusBarType, uiConfig);
        int rootBackground = uiConfig.getRootBackground();
        // The root background is only applied for the full-page layout (type 0). The dialog layout
        // keeps its own background.
        if (rootBackground != -1 && statusBarType == 0 && null != rootView) {
            rootView.setBackgroundResource(rootBackground);
        }
        if (null != titleLayout && uiConfig.isTitleBgSet()) {
            titleLayout.setBackgroundColor(uiConfig.getTitleBgColor());
        }
        if (null != titleText && null != uiConfig.getTitleText()) {
            titleText.setText(uiConfig.getTitleText());
        }
        if (uiConfig.isTitleColorSet() && null != titleText) {
            titleText.setTextColor(uiConfig.getTitleColor());
        }
        if (returnButton != null) {
            int backIconRes = uiConfig.getBackIconRes();
            if (backIconRes != -1) {
                if (returnButton instanceof ImageView) {
                    ((ImageView) returnButton).setImageResource(backIconRes);
                } else {
                    returnButton.setBackgroundResource(backIconRes);
                }
            }
        }
        if (null != logoImage) {
            int logoRes = uiConfig.getLogoRes();
            if (logoRes != -1) {
                logoImage.setImageResource(logoRes);
            }
        }
        if (null != mobileNumberText) {
            if (uiConfig.isMobileColorSet()) {
                mobileNumberText.setTextColor(uiConfig.getMobileColor());
            }
        }
        if (null != quickLoginText && null != uiConfig.getQuickLoginText()) {
            quickLoginText.setText(uiConfig.getQuickLoginText());
        }

        if (null != quickLoginText && uiConfig.isQuickLoginColorSet()) {
            quickLoginText.setTextColor(uiConfig.getQuickLoginColor());
        }
        if (loginButtonLayout != null) {
            int loginBtnBg = uiConfig.getLoginBtnBg();
            if (loginBtnBg != -1) {
                loginButtonLayout.setBackgroundResource(loginBtnBg);
            }
        }
        if (null != serviceCheckBox) {
            int checkBoxRes = uiConfig.getCheckBoxRes();
            if (checkBoxRes != -1) {
                serviceCheckBox.setButtonDrawable(checkBoxRes);
            }
            serviceCheckBox.setChecked(uiConfig.isChecked());
        }
        if (null != sloganText) {
            int sloganColor = uiConfig.getSloganColor();
            if (uiConfig.isSloganColorSet()) {
                sloganText.setTextColor(sloganColor);
            }
        }
    }

    private void applyStatusBar(int statusBarType, UiConfig uiConfig) {
        // Full page on KitKat and above: the title bar is padded down by the status bar height. In
        // portrait, the root is also padded up by the navigation bar height, except for
        // AuthActivity. Any other type gets a transparent status bar with light mode.
        if (statusBarType == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (titleLayout != null) {
                    titleLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(titleLayout.getContext()), 0, 0);
                }
                if (rootView != null) {
                    int orientation = activity.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (!(activity instanceof AuthActivity)) {
                            rootView.setPadding(0, 0, 0, StatusBarUtil.getNavBarHeight(rootView.getContext()));
                        }
                    }
                }
                StatusBarUtil.setStatusBar(activity.getWindow(), uiConfig.getStatusBarColor(), uiConfig.isStatusBarLightMode());
            }
        } else {
            StatusBarUtil.setStatusBar(activity.getWindow(), Color.TRANSPARENT, true);
        }
    }

    private void applyAgreementText(UiConfig uiConfig) {
        String service = "";
        String url = "";
        String agreementName = "";
        // An operatorType other than "1", "2" or "3" leaves the slogan, clause name and URL empty.
        if ("1".equals(operatorType)) {
            service = "中国移动提供认证服务";
            agreementName = "中国移动认证服务协议";
            url = SdkConfig.getScheme() + "wap.cmpassport.com/resources/html/contract.html";
        } else if ("2".equals(operatorType)) {
            service = "天翼账号提供认证服务";
            agreementName = "天翼账号服务与隐私协议";
            url = SdkConfig.getScheme() + "e.189.cn/sdk/agreement/detail.do?hidetop=true";
        } else if ("3".equals(operatorType)) {
            service = "中国联通提供认证服务";
            agreementName = "中国联通认证服务协议";
            url = SdkConfig.getScheme() + "opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
        }
        sloganText.setText(service);
        int agreementTextColor = uiConfig.getAgreementTextColor();
        int agreementLinkColor = uiConfig.getAgreementLinkColor();
        boolean bookTitleMarked = uiConfig.isBookTitleMarked();
        // The carrier clause is built as HTML and wrapped in book-title marks when the config asks
        // for them.
        CharSequence carrierClause = UiConfig.formatClause(bookTitleMarked ? "《" + agreementName + "》" : agreementName, url);
        String carrierClauseHtml = carrierClause.toString();
        String agreementTemplate = uiConfig.getAgreementTemplate();
        // Every '?' in the template is replaced by the carrier clause. The result is then used as
        // a format string for the clause items. For example, "? and %s" with one item gives the
        // carrier link followed by that item's text. With fewer items than specifiers,
        // String.format throws MissingFormatArgumentException.
        if (agreementTemplate.contains("?")) {
            String withCarrierClause = agreementTemplate.replace("?", carrierClauseHtml);
            UiConfig.ClauseItem[] clauseItems = uiConfig.getClauseItems();
            Object[] clauseTexts = new Object[clauseItems.length];
            for (int i = 0; i < clauseItems.length; i++) {
                clauseTexts[i] = clauseItems[i].toString();
            }
            String agreementHtml = String.format(withCarrierClause, clauseTexts);
            agreementText.setTextColor(agreementTextColor);
            setLinkText(agreementText, agreementHtml, agreementLinkColor);
            return;
        }
        throw new MissingFormatArgumentException("Missing format specifier ?.must contain '?'");
    }

    /**
     * Turns the HTML into styled text and replaces each URLSpan with a UrlClickSpan, so links open
     * the in-app clause dialog instead of a browser. The movement method is what lets a TextView
     * pass taps to clickable spans.
     */
    private void setLinkText(TextView textView, String html, int linkColor) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence fromHtml = Html.fromHtml(html);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(fromHtml);
        URLSpan[] urls = spannableBuilder.getSpans(0, fromHtml.length(), URLSpan.class);
        // The builder's spans are cleared, so link positions are read from the parsed HTML text
        // instead.
        spannableBuilder.clearSpans();
        Spannable spannable = (Spannable) fromHtml;
        for (URLSpan urlSpan : urls) {
            UrlClickSpan clickSpan = new UrlClickSpan(urlSpan.getURL(), linkColor);
            spannableBuilder.setSpan(clickSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(spannableBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Time of the last accepted clause tap, used by the one-second debounce.
     */
    private long lastClauseClickTime = 0;

    private void openClauseDialog(String url) {
        try {
            // ignore repeated clicks within one second
            if (System.currentTimeMillis() - lastClauseClickTime < 1000) {
                return;
            }
            // The timestamp is updated before the URL is checked, so a malformed link also starts
            // the one-second window.
            lastClauseClickTime = System.currentTimeMillis();
            // Only validates the URL. A malformed one is logged and no dialog opens.
            new URL(url);
            int resourceId = resourceHelper.getResourceId("umcsdk_dialog_style", "style");
            ClauseDialog clauseDialog = new ClauseDialog(activity, resourceId);
            clauseDialog.show();
            clauseDialog.loadUrl(url);
            // Opening any clause counts as agreeing, so the checkbox is ticked.
            serviceCheckBox.setChecked(true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.error("Clause", "Clause URL Exception," + e.getMessage(), e);
        }
    }

    public void onActivityPaused(Activity activity) {
        if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity || activity instanceof AuthActivity) {
            Logger.logInner("AuthLoginActivity", activity + "--->onActivityPaused.");
            this.activity = new WeakReference<>(activity).get();
            AuthEventListener eventListener = this.eventListener;
            if (eventListener != null) {
                eventListener.onPause(this.activity);
            }
        }
    }

    /**
     * Unlike the other callbacks, this one does not update the tracked activity, so the listener
     * gets whatever activity is currently stored.
     */
    public void onActivityStopped(Activity activity) {
        if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity || activity instanceof AuthActivity) {
            Logger.logInner("AuthLoginActivity", activity + "--->onActivityStopped.");
            AuthEventListener eventListener = this.eventListener;
            if (eventListener != null) {
                eventListener.onStop(this.activity);
            }
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity || activity instanceof AuthActivity) {
            Logger.debugTagged("AuthLoginActivity", activity + "--->onActivityDestroyed.");
            // The spinner is stopped before the references are dropped. The listener still
            // receives the stored activity, because that reference is nulled further down.
            resetLoginState();
            AuthEventListener eventListener = this.eventListener;
            if (eventListener != null) {
                eventListener.onDestroy(this.activity);
            }
            ((ViewGroup) activity.getWindow().getDecorView()).removeAllViews();
            // Every view reference is cleared so the singleton does not keep the destroyed
            // activity's views.
            this.rootView = null;
            this.titleText = null;
            this.mobileNumberText = null;
            this.sloganText = null;
            this.quickLoginText = null;
            this.serviceCheckBox = null;
            this.agreementText = null;
            this.titleLayout = null;
            this.loginButtonLayout = null;
            this.returnButton = null;
            this.logoImage = null;
            this.loadingImage = null;
            this.activity = null;
            this.hiddenButton = null;
            System.gc();
        }
    }

    public void onClick(View view) {
        if (view.getId() == resourceHelper.getId("umcsdk_login_btn_lay")) {
            // Login only proceeds with the agreement checkbox ticked. Otherwise a toast is shown
            // and nothing else happens.
            if (!this.serviceCheckBox.isChecked()) {
                Toast.makeText(context, "请同意授权", Toast.LENGTH_SHORT).show();
                return;
            }
            AuthEventListener eventListener = this.eventListener;
            if (eventListener != null) {
                eventListener.onLoginClick();
            }
            // The spinner starts, and the button is disabled, before the request is sent, so a
            // second tap cannot start another login.
            startLoading();
            LoginManager.getInstance().setSecurePhone(this.securePhone);
            // An 11-character userPhone takes priority and skips the operator-specific flows
            // entirely.
            if (!TextUtils.isEmpty(this.userPhone) && this.userPhone.length() == 11) {
                LoginManager.getInstance().verifyByOneKey(LoginManager.getInstance().getChannel(), this.userPhone, this.userImsi, this.operatorType, "Zw_Onekey_Total");
                return;
            }
            if ("1".equals(this.operatorType)) {
                startCmccLogin();
            } else if ("2".equals(this.operatorType)) {
                startCtccLogin();
            } else if ("3".equals(this.operatorType)) {
                startCuccLogin();
            }
        } else if (view.getId() == resourceHelper.getId("umcsdk_btn_title_return")) {
            // The cancel is reported before the activity finishes.
            LoginManager.getInstance().onCancel();
            this.activity.finish();
        }
    }

    /**
     * Stops and drops the animator. The next initLoadingAnimator builds a fresh one.
     */
    private void resetLoginState() {
        this.loginInProgress = false;
        this.loadingCancelled = false;
        LoadingAnimator loadingAnimator = this.loadingAnimator;
        if (loadingAnimator != null) {
            loadingAnimator.stop();
        }
        this.loadingAnimator = null;
    }

    private void startLoading() {
        this.loginInProgress = true;
        initLoadingAnimator();
        this.loginButtonLayout.setEnabled(false);
        this.loadingAnimator.start();
    }

    /**
     * Binds a new animator to the current loadingImage. It starts at once only while a login is
     * running and has not been cancelled.
     */
    private void initLoadingAnimator() {
        this.loadingAnimator = new LoadingAnimator(this.loadingImage, this.resourceHelper.getDrawableId("umcsdk_load_dot_white"), this.resourceHelper.getAnimId("umcsdk_anim_loading"));
        if (this.loginInProgress && !this.loadingCancelled) {
            this.loadingAnimator.start();
        }
    }

    /**
     * Does nothing when there is no animator. loginInProgress is left true, so the button stays
     * disabled after a re-inflation.
     */
    public void cancelLoading() {
        LoadingAnimator loadingAnimator = this.loadingAnimator;
        if (loadingAnimator != null) {
            this.loadingCancelled = true;
            loadingAnimator.stop();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only reacts while a login activity is tracked. It updates the resources, then rebuilds
        // the whole page so the layout and padding match the new configuration.
        if (this.activity instanceof AspLoginActivity || this.activity instanceof LoginAuthActivity || this.activity instanceof AuthActivity) {
            this.activity.getBaseContext().getResources().updateConfiguration(newConfig, this.activity.getResources().getDisplayMetrics());
            inflateLoginView(this.activity);
        }
    }

    public void onLowMemory() {
        Logger.errorTagged("AuthLoginActivity", "onLowMemory");
    }

    // Forwards window events to the current activity; a released back key counts as a cancel
    final class WindowCallbackProxy implements Window.Callback {

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // The cancel is reported when the back key is released, and the event is still
            // forwarded, so the activity's own back handling also runs.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                LoginManager.getInstance().onCancel();
            }
            return activity.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return activity.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            return activity.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return activity.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return activity.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return activity.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return activity.onCreatePanelView(featureId);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return activity.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return activity.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return activity.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return activity.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            activity.onWindowAttributesChanged(attrs);
        }

        /**
         * Content, focus, attach, detach and action-mode callbacks are not forwarded to the
         * activity.
         */
        @Override
        public void onContentChanged() {
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        }

        @Override
        public void onAttachedToWindow() {
        }

        @Override
        public void onDetachedFromWindow() {
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            activity.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onSearchRequested() {
            return activity.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return activity.onSearchRequested(searchEvent);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return activity.onWindowStartingActionMode(callback);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return activity.onWindowStartingActionMode(callback, type);
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
        }

    }

    /**
     * Clickable link that opens the clause dialog in the configured colour, with no underline or
     * shadow.
     */
    private class UrlClickSpan extends ClickableSpan {
        private String url;
        private int color;

        UrlClickSpan(String url, int color) {
            this.url = url;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            openClauseDialog(this.url);
            // Clears the tap highlight so the link does not stay tinted after the dialog opens.
            clearHighlight(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(this.color);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }

        private void clearHighlight(View widget) {
            if (widget instanceof TextView) {
                TextView textView = (TextView) widget;
                textView.setHighlightColor(Color.TRANSPARENT);
            }
        }
    }

    private void startCmccLogin() {
        ((LoginAuthActivity) activity).onClick(getHiddenButton());
    }

    // Invokes the telecom activity's own login click handler, read from its field "e"
    private void startCtccLogin() {
        try {
            View view = new View(activity);
            view.setId(resourceHelper.getId("umcsdk_login_btn_lay"));
            ((View.OnClickListener) ReflectionUtil.getFieldValue(activity, "e")).onClick(view);
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * dev_token carries accessCode. When UnicomSupplier is enabled, actionType
     * "get_onekey_login_token" submits the token, and any other value requests the phone number.
     * The pending timeout for actionType is cancelled afterwards.
     */
    private void startCuccLogin() {
        Map<String, Object> map = new HashMap<>();
        map.put("dev_token", accessCode);
        map.put("operator_type", "3");
        if (UnicomSupplier.enabled) {
            if ("get_onekey_login_token".equals(actionType)) {
                map.put("operator_type", "3");
                LoginManager.getInstance().submitAccessToken(LoginManager.getInstance().getChannel(), map, "XiaoWoAuth_Onekey_Unicom", 1);
            } else {
                LoginManager.getInstance().getPhoneByOperator(LoginManager.getInstance().getChannel(), map, null, "XiaoWoAuth_Onekey_Unicom");
            }
            UnicomSupplier.getInstance().cancelTimeout(actionType);
        } else {
            // Without UnicomSupplier, the token is requested through TokenClient instead.
            fetchUnicomToken();
        }
    }

    /**
     * Every result is reported with operator "3". Code 0 is used only when resultCode is "0". An
     * empty response reports 900100, and any other failure reports 900009 with whatever token was
     * parsed before the error.
     */
    private void fetchUnicomToken() {
        com.authsdk.token.api.TokenClient unicomAuth = com.authsdk.token.api.TokenClient.getInstance(activity);
        unicomAuth.requestToken(appId, appKey, accessCode, new com.authsdk.token.api.TokenListener() {
            @Override
            public void onResult(String s) {
                String token = null;
                int errorCode = 900009;
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject json = new JSONObject(s);
                        String code = json.optString("resultCode");
                        String data = json.optString("resultData");
                        if (!TextUtils.isEmpty(data)) {
                            token = new JSONObject(data).optString("access_token");
                        }
                        errorCode = TextUtils.equals("0", code) ? 0 : 900009;
                        com.obnolio.loginmobileauth.LoginManager.getInstance().report(errorCode, token, "3");
                    } catch (Exception ex) {
                        com.obnolio.loginmobileauth.LoginManager.getInstance().report(errorCode, token, "3");
                    }
                } else {
                    errorCode = 900100;
                    com.obnolio.loginmobileauth.LoginManager.getInstance().report(errorCode, token, "3");
                }
            }
        });
    }
}
