/*
 * Robolectric tests for the SDK's takeover of the carrier login screens: each test launches a
 * carrier activity with its intent extras and checks the look, the agreement link, the login
 * click, the cancel paths and the lifecycle events the app hears. setUp clears any UI config and
 * starts a fresh Backend before every test, and tearDown clears both listeners on their singletons
 * so they do not carry into the next test. Views are found by resource name through the page's own
 * resources.
 */
package org.ox.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.ox.Backend.code;
import static org.ox.Backend.json;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import cn.com.chinatelecom.account.sdk.ui.AuthActivity;
import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.obnolio.loginmobileauth.AspLoginActivity;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ox.Backend;
import org.ox.config.UiConfig;
import org.ox.sdk.util.crypto.AesCrypto;
import org.ox.sdk.widget.ClauseDialog;
import org.ox.view.AuthEventListener;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthLoginPageTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Clears a UiConfig a previous test left on the singleton, so each page starts with the
        // default look.
        LoginManager.getInstance().setConfig(null);
        backend = new Backend(null);
        backend.start();
    }

    @After
    public void tearDown() throws Exception {
        AuthLoginPage.getInstance().setAuthEventListener(null);
        com.obnolio.loginmobileauth.LoginManager.getInstance().setResultListener(null);
        backend.server.shutdown();
    }

    @Test
    public void takesOverThePageWithTheAppsLook() throws Exception {
        // The anonymous UiConfig overrides only the status bar type and the title; everything else
        // keeps UiConfig's own values.
        LoginManager.getInstance().setConfig(new UiConfig() {
            public int getStatusBarType() {
                return 1;
            }

            public String getTitleText() {
                return "欢迎";
            }
        });
        Activity page = open(AspLoginActivity.class, "secure_phone", "186****1234", "operatorType", "3");

        View root = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The background is black with alpha 0x99 of 0xFF, which gives the dialog-style look.
        assertEquals(0x99000000, ((ColorDrawable) root.getBackground()).getColor());   // umcsdk_login_auth_dialog
        assertEquals("186****1234", text(page, "umcsdk_mobile_number"));
        assertEquals("中国联通提供认证服务", text(page, "umcsdk_slogan_tv"));
        assertEquals("欢迎", text(page, "umcsdk_text_title_name"));
        Spanned agreement = (Spanned) ((TextView) view(page, "umcsdk_login_agreement")).getText();
        assertEquals("登录即同意《中国联通认证服务协议》并授权获取本机号码", agreement.toString());
        // The first clickable span has to cover exactly the bracketed agreement title, not the
        // whole sentence.
        ClickableSpan link = agreement.getSpans(0, agreement.length(), ClickableSpan.class)[0];
        assertEquals("《中国联通认证服务协议》", agreement.subSequence(agreement.getSpanStart(link), agreement.getSpanEnd(link)).toString());
    }

    @Test
    public void theClauseLinkOpensTheAgreementAndTicksTheBox() {
        Activity page = open(AuthActivity.class, "secure_phone", "133****0000");
        TextView agreement = view(page, "umcsdk_login_agreement");
        Spanned text = (Spanned) agreement.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ClauseDialog);
        // The WebView is the first child of the dialog's content frame; its shadow reports the URL
        // it was asked to load.
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://e.189.cn/sdk/agreement/detail.do?hidetop=true", shadowOf(web).getLastLoadedUrl());
        assertTrue(((CheckBox) view(page, "umcsdk_service_checkbox")).isChecked());
    }

    @Test
    public void loginWantsTheTickThenVerifiesTheUsersNumber() throws Exception {
        backend.answer(Backend.VERIFY, "{\"code\":\"00000\",\"tel\":\"13800000000\",\"verify_token\":\"vt\"}");
        Activity page = open(LoginAuthActivity.class, "securityphone", "138****0000", "userPhone", "13800000000", "userIMSI", "imsi1");
        View login = view(page, "umcsdk_login_btn_lay");
        // The box is still unticked, so the click is expected to give only the consent toast.
        login.performClick();
        assertEquals("请同意授权", ShadowToast.getTextOfLatestToast());

        ((CheckBox) view(page, "umcsdk_service_checkbox")).setChecked(true);
        login.performClick();
        // The loading view is shown on the ticked click and hidden once the result arrives; result
        // idles the main looper before the GONE check.
        View loading = view(page, "umcsdk_btn_loading_animation");
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The masked number from the securityphone extra is what goes out as secure_phone.
        assertEquals("138****0000", backend.takeEncrypted(Backend.VERIFY).getString("secure_phone"));
        assertEquals("vt", json(backend.result()).getString("verify_token"));
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void carrierPagesGetTheirOwnLoginClick() {
        // The pages of two other carriers get a click handler of their own, and each is expected
        // to finish itself after a ticked click.
        Activity cmcc = open(LoginAuthActivity.class, "securityphone", "138****0000");
        tickAndLogIn(cmcc);
        assertTrue(cmcc.isFinishing());

        Activity ctcc = open(AuthActivity.class, "secure_phone", "133****0000");
        assertEquals("133****0000", text(ctcc, "umcsdk_mobile_number"));
        tickAndLogIn(ctcc);
        assertTrue(ctcc.isFinishing());
    }

    @Test
    public void unicomLogsInThroughTheSupplierOrTheCuccSdk() throws Exception {
        List<String> reports = new ArrayList<>();
        // The carrier SDK's listener records code, operator and whether a token came back, so one
        // string describes each report.
        com.obnolio.loginmobileauth.LoginManager.getInstance().setResultListener((code, token, operator) -> reports.add(code + " " + operator + " " + !token.isEmpty()));
        // With appId and appKey in the extras the login goes to the carrier SDK's listener, giving
        // a single report with code 0, operator 3 and a token.
        tickAndLogIn(open(AspLoginActivity.class, "operatorType", "3", "accessCode", "ac1", "appId", "wo1", "appKey", "wokey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0 3 true"), reports);

        // The one-key config now carries an id and secret but no key, and start reruns init with
        // it; the next two logins go to the backend instead of the carrier listener.
        backend.answer(Backend.ONE_KEY_CONFIG, "{\"code\":\"00000\",\"result\":\""
                + AesCrypto.encrypt("{\"supplier_app_id\":\"wo1\",\"supplier_app_secret\":\"wosecret\"}") + "\"}");
        backend.start();
        backend.answer(Backend.TOKEN, "{\"code\":\"00000\",\"access_token\":\"at\"}");
        // action_type get_onekey_login_token selects the access-token call with the access code as
        // dev_token; without it the phone lookup is used, as the next case shows.
        tickAndLogIn(open(AspLoginActivity.class, "operatorType", "3", "accessCode", "ac2", "action_type", "get_onekey_login_token"));
        assertEquals("ac2", backend.takeEncrypted(Backend.TOKEN).getString("dev_token"));
        assertEquals("at", json(backend.result()).getString("access_token"));

        backend.answer(Backend.TEL, "{\"code\":\"00000\",\"tel\":\"18600000000\"}");
        tickAndLogIn(open(AspLoginActivity.class, "operatorType", "3", "accessCode", "ac3"));
        assertEquals("ac3", backend.takeEncrypted(Backend.TEL).getString("dev_token"));
        assertEquals("18600000000", json(backend.result()).getString("tel"));
        // Still one report, so neither backend path calls the carrier SDK listener.
        assertEquals(1, reports.size());
    }

    @Test
    public void backKeyAndReturnButtonCancel() throws Exception {
        Activity page = open(AspLoginActivity.class, "operatorType", "3");
        // Down then up, as a real back press delivers both, sent through the window callback so
        // the activity's own key handling sees them.
        page.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("45009", code(backend.result()));
        assertTrue(page.isFinishing());

        page = open(AuthActivity.class, "secure_phone", "133****0000");
        // The title's return button gives the same cancel code 45009 as the back key and also
        // finishes the page.
        view(page, "umcsdk_btn_title_return").performClick();
        assertEquals("45009", code(backend.result()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theAppHearsThePage() {
        List<String> events = new ArrayList<>();
        // A dynamic proxy records the name of every listener method called, so the full callback
        // order can be compared as one list; the ternary only makes the handler return null.
        AuthLoginPage.getInstance().setAuthEventListener((AuthEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AuthEventListener.class}, (proxy, method, args) -> events.add(method.getName()) ? null : null));
        ActivityController<LoginAuthActivity> page = Robolectric.buildActivity(LoginAuthActivity.class,
                new Intent().putExtra("securityphone", "138****0000")).setup();
        tickAndLogIn(page.get());
        page.pause().stop().destroy();
        // onViewCreated is expected between onStart and onResume, and onLoginClick before onPause.
        assertEquals(List.of("onCreate", "onStart", "onViewCreated", "onResume", "onLoginClick", "onPause", "onStop", "onDestroy"), events);
    }

    private static Activity open(Class<? extends Activity> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come as key, value pairs; an odd count throws on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Ticks the agreement box first so the click is not stopped by the consent toast.
     */
    private static void tickAndLogIn(Activity page) {
        ((CheckBox) view(page, "umcsdk_service_checkbox")).setChecked(true);
        view(page, "umcsdk_login_btn_lay").performClick();
    }

    private static <V extends View> V view(Activity page, String id) {
        // Ids are resolved by name at run time from the page's own package.
        return page.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName()));
    }

    private static String text(Activity page, String id) {
        return ((TextView) view(page, id)).getText().toString();
    }
}
