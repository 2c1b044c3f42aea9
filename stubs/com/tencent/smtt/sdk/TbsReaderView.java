/*
 * Stand-in for Tencent X5's com.tencent.smtt.sdk.TbsReaderView (the TBS document reader, not served): it
 * accepts the office, pdf and txt types and shows the path of the file it is asked to open until it is stopped.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

public class TbsReaderView extends FrameLayout {

    private static final String[] TYPES = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt"};

    /**
     * The callback is ignored here, unlike the TBS reader, which reports its actions through it.
     */
    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    public boolean preOpen(String fileExt, boolean download) {
        return fileExt != null && Arrays.asList(TYPES).contains(fileExt.toLowerCase());
    }

    public void openFile(Bundle bundle) {
        TextView text = new TextView(getContext());
        text.setText(bundle.getString("filePath"));
        removeAllViews();
        addView(text);
    }

    public void onStop() {
        removeAllViews();
    }

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }
}
