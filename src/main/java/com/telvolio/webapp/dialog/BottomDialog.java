/*
 * Shows a bottom sheet that fills the screen width and, when the computed height is nonzero, the
 * screen height minus the status bar, pinned to the bottom edge.
 */
package com.telvolio.webapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.view.ViewGroup;

import com.telvolio.webapp.utils.MessageUtils;

public class BottomDialog extends BottomSheetDialog {
    private Context context;

    public BottomDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: a screen height of 1920 and a status bar of 72 give a dialog height of 1848; a
        // result of exactly 0 falls back to MATCH_PARENT.
        int dialogHeight = MessageUtils.getScreenHeight(context) - com.flyco.systembar.SystemBarHelper.getStatusBarHeight(getContext());
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dialogHeight);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
