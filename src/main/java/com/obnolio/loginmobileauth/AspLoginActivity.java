/*
 * Builds a phone-number login screen entirely in code, styled by the shared LoginConfig that
 * LoginManager holds, and reports the user's actions and the login outcome back through
 * LoginManager.report. onCreate calls setupContent, which reads the masked phone, access code,
 * operator type and app credentials from the launching Intent, picks the operator's agreement text
 * and dialogs, then builds the title bar, logo, phone, slogan, provider line, login button and
 * agreement row. Views the host registered in LoginManager's ViewHolder map are attached during
 * the build and detached in onDestroy. A login tap needs the agreement box checked, shows the
 * loading indicator and, for every operator except "2", requests a token through TokenClient. The
 * create methods must run before adjustLayoutMargins, which rewrites the LayoutParams they create.
 */
package com.obnolio.loginmobileauth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.loginmobileauth.View.AgreementDialog;
import com.obnolio.loginmobileauth.View.LoadingView;
import com.obnolio.loginmobileauth.View.LoginConfig;
import com.obnolio.loginmobileauth.util.CallbackManager;
import com.obnolio.loginmobileauth.util.ContextCallback;
import com.obnolio.loginmobileauth.util.DeviceUtil;
import com.obnolio.loginmobileauth.util.LogUtil;
import com.obnolio.loginmobileauth.util.ResourceUtil;
import com.obnolio.loginmobileauth.util.ViewHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * Also the shared click listener for the check-box container, the back button and the slogan;
 * onClick tells them apart by the ids stored in the fields below.
 */
public class AspLoginActivity extends Activity implements View.OnClickListener{
	/**
	 * Set to this in onCreate before setupContent; dpToPx and the resource lookups depend on it.
	 */
	private Context appContext;
	private RelativeLayout contentLayout;
	private RelativeLayout titleBar;
	private RelativeLayout phoneLayout;
	private RelativeLayout providerLayout;
	/**
	 * A RelativeLayout acting as the button: it holds the label and the loading indicator, and its
	 * click handler is installed in setupContent.
	 */
	private RelativeLayout loginButton;
	private ImageButton backButton;
	private LinearLayout checkLayout;
	private CheckBox agreeCheckBox;
	private TextView sloganView;
	private LinearLayout protocolLayout;
	private ImageView logoView;
	/**
	 * Lives inside loginButton; shown by disableLoginControls and hidden by enableLoginControls.
	 */
	private LoadingView loadingView;
	private String appId;
	private String appKey;
	private String securePhone;
	private String accessCode;
	private String providerName;
	private String agreementTitle;
	/**
	 * From the Intent; "2" and "3" select their own agreement texts, any other value including
	 * null selects the default set, and "2" also skips the token request in startLogin.
	 */
	private String operatorType;
	private AgreementDialog agreementDialog;
	/**
	 * Stays null unless the config has a second agreement URL; buildAgreementSpan adds no link for
	 * a null dialog.
	 */
	private AgreementDialog secondAgreementDialog;
	/**
	 * Stays null unless the config has a third agreement URL, with the same effect on links as the
	 * second dialog.
	 */
	private AgreementDialog thirdAgreementDialog;

	/**
	 * -1 until the matching view is created; onClick compares clicked ids against these three
	 * fields.
	 */
	private int checkLayoutId = -1;
	private int backButtonId = -1;
	private int sloganId = -1;
	
