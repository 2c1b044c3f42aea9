/*
 * Feeds hand-built items to TopMenuAdapter and FloatMenuAdapter inside the launched MainActivity.
 * It checks each row's text, size, colours and icon, and that a click hands the item's action to
 * the host, which loads it in its browser. Items are parsed with Gson from the same field names
 * the adapters read.
 */
package com.telvolio.webapp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvolio.webapp.AppLauncher;
import com.telvolio.webapp.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.uiconfig.LayoutItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuAdaptersTest {

    @Test
    public void menusRenderTheirItemsAndHandClicksToTheHost() throws Exception {
        ActivityController<? extends Activity> controller = AppLauncher.launch();
        MainActivity host = (MainActivity) controller.get();
        WebView browser = host.getWebFragment().getLocalBrowser();
        Gson gson = new Gson();

        RecyclerView topMenu = new RecyclerView(host);
        // Gson's fromJson(String) reads leniently, so single quotes and unquoted keys parse. The
        // two colour strings become the label colour and the divider colour, as the asserts below
        // show.
        topMenu.setAdapter(new TopMenuAdapter(host, Arrays.asList(gson.fromJson(
                "{title:'新闻',textSize:'18',action:'https://www.example.com/news'}", LayoutItem.class)), "#FF0000", "#00FF00"));
        TextView label = (TextView) topMenu.getChildAt(0).findViewById(R.id.text);
        assertEquals("新闻", label.getText().toString());
        // textSize is in sp, so the size is 18 times scaledDensity; at a scaledDensity of 2 the
        // label would be 36 px.
        assertEquals(18 * host.getResources().getDisplayMetrics().scaledDensity, label.getTextSize(), 0.01);
        assertEquals(Color.RED, label.getCurrentTextColor());
        assertEquals(Gravity.CENTER, label.getGravity());
        assertEquals(Color.GREEN, ((ColorDrawable) topMenu.getChildAt(0).findViewById(R.id.ivDivider).getBackground()).getColor());
        // The left menu is made visible first so that the click can be seen to hide it.
        host.findViewById(R.id.leftMenu).setVisibility(View.VISIBLE);
        topMenu.getChildAt(0).findViewById(R.id.rlView).performClick();
        assertEquals("https://www.example.com/news", shadowOf(browser).getLastLoadedUrl());
        assertEquals(View.GONE, host.findViewById(R.id.leftMenu).getVisibility());

        RecyclerView floatMenu = new RecyclerView(host);
        // The second item's btnImage, none, leaves its image view without a drawable.
        floatMenu.setAdapter(new FloatMenuAdapter(host, Arrays.asList(gson.fromJson(
                "[{btnImage:'js_refresh',btnText:'刷新',action:'https://www.example.com/a'},{btnImage:'none'}]",
                FloatMenuItem[].class))));
        ImageView icon = (ImageView) floatMenu.getChildAt(0).findViewById(R.id.imageView);
        // btnImage is looked up as a drawable name, so js_refresh maps to R.drawable.js_refresh.
        assertEquals(R.drawable.js_refresh, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("刷新", ((TextView) floatMenu.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        assertNull(((ImageView) floatMenu.getChildAt(1).findViewById(R.id.imageView)).getDrawable());
        icon.performClick();
        assertEquals("https://www.example.com/a", shadowOf(browser).getLastLoadedUrl());
        controller.pause().stop().destroy();
    }
}
