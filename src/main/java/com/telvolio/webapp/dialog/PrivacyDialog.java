/*
 * Shows a full-window privacy statement that cannot be closed by touching outside it or with any
 * key. Every text is optional: an empty argument leaves the layout's default. The two clause links
 * appear only when both their text and their label are non-empty. If no confirm listener is
 * supplied, confirming stores "isAllow" as "1" in preferences and closes the dialog. Otherwise the
 * dialog closes only through the supplied listeners.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.webshell.app.R;
import com.telvolio.webapp.utils.PrefUtil;

public class PrivacyDialog extends Dialog {

    public PrivacyDialog(final Context context, String title, String content, String clause1Text, String clause2Text,
                         String clause1Label, String clause2Label, String cancelText,
                         String confirmText, View.OnClickListener clause1OnClickListener,
                         View.OnClickListener clause2OnClickListener,
                         View.OnClickListener cancelOnClickListener, View.OnClickListener confirmOnClickListener) {
        super(context);

        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_statement, null);
        Window dialogWindow = getWindow();
        // Set before setContentView so the window fills the screen as the content is attached.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(mView);

        TextView tvTitle = (TextView) mView.findViewById(R.id.txt_title);
        TextView tvContent = (TextView) mView.findViewById(R.id.txt_content);
        TextView txtClause1 = (TextView) mView.findViewById(R.id.txt_clause1);
        TextView txtClause2 = (TextView) mView.findViewById(R.id.txt_clause2);
        TextView tvCancel = (TextView) mView.findViewById(R.id.tv_left);
        TextView tvConfirm = (TextView) mView.findViewById(R.id.tv_right);
        LinearLayout linear_clause = (LinearLayout) mView.findViewById(R.id.linear_clause);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
            // Scrolling is enabled only when content is set, so long statements can be read inside
            // the fixed text area.
            tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        // When both clause texts are empty the whole clause row is hidden, whatever the labels
        // are.
        if (TextUtils.isEmpty(clause1Text) && TextUtils.isEmpty(clause2Text)) {
            linear_clause.setVisibility(View.GONE);
        } else {
            // The label acts only as a second condition for showing the clause; its text is never
            // displayed.
            if (!TextUtils.isEmpty(clause1Text) && !TextUtils.isEmpty(clause1Label)) {
                txtClause1.setText(clause1Text);
                if (clause1OnClickListener != null) {
                    txtClause1.setOnClickListener(clause1OnClickListener);
                }
            } else {
                txtClause1.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(clause2Text) && !TextUtils.isEmpty(clause2Label)) {
                txtClause2.setText(clause2Text);
                if (clause2OnClickListener != null) {
                    txtClause2.setOnClickListener(clause2OnClickListener);
                }
            } else {
                txtClause2.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }

        if (!TextUtils.isEmpty(confirmText)) {
            tvConfirm.setText(confirmText);
        }

        // Without a cancel listener the cancel button has no handler and does not close the
        // dialog.
        if (cancelOnClickListener != null) {
            tvCancel.setOnClickListener(cancelOnClickListener);
        }

        if (confirmOnClickListener != null) {
            tvConfirm.setOnClickListener(confirmOnClickListener);
        } else {
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the user's acceptance under "isAllow" before closing, so other code
                    // can read it through PrefUtil.
                    PrefUtil.put(context, "isAllow", "1");
                    dismiss();
                }
            });
        }

        setCanceledOnTouchOutside(false);

        // consume every key so the dialog cannot be dismissed with the keyboard
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes every key, including Back, so pressing it does not close
                // the dialog.
                return true;
            }
        });
    }

}
