/*
 * Opens X5OpenFileActivity with a file path extra. It checks that the activity shows the file in a
 * TbsReaderView, styles its window and nav bar from the shared AppConfig, and finishes on back or
 * when no file is given. Config fields are changed in place before open(), because the activity
 * reads them while it starts.
 */
package com.telvolio.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvolio.webapp.R;
import com.telvolio.webapp.config.AppConfig;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class X5OpenFileActivityTest {

    private final AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
    private ActivityController<X5OpenFileActivity> controller;

    /**
     * Keeps the controller in a field so a test can drive the lifecycle of the activity it opened
     * last. A null file still puts the extra, with no value.
     */
    private X5OpenFileActivity open(String file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), X5OpenFileActivity.class).putExtra("file", file);
        return (controller = Robolectric.buildActivity(X5OpenFileActivity.class, intent).setup()).get();
    }

    @Test
    public void opensTheDocumentInTheReaderStyledFromTheConfigAndBackFinishes() {
        X5OpenFileActivity activity = open("/sdcard/Download/report.pdf");
        TbsReaderView reader = (TbsReaderView) ((ViewGroup) activity.findViewById(R.id.tbsView)).getChildAt(0);
        assertEquals("/sdcard/Download/report.pdf", ((TextView) reader.getChildAt(0)).getText().toString());
        // The reader's temporary folder must exist under external storage once setup has run.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TbsReaderTemp").isDirectory());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertEquals(config.navColorInt, ((ColorDrawable) activity.findViewById(R.id.navLayout).getBackground()).getColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBack).getVisibility());
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
        // Destroying the activity must leave the reader view empty.
        controller.pause().stop().destroy();
        assertEquals(0, reader.getChildCount());
    }

    @Test
    public void aTranslucentNavOverlaysTheReaderAndNoFileToastsAndFinishes() {
        config.processedNavBarAlpha = "128";
        config.isNav = false;
        config.statusBarTextColor = 1;
        X5OpenFileActivity activity = open(null);
        assertEquals("打开文件失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        View nav = activity.findViewById(R.id.navLayout);
        // The nav background keeps the RGB of the status bar colour and takes alpha 128. Because &
        // binds before |, a colour of 0xFF1565C0 gives 0x801565C0.
        assertEquals(config.statusBarColorValue & 0xFFFFFF | 128 << 24, ((ColorDrawable) nav.getBackground()).getColor());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // With the alpha emptied and statusBarTextColor still 1, the reopened window asks for dark
        // status bar icons.
        config.processedNavBarAlpha = "";
        activity = open(null);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }
}
