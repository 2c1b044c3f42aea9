/*
 * Gives every page the shared AppConfig before initView runs, so overrides of initView can read
 * config. initView and onClick are empty hooks for subclasses.
 */
package com.telvolio.webapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.telvolio.webapp.config.AppConfig;

/**
 * 页面基类：创建时取得配置，再由 initView 设置窗口和内容
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    protected AppConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = AppConfig.getInstance(this);
        initView();
    }

    public void initView() {
    }

    /**
     * 透明状态栏
     */
    protected void setTranslucentStatus(boolean on) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sets or clears only the translucent status flag and leaves other window flags as they
        // are. The params take effect only when written back with setAttributes.
        if (on) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
    }
}