	private void setupContent() {
		// On API 21+ both system bars become translucent; a non-zero configured colour clears the
		// translucent status flag so that colour is drawn instead, and the same colour is used for
		// the navigation bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			if(getConfig().getStatusBarColor() != 0) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().setStatusBarColor(getConfig().getStatusBarColor());//设置状态栏背景色
				getWindow().setNavigationBarColor(getConfig().getStatusBarColor());//设置底部虚拟按键背景色
			}
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			// setSystemUiVisibility replaces every UI flag, so the else branch also clears a
			// light-status-bar flag set earlier.
			if(getConfig().isDarkStatusBar()){//状态栏白底黑字
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//黑
			}else{
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);//白
			}
		}
		// Any extra may be null; a null phone is shown as empty text, and an empty access code is
		// reported as 900009 when login is tapped.
		securePhone = getIntent().getStringExtra("secure_phone");
		accessCode = getIntent().getStringExtra("accessCode");
		operatorType = getIntent().getStringExtra("operatorType");
		appId =  getIntent().getStringExtra("appId");
		appKey = getIntent().getStringExtra("appKey");
		String url;
		// Chooses the agreement title, page and provider line; for example operatorType "3" takes
		// the second branch, while "1" or a missing extra falls to the last one.
		if(TextUtils.equals(operatorType, "2")) {
			agreementTitle = "中国电信天翼账号服务条款";
			url = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
			providerName = "中国电信提供认证服务";
		}else if (TextUtils.equals(operatorType, "3")) {
			agreementTitle = "中国联通认证服务协议";
			url = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
			providerName = "中国联通提供认证服务";
		}else{
			agreementTitle = "中国移动认证服务条款";
			url = "http://wap.cmpassport.com/resources/html/contract.html";
			providerName = "中国移动提供认证服务";
		}
		
		// Created before the layout because createProtocolLayout passes these dialogs to
		// buildAgreementSpan to build the links.
		agreementDialog = new AgreementDialog(appContext, DeviceUtil.generateViewId(),url);
		//后退键
        agreementDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
  			@Override
  			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
  				// A repeat count of 0 dismisses only on the first event of a held key; returning
  				// false leaves the key to the dialog's own handling.
  				if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
  					agreementDialog.dismiss();
  				}
  				return false;
  			}
  		});
        
        // Created only for a non-empty URL, which is what later decides whether the second
        // agreement name gets a link.
        if (!TextUtils.isEmpty(getConfig().getAgreementUrl2())) {        	
        	secondAgreementDialog = new AgreementDialog(appContext, DeviceUtil.generateViewId(),getConfig().getAgreementUrl2());
        	//后退键
        	secondAgreementDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
  				@Override
  				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
  					if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
  						secondAgreementDialog.dismiss();
  					}
  					return false;
  				}
  			});
		}
        
        if (!TextUtils.isEmpty(getConfig().getAgreementUrl3())) {        	
        	thirdAgreementDialog = new AgreementDialog(appContext, DeviceUtil.generateViewId(),getConfig().getAgreementUrl3());
        	//后退键
        	thirdAgreementDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
  				@Override
  				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
  					if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
  						thirdAgreementDialog.dismiss();
  					}
  					return false;
  				}
  			});
		}
		
		
		//主布局
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// An empty name or a failed drawable lookup both fall back to a white background.
		String backgrond = getConfig().getBackgroundName();
		if (!TextUtils.isEmpty(backgrond)) {
			try {
				mainLayout.setBackgroundResource(ResourceUtil.getDrawableId(appContext,backgrond));		
			} catch (Exception e) {
				e.printStackTrace();
				mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		}else {
			mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		setContentView(mainLayout);
		// Set after setContentView so the root is padded clear of the translucent system bars
		// requested above.
		mainLayout.setFitsSystemWindows(true);
		mainLayout.setClipToPadding(true);
		// Any exception while building the screen is reported as 900301; views added before the
		// failure stay on screen.
		try {
			//标题
			titleBar = createTitleBar(this, DeviceUtil.generateViewId(),DeviceUtil.generateViewId(),getConfig().getTitleText());
			mainLayout.addView(titleBar);
			
			//标题栏透明度
			if(getConfig().isTitleBarTransparent()) {
				// The title bar background is the ColorDrawable created by setBackgroundColor in
				// createTitleBar; alpha 0 hides that colour but keeps the title and back button.
				titleBar.getBackground().setAlpha(0);
			}
			
			//主要内容布局
			contentLayout = new RelativeLayout(this);
			LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Content sits below the title bar, so content views anchored to the parent top
			// measure their margins from under it, while the logo, added to mainLayout, measures
			// from the top of the root.
			contentParams.addRule(RelativeLayout.BELOW, titleBar.getId());
			contentLayout.setLayoutParams(contentParams);
			mainLayout.addView(contentLayout);
			
			//logo
			logoView = createLogoView();
			mainLayout.addView(logoView);
			
			// Needs titleBar and contentLayout to exist; the host's content views are added before
			// the built-in ones, so the built-in views draw above them where they overlap.
			registerDynamicViews();
			
			//手机号
			contentLayout.addView(createPhoneLayout());
			//标语
			contentLayout.addView(createSloganView());
			// Slogan taps go to onClick, which matches sloganId and reports 900017.
			sloganView.setOnClickListener(this);
			//提供认证
			contentLayout.addView(createProviderLayout());
			//登录按钮
			contentLayout.addView(createLoginButton());
			//协议
			contentLayout.addView(createProtocolLayout());
			
			// The agreement check is enforced here: an unchecked box only shows a toast, and
			// startLogin is never reached.
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!agreeCheckBox.isChecked()) {
						Toast.makeText(appContext, "请同意服务条款", Toast.LENGTH_LONG).show();
					}else {
						startLogin();
					}
				}
			});
			// Runs after every create method because it replaces the placeholder margins they set.
			adjustLayoutMargins();
			// Swaps the check-box background between the configured checked and unchecked images,
			// falling back to built-in names when a lookup throws; the login button stays enabled
			// in both states.
			agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						loginButton.setEnabled(true);
						try {
							agreeCheckBox.setBackgroundResource(
									ResourceUtil.getDrawableId(appContext, getConfig().getCheckedImageName()));
						} catch (Exception e) {
							agreeCheckBox.setBackgroundResource(
									ResourceUtil.getDrawableId(appContext, "umcsdk_check_image"));
						}
					}else {
						loginButton.setEnabled(true);
						try {
							agreeCheckBox.setBackgroundResource(
									ResourceUtil.getDrawableId(appContext, getConfig().getUncheckedImageName()));
						} catch (Exception e) {
							agreeCheckBox.setBackgroundResource(
									ResourceUtil.getDrawableId(appContext, "umcsdk_uncheck_image"));
						}
					}
				}
			});
			// Starts with the loading indicator hidden and both controls clickable.
			enableLoginControls();
			try {
				// The change listener is already installed, so setChecked also runs it; setting
				// the background here as well gives the same image.
				if (getConfig().isDefaultChecked()) {
					agreeCheckBox.setChecked(true);
					agreeCheckBox.setBackgroundResource(ResourceUtil.getDrawableId(this,getConfig().getCheckedImageName()));
					loginButton.setEnabled(true);
				}else {
					agreeCheckBox.setChecked(false);
					agreeCheckBox.setBackgroundResource(ResourceUtil.getDrawableId(this,getConfig().getUncheckedImageName()));
					loginButton.setEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				agreeCheckBox.setChecked(false);
			}
			// Registers an empty callback for the life of this screen; onDestroy clears it.
			CallbackManager.getInstance().setListener(new CallbackManager.Callback() {
			});
		} catch (Exception e) {
			e.printStackTrace();
			LoginManager.getInstance().report(900301, null, null);
		}
	}
	
	/**
	 * Each element is either anchored to the top using its configured top margin, when its bottom
	 * margin is 0, or to the bottom using its bottom margin. This must match the ALIGN_PARENT rule
	 * chosen in the create methods: for example phoneMarginBottom 0 with phoneMarginTop 180 gives
	 * a top-anchored view 180dp down, which is 360px at density 2.
	 */
	private void adjustLayoutMargins() {
		//logo
		if (getConfig().getLogoMarginBottom() == 0) {
			setMargins(logoView, 0, dpToPx(appContext, getConfig().getLogoMarginTop()), 0, 0);
		}else {
			setMargins(logoView, 0, 0, 0, dpToPx(appContext, getConfig().getLogoMarginBottom()));
		}
		//手机号
		if (getConfig().getPhoneMarginBottom() == 0) {
			setMargins(phoneLayout, 0, dpToPx(appContext, getConfig().getPhoneMarginTop()), 0, 0);
		}else {
			setMargins(phoneLayout, 0, 0, 0, dpToPx(appContext, getConfig().getPhoneMarginBottom()));
		}
		//供应商
		if (getConfig().getProviderMarginBottom() == 0) {
			setMargins(providerLayout, 0, dpToPx(appContext, getConfig().getProviderMarginTop()), 0, 0);
		}else {
			setMargins(providerLayout, 0, 0, 0, dpToPx(appContext, getConfig().getProviderMarginBottom()));
		}
		//短语
		if (getConfig().getSloganMarginBottom() == 0) {
			setMargins(sloganView, 0, dpToPx(appContext, getConfig().getSloganMarginTop()), 0, 0);
		}else {
			setMargins(sloganView, 0, 0, 0, dpToPx(appContext, getConfig().getSloganMarginBottom()));
		}
		//登录按钮
		int deviceOrientation = getResources().getConfiguration().orientation;
		if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getConfig().getLoginButtonMarginBottom() == 0) {
				setMargins(loginButton, dpToPx(appContext, 146), dpToPx(appContext, getConfig().getLoginButtonMarginTop()), dpToPx(appContext, 146), 0);
			}else {
				setMargins(loginButton, dpToPx(appContext, 146), 0, dpToPx(appContext, 146), dpToPx(appContext, getConfig().getLoginButtonMarginBottom()));
			}
		}else if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (getConfig().getLoginButtonMarginBottom() == 0) {
				setMargins(loginButton, dpToPx(appContext, 46), dpToPx(appContext, getConfig().getLoginButtonMarginTop()), dpToPx(appContext, 46), 0);
			}else {
				setMargins(loginButton, dpToPx(appContext, 46), 0, dpToPx(appContext, 46), dpToPx(appContext, getConfig().getLoginButtonMarginBottom()));
			}
		}
		//协议
		int space;
		// The check box sits in a container at least 30dp wide and is pushed right inside it when
		// narrower, so the left margin shrinks by the same amount. For example side margin 42 and
		// width 20 give space 32, plus a 10dp push, which puts the visible box edge at 42dp.
		if (getConfig().getCheckBoxWidth() > 30) {
			space = getConfig().getProtocolSideMargin();
		}else {
			space = getConfig().getProtocolSideMargin() - (30 - getConfig().getCheckBoxWidth());
		}
		// The protocol row uses the opposite test from the others: a top margin of 0 means it is
		// anchored to the bottom.
		if (getConfig().getProtocolMarginTop() == 0) {
			setMargins(protocolLayout, dpToPx(appContext, space),0,dpToPx(appContext, getConfig().getProtocolSideMargin()),dpToPx(appContext, getConfig().getProtocolMarginBottom()));
		}else {
			setMargins(protocolLayout, dpToPx(appContext, space),dpToPx(appContext, getConfig().getProtocolMarginTop()),dpToPx(appContext, getConfig().getProtocolSideMargin()),0);
		}
		
	}
	
	/**
	 * Stores the view and its generated id in fields so adjustLayoutMargins and onClick can reach
	 * them; a hidden slogan is INVISIBLE and still takes up its space.
	 */
	private TextView createSloganView(){
		sloganView = new TextView(this);
		LayoutParams sloganParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sloganParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if (getConfig().getSloganMarginBottom() == 0) {
			sloganParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		}else {
			sloganParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		}
		// Placeholder margins; adjustLayoutMargins replaces them.
		sloganParams.setMargins(dpToPx(appContext, 18), dpToPx(appContext, 300), 0, 0);
		sloganView.setGravity(Gravity.CENTER_VERTICAL);
		sloganView.setTextSize(
				TypedValue.COMPLEX_UNIT_SP, getConfig().getSloganTextSize());
		sloganView.setText(getConfig().getSloganText());
		sloganId = DeviceUtil.generateViewId();
		sloganView.setId(sloganId);
		sloganView.setVisibility(getConfig().isSloganHidden() ? View.INVISIBLE : View.VISIBLE);
		sloganView.setLayoutParams(sloganParams);
		try {
			sloganView.setTextColor(getConfig().getSloganTextColor());
		} catch (Exception e) {
			sloganView.setTextColor(Color.parseColor("#329af3"));
		}
		return sloganView;
	}
	
	/**
	 * Joins prefix, operator title, the optional second and third names, and suffix. For example
	 * prefix "P", title "T", names "A" and "B" and suffix "S" give "PT和A、BS"; buildAgreementSpan
	 * relies on the title directly following the prefix and on the names coming after the title.
	 */
	private String buildAgreementText() {
		String protocolSuffix;
		try {
			protocolSuffix = getConfig().getProtocolSuffix();
		}catch (Exception e) {
			protocolSuffix = getConfig().getProtocolSuffix();
		}
		
		if (!TextUtils.isEmpty(getConfig().getAgreementName2()) && !TextUtils.isEmpty(getConfig().getAgreementName3())) {
			return getConfig().getProtocolPrefix() +
					agreementTitle + "和" + getConfig().getAgreementName2() + "、" + getConfig().getAgreementName3()+protocolSuffix;
		}else if (!TextUtils.isEmpty(getConfig().getAgreementName2())) {
			return getConfig().getProtocolPrefix() +
					agreementTitle + "和" + getConfig().getAgreementName2()+protocolSuffix;
		}else if (!TextUtils.isEmpty(getConfig().getAgreementName3())) {
			return getConfig().getProtocolPrefix() +
					agreementTitle + "和" + getConfig().getAgreementName3()+protocolSuffix;
		}else {
			return getConfig().getProtocolPrefix() +
					agreementTitle+protocolSuffix;
		}
	}
	
	/**
	 * Detaches each host view from the title bar (type 1) or the content, resets its holder, then
	 * clears the manager's registry. A failure on one holder is logged and the loop goes on to the
	 * rest.
	 */
	private void removeDynamicViews() {
		LoginManager manager = LoginManager.getInstance();
		HashMap<String, ViewHolder> viewHolderMap = manager.getViewHolders();
		if(null==viewHolderMap){
			return ;
		}
		Set<String> set = viewHolderMap.keySet();
		Iterator<String> iter = set.iterator();
		while(iter.hasNext()){
			String key = iter.next();
			ViewHolder holder = manager.getViewHolders().get(key);
			try {
				View v = holder.getView();
				//类型1：标题栏
				if (holder.getType() == 1) {
					titleBar.removeView(v);
				}else {
					contentLayout.removeView(v);
				}
				holder.reset();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.info("AspLoginActivity", "控件反注册失败");
			}
		}
		manager.clear();
	}
	
	/**
	 * Reverses disableLoginControls, so every path that ends a login attempt has to call it.
	 */
	private void enableLoginControls() {
		loadingView.hide();
		loginButton.setClickable(true);
        agreeCheckBox.setClickable(true);
	}
	
	/**
	 * Blocks repeat taps on the button and changes to the box while a request is pending.
	 */
	private void disableLoginControls() {
		loadingView.show();
		loginButton.setClickable(false);
        agreeCheckBox.setClickable(false);
	}

	/**
	 * Reads the config from the LoginManager singleton on every call rather than keeping a copy.
	 */
	private LoginConfig getConfig() {
		return LoginManager.getInstance().getConfig();
	}
	
	@Override
	public void onClick(View v) {
		// Only views that use this listener and store their id in a field can match; checkLayout
		// taps flip the box, which also runs its change listener.
		int viewId = v.getId();
		if (viewId == checkLayoutId) {
			if (agreeCheckBox.isChecked()) {
				agreeCheckBox.setChecked(false);
			}else {
				agreeCheckBox.setChecked(true);
			}
		}else if (viewId == backButtonId) {
			// Same report and exit as the hardware back key in onKeyDown.
			LoginManager.getInstance().report(900014, null, operatorType);
			exit();
		}else if (viewId == sloganId) {
			//标语点击回调
			LoginManager.getInstance().report(900017, null, operatorType);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setupContent, which uses appContext throughout.
		appContext = this;
		setupContent();
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses any agreement dialog still open so its window does not outlive the activity.
		if (agreementDialog != null) {
			agreementDialog.dismiss();
		}
		if(secondAgreementDialog != null) {
			secondAgreementDialog.dismiss();
		}
		if(thirdAgreementDialog != null) {
			thirdAgreementDialog.dismiss();
		}
		CallbackManager.getInstance().clearListener();
		// Detaching the host views lets the same View objects be added to a parent again later,
		// since a view can have only one parent.
		removeDynamicViews();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports 900014 and exits; returning true consumes the key so the default back handling
		// does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			//监听物理返回键，点击回调
			LoginManager.getInstance().report(900014, null, operatorType);
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds the container for the masked phone number; its top margin here is a placeholder
	 * replaced by adjustLayoutMargins.
	 */
	private View createPhoneLayout() {
		phoneLayout = new RelativeLayout(this);
		phoneLayout.setId(DeviceUtil.generateViewId());
		LayoutParams phoneLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (getConfig().getPhoneMarginBottom() == 0) {
			phoneLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		}else {
			phoneLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		}
		phoneLayoutParams.setMargins(0, dpToPx(this, 210), 0, 0);
		phoneLayout.setLayoutParams(phoneLayoutParams);
		TextView phoneView = new TextView(this);
		LayoutParams phoneViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		phoneViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		phoneView.setGravity(Gravity.CENTER_VERTICAL);
		
		// Padding is in pixels, not dp: a positive value like 10 gives 20px of left padding and
		// shifts the centred number right, while -10 gives 20px of right padding and shifts it
		// left; 0 adds none.
		int phonePadding = getConfig().getPhonePadding();
		if (phonePadding > 0) {
			phoneView.setPadding(phonePadding * 2, 0, 0, 0);
		}else {
			phoneView.setPadding(0, 0, -phonePadding * 2, 0);
		}
		
		try {
			phoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getConfig().getPhoneTextSize());
		} catch (Exception e) {
			phoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
		// A null or empty phone is shown as empty text.
		if (TextUtils.isEmpty(securePhone)) {
			securePhone = "";
		}
		phoneView.setText(securePhone);
		phoneView.setId(DeviceUtil.generateViewId());
		phoneLayout.addView(phoneView,phoneViewParams);
		try {
			phoneView.setTextColor(getConfig().getPhoneTextColor());
		} catch (Exception e) {
			phoneView.setTextColor(Color.parseColor("#333333"));
		}
		return phoneLayout;
	}
	
	/**
	 * Builds the provider line under the phone; the 270dp top margin is a placeholder replaced by
	 * adjustLayoutMargins.
	 */
	private RelativeLayout createProviderLayout(){
		providerLayout = new RelativeLayout(this);
		LayoutParams providerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (getConfig().getProviderMarginBottom() == 0) {
			providerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		}else {
			providerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);	
		}
		providerLayoutParams.setMargins(0, dpToPx(this, 270), 0, 0);
		providerLayout.setLayoutParams(providerLayoutParams);
		
		TextView providerView = new TextView(this);
		LayoutParams providerViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		providerViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		providerView.setLayoutParams(providerViewParams);
		providerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getConfig().getProviderTextSize());
		providerView.setText(providerName);
		providerLayout.addView(providerView);
		try {
			providerView.setTextColor(getConfig().getProviderTextColor());
		} catch (Exception e) {
			providerView.setTextColor(Color.parseColor("#9a3a404c"));
		}
		return providerLayout;
	}
	
	/**
	 * Sizes and styles the login button and puts the loading indicator inside it.
	 */
	private RelativeLayout createLoginButton() {
		loginButton = new RelativeLayout(this);
		loginButton.setId(DeviceUtil.generateViewId());
		// Width rule: a max width of -1 makes realWidth MATCH_PARENT; otherwise the max width in
		// px is raised to at least half the screen. That value is used only if the screen minus
		// both side paddings is at least half the screen. For example, on a 1080px screen at
		// density 3 with max 300dp (900px): side padding 40dp leaves 840px, so the width is 900px;
		// side padding 100dp leaves 480px, so it stays 540px.
		int width = DeviceUtil.getScreenWidth(this)/2;
		int realWidth;
		if (getConfig().getButtonMaxWidth() == -1) {
			realWidth = -1;
		}else {
			realWidth = dpToPx(appContext, getConfig().getButtonMaxWidth());
			if (realWidth < width) {
				realWidth = width;
			}
		}
		int remainingWidth = DeviceUtil.getScreenWidth(appContext)-dpToPx(appContext, getConfig().getButtonSidePadding() * 2);
		//剩余宽度不足屏幕一半时保持一半屏宽
		if (remainingWidth >= width) {
			width = realWidth;
		}
		// The height never drops below 36dp.
		int height = getConfig().getButtonHeight() < 36? 36:getConfig().getButtonHeight();
		LayoutParams buttonParams = new LayoutParams(width, dpToPx(this, height));
		if (getConfig().getLoginButtonMarginBottom() == 0) {
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		}else {
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		}
		buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loginButton.setLayoutParams(buttonParams);

		TextView buttonView = new TextView(this);
		buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getConfig().getButtonTextSize());
		LayoutParams buttonViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonView.setLayoutParams(buttonViewParams);
		loginButton.addView(buttonView);
		
		// Right-aligned 12dp inside the button and GONE until disableLoginControls shows it.
		loadingView = new LoadingView(this);
		loadingView.setBackgroundResource(ResourceUtil.getDrawableId(this, "umcsdk_load_dot_white"));
        loadingView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.rightMargin = dpToPx(this, 12);
        
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        loadingParams.rightMargin = dpToPx(this, 12);
        loginButton.addView(loadingView,loadingParams);
		buttonView.setText(getConfig().getButtonText());
		
		try {
			buttonView.setTextColor(getConfig().getButtonTextColor());
		} catch (Exception e) {
			buttonView.setTextColor(Color.parseColor("#ffffff"));
		}
		// A failed lookup of the configured background falls back to the built-in button drawable.
		try {
			loginButton.setBackgroundResource(ResourceUtil.getDrawableId(appContext, getConfig().getButtonBackgroundName()));
		} catch (Exception e) {
			e.printStackTrace();
			loginButton.setBackgroundResource(ResourceUtil.getDrawableId(appContext, "umcsdk_login_btn_bg"));
		}
		return loginButton;
	}
	
	/**
	 * The logo is added to mainLayout rather than to the content, so its margins measure from the
	 * top of the root.
	 */
	private ImageView createLogoView(){
		logoView = new ImageView(this);
		// Width and height come from the config in dp.
		LayoutParams logoViewParams = new LayoutParams(dpToPx(this, getConfig().getLogoWidth()),dpToPx(this, getConfig().getLogoHeight()));
		if (getConfig().getLogoMarginBottom() == 0) {
			logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		}else {
			logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		}
		// Placeholder margin; adjustLayoutMargins replaces it.
		logoViewParams.setMargins(0, dpToPx(this, 126), 0, 0);
		logoViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		logoView.setLayoutParams(logoViewParams);
		logoView.setId(DeviceUtil.generateViewId());
		try {
			logoView.setBackgroundResource(ResourceUtil.getDrawableId(this, getConfig().getLogoName()));
		} catch (Exception e) {
			logoView.setBackgroundResource(ResourceUtil.getDrawableId(this, "umcsdk_mobile_logo"));
		}
		// A hidden logo is INVISIBLE and still takes up its space.
		logoView.setVisibility(getConfig().isLogoHidden() ? View.INVISIBLE : View.VISIBLE);
		return logoView;
	}
	
	/**
	 * Builds the bottom row: the agreement check box in its tap container, followed by the
	 * agreement text with clickable links.
	 */
	private LinearLayout createProtocolLayout() {
		LayoutParams protocolLayoutParams;
		protocolLayout = new LinearLayout(this);
		protocolLayout.setOrientation(LinearLayout.HORIZONTAL);
		protocolLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		protocolLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (getConfig().getProtocolMarginTop() == 0) {
			protocolLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		}else {
			protocolLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		}
		// Placeholder margins; adjustLayoutMargins sets the real ones.
		protocolLayoutParams.setMargins(dpToPx(this, 42),0, dpToPx(this, 52), dpToPx(this, 50));
		protocolLayout.setLayoutParams(protocolLayoutParams);
		
		//协议多选框
		LinearLayout.LayoutParams checkLlParams;
		int checkBoxWidth = getConfig().getCheckBoxWidth();
		int checkBoxHeight = getConfig().getCheckBoxHeight();
		// The container is at least 30dp in each direction so the tap area stays usable, while the
		// box itself keeps its configured size. For example a 20dp-wide box gets a 30dp container
		// and a 10dp left margin, which keeps it against the text.
		checkLlParams = new LinearLayout.LayoutParams(dpToPx(this, checkBoxWidth > 30? checkBoxWidth:30),dpToPx(this, checkBoxHeight > 30? checkBoxHeight:30));
		checkLayout = new LinearLayout(this);
		// Taps on the container go to onClick, which toggles the box through checkLayoutId.
		checkLayout.setOnClickListener(this);
		checkLayout.setOrientation(LinearLayout.HORIZONTAL);
		checkLayoutId = DeviceUtil.generateViewId();
		checkLayout.setId(checkLayoutId);
		checkLayout.setLayoutParams(checkLlParams);
		
		agreeCheckBox = new CheckBox(this);
		agreeCheckBox.setChecked(false);
		LinearLayout.LayoutParams agreeCheckBoxParams = new LinearLayout.LayoutParams(dpToPx(this, checkBoxWidth), dpToPx(appContext, checkBoxHeight));
		agreeCheckBoxParams.setMargins(dpToPx(this, checkBoxWidth > 30 ? 0 : (30 - checkBoxWidth)), 0,0,0);
		agreeCheckBox.setLayoutParams(agreeCheckBoxParams);
		checkLayout.addView(agreeCheckBox);
		protocolLayout.addView(checkLayout);
		
		//协议
		@SuppressLint("AppCompatCustomView") TextView protocolsView = new TextView(this){
			@Override
	        protected void onDraw(Canvas canvas) {                 
				//按字体顶部留白上移视图
	            Paint.FontMetricsInt fontMetricsInt = getPaint().getFontMetricsInt();
	            setTop(-(fontMetricsInt.ascent - fontMetricsInt.top));
	            super.onDraw(canvas);
	        }  
		};            	
		protocolsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getConfig().getProtocolTextSize());
		
		LinearLayout.LayoutParams protocolsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		protocolsParams.setMargins(dpToPx(this, 5), 0, 0, dpToPx(this, 5));
		
		protocolsView.setLayoutParams(protocolsParams);
		protocolLayout.addView(protocolsView);
		protocolsView.setTextColor(getConfig().getProtocolTextColor());
		// The first link ends right after the title; for example a 5-char prefix and an 8-char
		// title make it cover indexes 5 to 13.
		int start = getConfig().getProtocolPrefix().length() + agreementTitle.length();
		SpannableString ss = buildAgreementSpan(buildAgreementText(), start, agreementDialog, secondAgreementDialog, thirdAgreementDialog);
		protocolsView.setText(ss);
		protocolsView.setLineSpacing(8, 1);
		// Dropping the font padding works with the onDraw shift to trim the space above the first
		// line.
		protocolsView.setIncludeFontPadding(false);
		if (getConfig().isProtocolCentered()) {
			protocolsView.setGravity(Gravity.CENTER);
		}
		// The transparent highlight hides the tap highlight on links; LinkMovementMethod is needed
		// for ClickableSpan clicks to fire.
		protocolsView.setHighlightColor(Color.TRANSPARENT);
		protocolsView.setMovementMethod(LinkMovementMethod.getInstance());
		
		// An empty drawable replaces the default box, so the background image is the only thing
		// drawn for the check box.
		agreeCheckBox.setButtonDrawable(new ColorDrawable());
		try {
			agreeCheckBox.setBackgroundResource(ResourceUtil.getDrawableId(this, getConfig().getUncheckedImageName()));
		} catch (Exception e) {
			agreeCheckBox.setBackgroundResource(ResourceUtil.getDrawableId(this, "umcsdk_uncheck_image"));
		}
		return protocolLayout;
	}
	
	/**
	 * Attaches each host-registered view to the title bar (type 1) or the content. Each gets a
	 * click handler that first calls the holder's callback with the view's context, then finishes
	 * the screen when the key contains the finish marker. A failing entry is logged and skipped.
	 */
	private void registerDynamicViews() {
		HashMap<String, ViewHolder> viewHolderMap = LoginManager.getInstance().getViewHolders();
		if(null==viewHolderMap){
			return ;
		}
		try {
			Set<String> set = viewHolderMap.keySet();
			Iterator<String> iter = set.iterator();
			while(iter.hasNext()){
				// Final so the click handler can test it.
				final String key = iter.next();
				try {
					final ViewHolder holder = LoginManager.getInstance().getViewHolders().get(key);
					View view = holder.getView();
					int type = holder.getType();
					final ContextCallback callback = holder.getListener();
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//先执行绑定的监听事件
							if(null!=callback){
								callback.onAttach(v.getContext());
							}
							if (key.contains("umcskd_authority_finish")) {
								finish();
							}
						}
					});
					//类型1：标题栏
					if (type == 1) {
						titleBar.addView(view);
					}else {
						contentLayout.addView(view);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.warn("AspLoginActivity", "动态注册失败");
				}
			}

		} catch (Exception e) {
			LogUtil.warn("AspLoginActivity", "动态加载失败");
			e.printStackTrace();
		}
	}
	
	/**
	 * Skips finish when the activity is already finishing, so back-button and key paths can both
	 * call it.
	 */
	public void exit() {
		if(!isFinishing()){
			finish();
		}
	}
	
	/**
	 * Shows the loading indicator first; for operator "2" no request is made here, and nothing in
	 * this class re-enables the controls on that path.
	 */
	public void startLogin() {
		disableLoginControls();
		//电信不在此请求后台
		if(!TextUtils.equals(operatorType, "2")) {
			requestLoginToken(accessCode, appId, appKey);
		}
	}

	/**
	 * An empty access code is reported as 900009 and the controls are restored at once; otherwise
	 * the token request runs and its listener reports the outcome.
	 */
	private void requestLoginToken(String accessCode, String appId, String appKey) {
		if(TextUtils.isEmpty(accessCode)){
			LoginManager.getInstance().report(900009, null, null);
			enableLoginControls();
		}else{
			com.authsdk.token.api.TokenClient.getInstance(appContext).requestToken(appId, appKey, accessCode, new com.authsdk.token.api.TokenListener() {
				@Override
				public void onResult(String result) {
					// A non-empty result is parsed as JSON: resultCode "0" reports code 0, any
					// other code reports 900009, and access_token is read from the nested
					// resultData JSON. For example resultData {"access_token":"x"} with code "0"
					// gives report(0, "x", "3"). A parse failure reports 900009 with any token
					// already read, and an empty result reports 900100.
					if (!TextUtils.isEmpty(result)) {
						int code = 900009;
						String resultCode = String.valueOf(900009);
						String resultMsg = "error";
						String token = null;
						try {
							JSONObject obj = new JSONObject(result);
							resultCode = obj.optString("resultCode");
							resultMsg = obj.optString("resultMsg");
							String resultData = obj.optString("resultData");
							if (!TextUtils.isEmpty(resultData)) {
								token = new JSONObject(resultData).optString("access_token");
							}
							if (TextUtils.equals("0", resultCode)) {
								code = 0;
							}
							LoginManager.getInstance().report(code, token, "3");
							
						} catch (Exception e) {
							LoginManager.getInstance().report(code, token, "3");
						}
						LogUtil.info("AspLoginActivity", "cucc getLoginDirectly ---> result : " + resultCode + " resultMsg " + resultMsg);
					} else {
						LoginManager.getInstance().report(900100, null, "3");
					}
					// Runs for every result, so the loading indicator is hidden and the controls
					// are clickable again.
					enableLoginControls();
				}
			});
		}
	}
	
	/**
	 * 标题栏的内容，包括标题和后退按钮
	 * @param layoutId 标题栏id
	 * @param backbuttonId 标题栏按钮id
	 * @param titleText 标题
	 */
	public RelativeLayout createTitleBar(Context context, int layoutId, int backbuttonId,String titleText) {
		// 自定义控件
		RelativeLayout layout = new RelativeLayout(context);
		// Fixed 49dp height, pinned to the top of the root.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(context, 49));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layout.setLayoutParams(layoutParams);
		layout.setId(layoutId);

		// 自定义控件
		backButton = new ImageButton(context);
		LayoutParams backButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		backButtonParams.setMargins(dpToPx(context, 12), 0, 0, 0);
		backButton.setLayoutParams(backButtonParams);
		// Kept in a field so onClick can recognise back-button taps.
		backButtonId = backbuttonId;
		backButton.setId(backButtonId);
		backButton.setOnClickListener(this);
		backButton.setBackgroundColor(Color.TRANSPARENT);

		// 自定义控件
		TextView titleView = new TextView(context);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleView.setLayoutParams(textParams);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getConfig().getTitleTextSize());

		layout.addView(backButton);
		layout.addView(titleView);
		// Both branches set a ColorDrawable background, which the alpha change in setupContent
		// relies on.
		try {
			layout.setBackgroundColor(getConfig().getTitleBackgroundColor());
		} catch (Exception e) {
			layout.setBackgroundColor(0x00ffffff);
		}
		
		titleView.setText(titleText);
		// Replaces the white colour set earlier with the configured title colour.
		titleView.setTextColor(getConfig().getTitleTextColor());
		try {
			backButton.setImageResource(ResourceUtil.getDrawableId(context, getConfig().getBackButtonImageName()));
		} catch (Exception e) {
			backButton.setImageResource(ResourceUtil.getDrawableId(context, "umcsdk_return_bg"));
		}
		return layout;
	}
	
	/**
	 * The first link covers the text from the end of the prefix up to start. The second and third
	 * names are searched only from start onward, so a match inside the prefix or title is skipped,
	 * and the third is searched after the end of the second. A link is added only for each
	 * non-null dialog.
	 */
	public SpannableString buildAgreementSpan(String completeStr,int start,final AgreementDialog dialog,final AgreementDialog dialog2,final AgreementDialog dialog3) {
        ClickableSpan clickableSpan = new ClickableSpan() {
        	@Override
			public void onClick(View widget) {
				// Shows the dialog only if it is not already open, so a second tap while it is
				// showing does nothing.
				if (null != dialog && !dialog.isShowing()) {
					dialog.show();
					dialog.reset();
				}
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				// 去掉下划线
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
				try {
					ds.setColor(getConfig().getLinkColor());
				} catch (Exception e) {
					ds.setColor(0xfff08200);
				}
			}
		};
		
		ClickableSpan clickableSpan2 = null;
		if (null != dialog2) {
			clickableSpan2 = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (null != dialog2 && !dialog2.isShowing()) {
						dialog2.show();
						dialog2.reset();
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// 去掉下划线
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
					try {
						ds.setColor(getConfig().getLinkColor());
					} catch (Exception e) {
						ds.setColor(0xfff08200);
					}
				}
			};
		}
		ClickableSpan clickableSpan3 = null;
		if(null != dialog3){
			clickableSpan3 = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (null != dialog3 && !dialog3.isShowing()) {
						dialog3.show();
						dialog3.reset();
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// 去掉下划线
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
					try {
						ds.setColor(getConfig().getLinkColor());
					} catch (Exception e) {
						ds.setColor(0xfff08200);
					}
				}
			};
		}
        SpannableString spannableString = new SpannableString(completeStr);        
        // EXCLUSIVE_INCLUSIVE would also stretch the span over text inserted at its end; the
        // string is not changed after this.
        spannableString.setSpan(clickableSpan, getConfig().getProtocolPrefix().length(), start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        LogUtil.info("AspLoginActivity", "0 start " + getConfig().getProtocolPrefix().length() + " end " + start);
		if (dialog2!=null && dialog3!=null) {
			String secondName = getConfig().getAgreementName2();
			int start2 = completeStr.indexOf(secondName,start);
			spannableString.setSpan(clickableSpan2, start2, start2 + secondName.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			LogUtil.info("AspLoginActivity", "1 start " + start2 + " end " + (start2 + secondName.length()));
			String thirdName = getConfig().getAgreementName3();
			int start3 = completeStr.indexOf(thirdName,start2 + secondName.length());
			LogUtil.info("AspLoginActivity", "2 start " + start3 + " end " + (start3 + thirdName.length()));
			spannableString.setSpan(clickableSpan3, start3, start3 + thirdName.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}else if (dialog2!=null) {
			String secondName = getConfig().getAgreementName2();
			int start2 = completeStr.indexOf(secondName,start);
			spannableString.setSpan(clickableSpan2, start2, start2 + secondName.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			LogUtil.info("AspLoginActivity", "3 start " + start2 + " end " + (start2 + secondName.length()));
		}else if (dialog3!=null) {
			String thirdName = getConfig().getAgreementName3();
			int start3 = completeStr.indexOf(thirdName,start);
			spannableString.setSpan(clickableSpan3, start3, start3 + thirdName.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			LogUtil.info("AspLoginActivity", "4 start " + start3 + " end " + (start3 + thirdName.length()));
		}
        return spannableString;
    }
	
	/**
	 * Rounds to the nearest pixel: 46dp at density 2.625 gives 120.75 + 0.5 = 121.25, truncated to
	 * 121. If the density cannot be read, the dp value is returned as pixels, truncated.
	 */
	public static int dpToPx(Context context, float dp) {
		float scale;
		try {
			scale = context.getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			return (int) dp;
		}
		return (int) (dp * scale + 0.5f);
	}
	
	public static void setMargins(View view, int left, int top, int right, int bottom) {
		// Works only for views whose params are RelativeLayout.LayoutParams, as every view passed
		// in from adjustLayoutMargins has; setting the params again makes the new margins take
		// effect.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		view.setLayoutParams(lp);
	}
}
