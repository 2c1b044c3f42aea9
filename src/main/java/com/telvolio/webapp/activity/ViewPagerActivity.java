/*
 * Shows a full-screen gallery from the intent's bundle extra. Each list_image URL gets one page in
 * a ViewFlipper, with the image above a caption, and the gallery opens at the page given by index.
 * Each bitmap is fetched on its own thread with QRCodeUtil.getBitmap and set on the UI thread when
 * it is ready. Horizontal flings move to the next or previous page.
 */
package com.telvolio.webapp.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telvolio.webapp.component.qrcode.QRCodeUtil;

import java.util.ArrayList;

/**
 * 图片浏览：从 index 张开始显示 list_image 的图片和 image_titles 的标题，左右滑动切换
 */
public class ViewPagerActivity extends Activity {

    private ViewFlipper flipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle and its list_image list are required; if either is missing, a
        // NullPointerException is thrown here or in the loop.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ArrayList<String> images = bundle.getStringArrayList("list_image");
        ArrayList<String> titles = bundle.getStringArrayList("image_titles");
        flipper = new ViewFlipper(this);
        flipper.setBackgroundColor(Color.BLACK);
        for (int i = 0; i < images.size(); i++) {
            LinearLayout page = new LinearLayout(this);
            page.setOrientation(LinearLayout.VERTICAL);
            ImageView image = new ImageView(this);
            // Height 0 with weight 1 gives the image all the height the caption does not use.
            page.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            TextView title = new TextView(this);
            title.setTextColor(Color.WHITE);
            title.setGravity(Gravity.CENTER);
            // Uses the matching title when image_titles has one; otherwise it shows the position,
            // so the second of five images reads 2/5.
            title.setText(titles != null && i < titles.size() ? titles.get(i) : (i + 1) + "/" + images.size());
            page.addView(title);
            flipper.addView(page);
            load(image, images.get(i));
        }
        // An absent index reads as 0, which shows the first page.
        flipper.setDisplayedChild(bundle.getInt("index"));
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The detector only gets the later fling of a gesture if onDown returns true.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A leftward fling goes forward. Any other fling goes back a page, including a
                // purely vertical one. ViewFlipper wraps from the last page to the first, and from
                // the first to the last.
                if (velocityX < 0) {
                    flipper.showNext();
                } else {
                    flipper.showPrevious();
                }
                return true;
            }
        });
        flipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        setContentView(flipper);
    }

    private void load(final ImageView image, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. Only setImageBitmap is posted to the UI thread,
                // because views may be changed only there.
                final Bitmap bitmap = QRCodeUtil.getBitmap(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        image.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }
}
