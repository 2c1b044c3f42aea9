/*
 * Drives AspLoginActivity under Robolectric with three helpers: start builds the page from intent
 * extras, text finds a TextView by the start of its text, and find walks the view tree.
 * LoginManager is one shared instance, so setUp clears its config and installs a listener before
 * each test. That listener records each result as "code token operatorType" in reports, and each
 * test compares reports with the codes the page should send. The tests cover texts built from the
 * config, the agreement tick, the error, back and slogan codes, and the agreement dialog.
 */
package com.obnolio.loginmobileauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import com.obnolio.loginmobileauth.View.AgreementDialog;
import com.obnolio.loginmobileauth.View.LoginConfig;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AspLoginActivityTest {

    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears the config so a LoginConfig set by an earlier test does not carry over through
        // the shared instance.
        LoginManager.getInstance().setConfig(null);
        // One string per result; a null token or operator type is written as "null".
        LoginManager.getInstance().setResultListener((code, token, operatorType) -> reports.add(code + " " + token + " " + operatorType));
    }

    @Test
    public void buildsThePageFromTheConfig() {
        LoginManager.getInstance().setConfig(new LoginConfig.Builder().setDarkStatusBar(true).build());
        AspLoginActivity page = start("code1", "key1");

        List<String> texts = new ArrayList<>();
        for (TextView view : find(page.getWindow().getDecorView(), TextView.class)) {
            texts.add(view.getText().toString());
        }
        // The masked number comes from the intent. Passing the found texts as the message shows
        // all of them when the check fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("186****1234", "中国联通提供认证服务", "切换账号", "本机号码一键登录",
                "登录即同意中国联通认证服务协议并使用本机号码登录")));
        Spanned agreement = (Spanned) text(page, "登录即同意").getText();
        // The first clickable span must cover exactly the agreement's name within the sentence.
        ClickableSpan link = agreement.getSpans(0, agreement.length(), ClickableSpan.class)[0];
        assertEquals("中国联通认证服务协议", agreement.subSequence(agreement.getSpanStart(link), agreement.getSpanEnd(link)).toString());
        // setDarkStatusBar(true) must set exactly the light-status-bar flag, which draws dark
        // icons.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, page.getWindow().getDecorView().getSystemUiVisibility());
        assertTrue(reports.isEmpty());
    }

    @Test
    public void logsInOnlyWithTheAgreementTicked() {
        AspLoginActivity page = start("code1", "key1");
        // The click goes to the label's parent, because the label sits inside the clickable
        // button.
        View loginButton = (View) text(page, "本机号码一键登录").getParent();

        // With the box unticked, a click only shows this toast and reports nothing.
        loginButton.performClick();
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast());
        ((View) find(page.getWindow().getDecorView(), CheckBox.class).get(0).getParent()).performClick();
        // The box was ticked by clicking its parent, so this second click logs in.
        loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reports.size());
        // Success is code 0, a 36-character token of hex digits and dashes, and operator type 3
        // from the intent.
        assertTrue(reports.get(0), reports.get(0).matches("0 [0-9a-f-]{36} 3"));
    }

    @Test
    public void aMissingAccessCodeOrARefusedTokenReports900009() {
        // One page has an empty access code and the other an empty app key; each must report
        // 900009.
        for (AspLoginActivity page : List.of(start("", "key1"), start("code1", ""))) {
            ((View) find(page.getWindow().getDecorView(), CheckBox.class).get(0).getParent()).performClick();
            View loginButton = (View) text(page, "本机号码一键登录").getParent();
            loginButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After a failure the login button must be clickable again.
            assertTrue(loginButton.isClickable());   // the page can be used again
        }
        // The empty access code gives a null operator type, while the empty app key still reports
        // 3.
        assertEquals(List.of("900009 null null", "900009 null 3"), reports);
    }

    @Test
    public void backReports900014AndFinishesAndTheSloganReports900017() {
        AspLoginActivity page = start("code1", "key1");
        // The slogan text reports 900017 and leaves the page open; the first image button then
        // reports 900014 and finishes it.
        text(page, "切换账号").performClick();
        find(page.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
        assertTrue(page.isFinishing());
        AspLoginActivity other = start("code1", "key1");
        // The back key must be consumed (true) and report the same 900014 as the button.
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(other.isFinishing());
        assertEquals(List.of("900017 null 3", "900014 null 3", "900014 null 3"), reports);
    }

    @Test
    public void anAgreementNameOpensItsPage() {
        TextView agreement = text(start("code1", "key1"), "登录即同意");
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class).get(0);
        // The dialog's only WebView must have loaded the agreement's page.
        assertEquals("https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true",
                shadowOf(page).getLastLoadedUrl());
    }

    private AspLoginActivity start(String accessCode, String appKey) {
        // Every page gets the same masked number, operator type 3 and app id; only the access code
        // and app key differ between tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AspLoginActivity.class)
                .putExtra("secure_phone", "186****1234").putExtra("accessCode", accessCode)
                .putExtra("operatorType", "3").putExtra("appId", "app1").putExtra("appKey", appKey);
        // setup() runs the lifecycle through resume, so the page is showing before the test
        // touches it.
        return Robolectric.buildActivity(AspLoginActivity.class, intent).setup().get();
    }

    private static TextView text(AspLoginActivity page, String start) {
        for (TextView view : find(page.getWindow().getDecorView(), TextView.class)) {
            // Returns the first match in find's depth-first order.
            if (view.getText().toString().startsWith(start)) {
                return view;
            }
        }
        throw new AssertionError("no text " + start);
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Pre-order walk: a group is checked before its children, and children are visited in
        // index order.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
