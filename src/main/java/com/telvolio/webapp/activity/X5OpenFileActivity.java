/*
 * Shows a local file inside a TbsReaderView embedded in the activity. initView styles the window
 * and a top bar from config, then reads the file path from the "file" intent extra and makes sure
 * the temporary folder exists. It then asks the reader whether the file's extension can be
 * previewed, and either opens the file or shows a failure toast and finishes. The back button
 * closes the screen, and onDestroy stops the reader.
 */
package com.telvolio.webapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flyco.systembar.SystemBarHelper;
import com.kgortp.kfqortx.R;
import com.telvolio.webapp.utils.MessageUtils;
import com.telvolio.webapp.utils.ResourceUtil;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * 使用X5内核打开文件
 */
public class X5OpenFileActivity extends BaseActivity implements TbsReaderView.ReaderCallback {
    // x5内嵌的浏览文件控件
    private TbsReaderView tbsReaderView;
    // 手动设置的缓存文件夹
    private String tempDir = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";

    // 承载文件浏览控件的容器
    private RelativeLayout tbsContainer;
    // 最上面的空栏
    private RelativeLayout navLayout;
    // 返回按钮
    private ImageView backButton;

    /**
     * Reader callback events are ignored.
     */
    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {

    }

    @Override
    public void initView() {
        super.initView();
        // A numeric processedNavBarAlpha selects full-screen mode, and the same check repeats
        // below to choose the layout and set the bar alpha. requestWindowFeature must run before
        // setContentView, which is why the window is set up first.
        if(MessageUtils.isNumeric(config.processedNavBarAlpha)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Otherwise content is drawn behind the status bar, which is tinted directly on
            // Lollipop and later, or made translucent and tinted through SystemBarHelper on
            // KitKat. Older versions get no tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // 设置状态栏颜色
                getWindow().setStatusBarColor(config.statusBarColorValue);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
                SystemBarHelper.tintStatusBar(this, config.statusBarColorValue);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A statusBarTextColor of 1 asks for dark status bar icons.
                if(config.statusBarTextColor == 1) {
                    MessageUtils.setDarkStatusBar(getWindow(), true);
                }
            }
        }
        if(MessageUtils.isNumeric(config.processedNavBarAlpha)) {
            setContentView(R.layout.activity_x5_open_file_full);
        } else {
            setContentView(R.layout.activity_x5_open_file);
        }

        navLayout  = (RelativeLayout) findViewById(R.id.navLayout);
        // navBackgroundType 0 uses a plain color, and any other value loads the drawable named by
        // navBackgroundImage. With the nav bar off, the bar takes the status bar color.
        if(config.isNav) {
            if(config.navBackgroundType == 0) {
                navLayout.setBackgroundColor(config.navColorInt);
            } else {
                navLayout.setBackgroundResource(ResourceUtil.getDrawableId(this, config.navBackgroundImage));
            }
        } else {
            navLayout.setBackgroundColor(config.statusBarColorValue);
        }
        if(MessageUtils.isNumeric(config.processedNavBarAlpha)) {
            // Drawable alpha uses the 0 to 255 scale, so "128" gives a roughly half-transparent
            // bar.
            navLayout.getBackground().setAlpha(Integer.parseInt(config.processedNavBarAlpha));
        }

        backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setImageResource(ResourceUtil.getDrawableId(this, config.navBackIcon));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        // The reader is created before the path check, so onDestroy can call onStop on it even
        // when the activity finishes early.
        tbsReaderView = new TbsReaderView(this, this);
        tbsContainer = (RelativeLayout)findViewById(R.id.tbsView);
        tbsContainer.addView(tbsReaderView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        String filePath = getIntent().getStringExtra("file");
        if(TextUtils.isEmpty(filePath)) {
            MessageUtils.showToast(this, "打开文件失败");
            finish();
            return;
        }
        File file = new File(filePath);
        // The folder is created with mkdir, which makes only the last level, before its path is
        // passed to the reader as tempPath.
        File tempFile = new File(tempDir);
        if(!tempFile.exists()) {
            tempFile.mkdir();
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", file.getPath());
        bundle.putString("tempPath", tempDir);
        // 用来检测是否支持 X5 浏览
        boolean ret = tbsReaderView.preOpen(MessageUtils.getFileExtension(file.getName()), false);
        // preOpen is given the file extension and false; when it returns false, the file is not
        // opened and the screen closes with a toast.
        if(ret) {
            // 如果支持就直接使用 X5 浏览
            tbsReaderView.openFile(bundle);
        } else {
            MessageUtils.showToast(this, "打开文件失败");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tbsReaderView.onStop();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and other clicks do nothing.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
