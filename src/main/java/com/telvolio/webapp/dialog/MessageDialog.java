/*
 * Builds one alert layout that can be shown in three modes: a plain message with two buttons, an
 * update notice with scrolling content, and a forced update that offers only one button. The
 * constructor inflates the views and wires the click listeners once. The show methods then change
 * the texts and panel visibility before displaying the dialog. Whenever the dialog appears, onShow
 * resizes the window to five sixths of the screen width with a height that wraps its content. The
 * context must be an Activity for showMessage and showUpdate, which cast it to check whether it is
 * finishing.
 */
package com.telvolio.webapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.webshell.app.R;
import com.telvolio.webapp.utils.MessageUtils;

public class MessageDialog extends Dialog implements DialogInterface.OnShowListener {

    private Context context;
    private TextView titleView;
    private TextView leftButton, rightButton;
    private View.OnClickListener leftListener, rightListener;
    /**
     * These texts persist between show calls, so a later call that passes an empty value reuses
     * what an earlier call set.
     */
    private String titleText = "";
    private String leftText = "取消";
    private String rightText = "确定";
    private LinearLayout extraLayout;
    private TextView contentView, forceUpdateButton;
    private RelativeLayout normalPanel;

    public MessageDialog(Context context, String title, String left, String right, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context, R.style.mystyle);
        this.context = context;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
        titleText = title;
        // A null or empty button text keeps the default label.
        if (!TextUtils.isEmpty(left)) {
            leftText = left;
        }
        if (!TextUtils.isEmpty(right)) {
            rightText = right;
        }
        initViews();
        // Registered after initViews so that every showing, in any mode, passes through
        // resizeWindow.
        setOnShowListener(this);
    }

    public MessageDialog(Context context, String title, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        this(context, title, null, null, leftListener, rightListener);
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
        titleView = (TextView) view.findViewById(cn.jzvd.R.id.text);
        titleView.setText(titleText);
        leftButton = (TextView) view.findViewById(R.id.tv_left);
        leftButton.setText(leftText);
        rightButton = (TextView) view.findViewById(R.id.tv_right);
        rightButton.setText(rightText);
        // MATCH_PARENT applies only until onCreate and onShow replace the width and height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view);

        // Without a left listener the left button still closes the dialog; without a right
        // listener the right button has no handler.
        if (leftListener == null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            leftButton.setOnClickListener(leftListener);
        }
        if (rightListener != null) {
            rightButton.setOnClickListener(rightListener);
        }

        // The update panels start in the layout's own visibility state; only showUpdate and
        // showForceUpdate make them visible.
        extraLayout = (LinearLayout) view.findViewById(R.id.layout2);
        contentView = (TextView) view.findViewById(R.id.tvContent);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        normalPanel = (RelativeLayout) view.findViewById(R.id.rlNormalPanle);
        forceUpdateButton = (TextView) view.findViewById(R.id.btnForceUpdate);
        // The forced-update button reuses the right listener, so one handler serves both update
        // paths.
        if (rightListener != null) {
            forceUpdateButton.setOnClickListener(rightListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int screenWidth = MessageUtils.getScreenWidth(getContext());
        int screenHeight = MessageUtils.getScreenHeight(getContext());
        // Division comes first: a width of 1080 gives 1080 / 6 = 180, times 5 = 900 pixels.
        params.width = screenWidth / 6 * 5;
        params.height = screenHeight / 5 * 3;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public void showMessage(String title, String left, String right) {
        // An empty title or right text gets this mode's defaults; an empty left text keeps
        // whatever was set last.
        if (!TextUtils.isEmpty(title)) {
            titleText = title;
        } else {
            titleText = "数据加载失败";
        }
        if (!TextUtils.isEmpty(left)) {
            leftText = left;
        }
        if (!TextUtils.isEmpty(right)) {
            rightText = right;
        } else {
            rightText = "重新加载";
        }
        titleView.setText(titleText);
        // Looked up from the dialog's content view, which initViews set in the constructor.
        TextView vtitle = (TextView) findViewById(R.id.tvTitle);
        vtitle.setText(titleText);
        rightButton.setText(rightText);
        leftButton.setText(leftText);
        // Skips showing when the Activity is finishing, since a window cannot be attached to it
        // then.
        if (!((Activity) context).isFinishing()) {
            super.show();
        }
    }

    public void showUpdate(String title, String left, String right, String content) {
        if (!TextUtils.isEmpty(title)) {
            titleText = title;
        } else {
            titleText = "发现最新版本";
        }
        if (!TextUtils.isEmpty(left)) {
            leftText = left;
        } else {
            leftText = "稍后再说";
        }
        if (!TextUtils.isEmpty(right)) {
            rightText = right;
        } else {
            rightText = "马上更新";
        }
        // Hides the plain title, so only tvTitle and the scrolling content carry the notice.
        titleView.setVisibility(View.GONE);
        TextView vtitle = (TextView) findViewById(R.id.tvTitle);
        vtitle.setText(titleText);
        rightButton.setText(rightText);
        leftButton.setText(leftText);
        contentView.setText(content);
        extraLayout.setVisibility(View.VISIBLE);
        if (!((Activity) context).isFinishing()) {
            super.show();
        }
    }

    public void showForceUpdate(String content) {
        titleView.setVisibility(View.GONE);
        // Hides the normal button panel, leaving forceUpdateButton as the only action.
        normalPanel.setVisibility(View.GONE);
        extraLayout.setVisibility(View.VISIBLE);
        forceUpdateButton.setVisibility(View.VISIBLE);
        contentView.setText(content);
        // Unlike the other modes, this one shows without checking whether the Activity is
        // finishing.
        super.show();
    }

    /**
     * Same sizing as onCreate; repeating it at each showing applies it after the content view and
     * theme are set.
     */
    public void resizeWindow() {
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        int screenWidth = MessageUtils.getScreenWidth(getContext());
        int screenHeight = MessageUtils.getScreenHeight(getContext());
        params.width = screenWidth / 6 * 5;
        params.height = screenHeight / 5 * 3;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        resizeWindow();
    }
}
