/*
 * Builds the app's dialogs on a plain Activity and checks the texts and visibility of their views
 * and what their buttons do. It also checks what the dialogs leave behind: click callbacks
 * collected in clicks, a stored preference, window layout, a chosen folder or file, and an
 * activity started for a chosen browser. Robolectric's file system and package manager are seeded
 * wherever a dialog reads them.
 */
package com.telvolio.webapp.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.telvolio.webapp.R;
import com.telvolio.webapp.adapter.BaseListAdapter;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.MessageUtils;
import com.telvolio.webapp.utils.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects, in order, what the dialogs' callbacks report across each test's steps.
     */
    private final List<String> clicks = new ArrayList<>();

    /** The texts of the dialog's views, joined by spaces. */
    private static String text(Dialog dialog, int... ids) {
        // Each text gets a leading space that substring(1) drops, so ids whose texts are a and b
        // give "a b". With no ids, substring(1) on an empty string throws.
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(' ').append(((TextView) dialog.findViewById(id)).getText());
        }
        return text.substring(1);
    }

    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void messageDialogShowsAMessageAReloadAnUpdateAndAForcedUpdate() {
        // The right button reports to the listener; the left one shows a default label and
        // dismisses the dialog.
        MessageDialog alert = new MessageDialog(activity, "请先登录", null, "去登录", null, v -> clicks.add("login"));
        alert.show();
        assertEquals("请先登录 取消", text(alert, R.id.text, R.id.tv_left));
        alert.findViewById(R.id.tv_right).performClick();
        alert.findViewById(R.id.tv_left).performClick();
        assertFalse(alert.isShowing());

        // Null arguments fall back to a default title and a default reload label.
        alert.showMessage(null, null, null);
        assertEquals("数据加载失败 重新加载", text(alert, R.id.tvTitle, R.id.tv_right));

        MessageDialog update = new MessageDialog(activity, "", null, null);
        // In the update layout the plain text view is hidden, while the title, the content and
        // both buttons are filled.
        update.showUpdate(null, null, null, "1.1：修复问题");
        assertEquals("发现最新版本 1.1：修复问题 稍后再说 马上更新", text(update, R.id.tvTitle, R.id.tvContent, R.id.tv_left, R.id.tv_right));
        assertEquals(View.GONE, visibility(update, R.id.text));

        MessageDialog force = new MessageDialog(activity, "", null, v -> clicks.add("force"));
        // A forced update swaps the normal panel for a second layout, whose single button reports
        // to the listener.
        force.showForceUpdate("2.0");
        assertEquals(View.GONE, visibility(force, R.id.rlNormalPanle));
        assertEquals(View.VISIBLE, visibility(force, R.id.layout2));
        force.findViewById(R.id.btnForceUpdate).performClick();
        assertEquals("[login, force]", clicks.toString());
    }

    @Test
    public void privacyDialogShowsItsClausesConfirmsByDefaultAndIgnoresKeys() {
        // Only the first clause has text and a listener; the null second clause leaves its view
        // gone.
        PrivacyDialog privacy = new PrivacyDialog(activity, "隐私政策", "我们如何使用你的信息", "《用户协议》", "《隐私政策》",
                "agreement", null, null, null, v -> clicks.add("clause1"), null, null, null);
        privacy.show();
        assertEquals("隐私政策 我们如何使用你的信息 《用户协议》", text(privacy, R.id.txt_title, R.id.txt_content, R.id.txt_clause1));
        privacy.findViewById(R.id.txt_clause1).performClick();
        assertEquals("[clause1]", clicks.toString());
        assertEquals(View.GONE, visibility(privacy, R.id.txt_clause2));
        // Back is consumed and the dialog stays open, so only the confirm button can close it.
        assertTrue(privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.tv_right).performClick();
        assertFalse(privacy.isShowing());
        // Confirming stores isAllow as "1" in the app's shared preferences.
        assertEquals("1", activity.getSharedPreferences(PrefUtil.NAME, 0).getString("isAllow", null));

        // Without any clause text the whole clause row is gone, even before show().
        PrivacyDialog plain = new PrivacyDialog(activity, null, null, null, null, null, null, null, null, null, null, null, null);
        assertEquals(View.GONE, visibility(plain, R.id.linear_clause));
    }

    @Test
    public void loadingDialogShowsTheConfiguredAnimationAndBottomDialogFillsTheScreenBelowTheStatusBar() {
        AppConfig config = AppConfig.getInstance(activity);
        // Set before construction and cleared after it, so the drawable shown proves that the
        // constructor reads the config and show() does not.
        config.clearLoadAnimation = "umcsdk_load_dot_white";
        LoadingDialog loading = new LoadingDialog(activity);
        config.clearLoadAnimation = null;
        loading.show();
        ImageView animation = (ImageView) loading.findViewById(R.id.ivLoading);
        assertEquals(R.drawable.umcsdk_load_dot_white, shadowOf(animation.getDrawable()).getCreatedFromResId());
        assertEquals("正在清理，请稍后...", text(loading, R.id.load_text));

        BottomDialog bottom = new BottomDialog(activity);
        bottom.setContentView(new TextView(activity));
        bottom.show();
        WindowManager.LayoutParams window = bottom.getWindow().getAttributes();
        // Height and gravity are joined so one assertion checks both: the screen height minus the
        // status bar, anchored to the bottom.
        assertEquals(MessageUtils.getScreenHeight(activity) - SystemBarHelper.getStatusBarHeight(activity) + " " + Gravity.BOTTOM,
                window.height + " " + window.gravity);
    }

    @Test
    public void folderPickerBrowsesFoldersAndConfirmsOne() throws Exception {
        // A picker built only to read its title gives the starting folder, and the test tree is
        // created under it.
        File download = new File(text(new FolderPickerDialog(activity, null), R.id.title_tv), "Picked");
        // Picked holds a folder and two files, and the starting folder gets one more PDF, so each
        // listing shows what it leaves out.
        new File(download, "docs").mkdirs();
        new File(download, "a.pdf").createNewFile();
        new File(download, "b.txt").createNewFile();
        new File(download.getParentFile(), "top.pdf").createNewFile();
        FolderPickerDialog picker = new FolderPickerDialog(activity, clicks::add);
        picker.show();
        ListView list = (ListView) picker.findViewById(R.id.folder_lv);
        list.performItemClick(null, position(list, "Picked"), 0);
        assertEquals(download.getPath(), text(picker, R.id.title_tv));
        // Folder mode lists only the parent entry and docs; both files are left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("上级/", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString());
        picker.findViewById(R.id.ok_tv).performClick();
        // Confirming without picking a file reports the folder being shown.
        assertEquals("[" + download.getPath() + "]", clicks.toString());

        // With the .pdf suffix, files are listed too, but only those ending in it.
        FolderPickerDialog files = new FolderPickerDialog(activity, clicks::add, ".pdf");
        ListView fileList = (ListView) files.findViewById(R.id.folder_lv);
        assertEquals("top.pdf", name(fileList, fileList.getCount() - 1));
        fileList.performItemClick(null, position(fileList, "Picked"), 0);
        // The three entries are parent, docs and a.pdf; b.txt is filtered out.
        assertEquals(3, fileList.getAdapter().getCount());
        assertEquals("docs a.pdf", name(fileList, 1) + " " + name(fileList, 2));
        fileList.performItemClick(null, 2, 0);
        files.findViewById(R.id.ok_tv).performClick();
        // Index 1, because clicks.get(0) holds the first picker's folder.
        assertEquals(new File(download, "a.pdf").getPath(), clicks.get(1));
        ((BaseListAdapter<?>) fileList.getAdapter()).clear();
        assertEquals(0, fileList.getCount());
    }

    private static String name(ListView list, int position) {
        return ((File) list.getAdapter().getItem(position)).getName();
    }

    private static int position(ListView list, String name) {
        // The loop has no bound of its own; it ends only when the name is found.
        for (int i = 0; ; i++) {
            if (name.equals(name(list, i))) {
                return i;
            }
        }
    }

    @Test
    public void browserChooserOpensTheUrlInTheChosenBrowser() {
        // Two packages, each with a browsable http handler and a launcher activity.
        installBrowser("org.example.first");
        installBrowser("org.example.second");
        BrowserChooserFragment chooser = new BrowserChooserFragment();
        chooser.setUrl("https://www.example.com/");
        chooser.show(activity.getFragmentManager(), "browser");
        activity.getFragmentManager().executePendingTransactions();
        Dialog dialog = chooser.getDialog();
        // Confirming with nothing selected only shows a toast.
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("请选择浏览器", ShadowToast.getTextOfLatestToast());

        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.rvBrowerList);
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        // Selection is single: choosing the second row clears the first.
        assertFalse(list.getChildAt(0).isSelected());
        assertTrue(list.getChildAt(1).isSelected());
        dialog.findViewById(R.id.btnOk).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The chosen package's launcher activity, not its .Browser handler, is started with the
        // URL as data.
        assertEquals(new ComponentName("org.example.second", "org.example.second.Main"), started.getComponent());
        assertEquals(Uri.parse("https://www.example.com/"), started.getData());
        assertFalse(dialog.isShowing());
    }

    private void installBrowser(String pkg) {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (IntentFilter filter : new IntentFilter[]{view, launcher}) {
            // The filter is compared by reference to pick the class suffix: .Browser for the view
            // filter and .Main for the launcher one.
            ComponentName component = new ComponentName(pkg, pkg + (filter == view ? ".Browser" : ".Main"));
            packages.addActivityIfNotPresent(component);
            packages.addIntentFilterForActivity(component, filter);
        }
    }
}
