package cn.com.chinatelecom.account.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the China Telecom (CTCC) account SDK's auth page. It shows the masked number it is started with
 * (extra "secure_phone") in the TextView umcsdk_mobile_number; its login clicks go to the handler in field "e".
 */
public class AuthActivity extends Activity {

    private AuthClickListener e;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e = new AuthClickListener(this);
        TextView number = new TextView(this);
        number.setId(getResources().getIdentifier("umcsdk_mobile_number", "id", getPackageName()));
        number.setText(getIntent().getStringExtra("secure_phone"));
        setContentView(number);
    }
}
