/*
 * Shows a light panel dialog with a fixed status text and an animated GIF, which can be closed by
 * touching outside it. The animation is named by AppConfig's clearLoadAnimation and turned into a
 * resource id by ResourceUtil before Glide loads it.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.webshell.app.R;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.ResourceUtil;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Light_Panel);
        View mView = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
        ImageView loadingImage = (ImageView) mView.findViewById(R.id.ivLoading);
        TextView tvText = (TextView) mView.findViewById(R.id.load_text);
        tvText.setText("正在清理，请稍后...");
        String animation = AppConfig.getInstance(context).clearLoadAnimation;
        // asGif makes Glide decode the resource as an animated GIF rather than a still image.
        Glide.with(context).asGif().load(ResourceUtil.getResourceId(context, animation)).into(loadingImage);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(mView);
    }

    @Override
    public void dismiss() {
        // Calling dismiss when the dialog is not showing does nothing, so callers may dismiss it
        // more than once.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
