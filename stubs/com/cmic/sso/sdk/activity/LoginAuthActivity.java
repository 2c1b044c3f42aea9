package com.cmic.sso.sdk.activity;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the China Mobile (CMCC) one-key login SDK's auth page. It is started with the masked number in the
 * extra "securityphone". Its login button (view id 17476) ends the page with RESULT_OK, where the real SDK
 * fetches the token and hands it to the app's own listener.
 */
public class LoginAuthActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (v.getId() == 17476) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
