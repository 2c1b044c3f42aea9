package cn.com.chinatelecom.account.sdk.ui;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the China Telecom (CTCC) account SDK's click handler of its auth page. A click on the login
 * button (umcsdk_login_btn_lay) ends the page with RESULT_OK, where the real SDK fetches the token and hands it
 * to the app's own listener.
 */
public class AuthClickListener implements View.OnClickListener {

    private final Activity page;

    AuthClickListener(Activity page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == page.getResources().getIdentifier("umcsdk_login_btn_lay", "id", page.getPackageName())) {
            page.setResult(Activity.RESULT_OK);
            page.finish();
        }
    }
}
