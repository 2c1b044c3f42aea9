/*
 * Offers three upload sources (album, video and camera) in a fully expanded bottom sheet and
 * reports the tapped row to an UploadListener. showFromFragment is the entry point: it takes the
 * fragment as both the upload and cancel listener, builds the content from the fragment's context
 * and shows the sheet. The window fills the screen width and, when the computed height is nonzero,
 * the screen height minus the status bar. A row tap passes its position to the listener and then
 * closes the sheet.
 */
package com.telvolio.webapp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.webshell.app.R;
import com.telvolio.webapp.utils.MessageUtils;

public class UploadDialog extends BottomSheetDialog {
    private UploadListener listener;
    /**
     * Context from the constructor; the adapter loads row icons from it, while the content view is
     * inflated with the fragment's context.
     */
    private Context context;

    public UploadDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: a screen height of 1920 and a status bar of 72 give 1848; exactly 0 falls back
        // to MATCH_PARENT.
        int dialogHeight = MessageUtils.getScreenHeight(context) - com.flyco.systembar.SystemBarHelper.getStatusBarHeight(getContext());
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dialogHeight);
        // Removes the decor view's default padding so the sheet reaches the window edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void showFromFragment(Fragment fragment) {
        // Fails fast when the fragment lacks either interface, before any listener or view is set.
        if (!(fragment instanceof UploadListener) || !(fragment instanceof OnCancelListener)) {
            throw new IllegalArgumentException("Fragment must implements UploadDialogListener and OnCancelListener");
        }
        setOnCancelListener((OnCancelListener) fragment);
        setListener((UploadListener) fragment);

        // The view is built on each call, so calling this again replaces the content and installs
        // a new adapter.
        this.initView(fragment.getContext());
        show();
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.upload_dialog, null);
        setContentView(contentView);
        setTitle("请选择上传方式");
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.dialog_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new UploadAdapter());
        // Expanding on show keeps the sheet from opening at its collapsed peek height.
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // design_bottom_sheet is the container that BottomSheetDialog wraps the content
                // in; the behavior is attached to it.
                FrameLayout sheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    class UploadAdapter extends RecyclerView.Adapter<UploadItemHolder> {
        @Override
        public UploadItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_item, parent, false);
            return new UploadItemHolder(view);
        }

        @Override
        public void onBindViewHolder(UploadItemHolder holder, final int position) {
            // Positions are fixed: 0 is the album, 1 is video, and any other position is the
            // camera. These are the numbers onUploadClick receives.
            if (position == 0) {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.albm));
                holder.label.setText("图册");
            } else if (position == 1) {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.video));
                holder.label.setText("视频");
            } else {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.camera));
                holder.label.setText("相机");
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a tap does nothing and the sheet stays open.
                    if (listener != null) {
                        listener.onUploadClick(position);
                        UploadDialog.this.dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Fixed at three rows to match the three cases in onBindViewHolder.
            return 3;
        }
    }

    class UploadItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public UploadItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(cn.jzvd.R.id.icon);
            label = (TextView) itemView.findViewById(R.id.operator);
        }
    }

    public interface UploadListener {
        void onUploadClick(int position);
    }
}
