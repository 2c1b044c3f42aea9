/*
 * Turns EventBus messages raised from a web page into native actions, and reports the results back
 * to the page by running JavaScript that calls a callback name the page supplied. The hook gets
 * its WebFragment and MainActivity in onCreateFragment, which also registers it on the default
 * EventBus; onDestory unregisters it and stops location and sensor updates. String messages drive
 * navigation, sharing, QR scanning and file upload. EventBusMessage objects, chosen by flag1,
 * drive screenshots, location, sensors, speech and QR results. When a permission is still missing,
 * the pending location callback and interval wait in AppGlobals and are replayed by the permission
 * and activity-result handlers under codes 125/1225 and 130/1300.
 */
package com.telvolio.webapp.eventbus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.webapp.app.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.MessageDialog;
import com.telvolio.webapp.dialog.UploadDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.state.AppGlobals;
import com.telvolio.webapp.utils.ScreenshotUtils;
import com.telvolio.webapp.utils.MessageUtils;
import com.telvolio.webapp.utils.LogUtil;
import com.telvolio.webapp.utils.ShareDispatcher;
import com.telvolio.webapp.utils.PermissionUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance serves one fragment and activity pair. Every field besides the sensor and location
 * objects is set in onCreateFragment, so no handler may run before that call.
 */
public class WebFragmentHook implements HookLifecycle {
    private WebFragment fragment;
    private MainActivity activity;
    /**
     * A new Baidu client is made on each Baidu-path location() call; MyLocationListener copies
     * whatever value this field holds when the listener is built.
     */
    public LocationClient mLocationClient = null;
    private MyLocationListener myListener;
    private UploadDialog dialog;
    private MessageDialog qrDialog;
    /**
     * The Tencent manager is fetched lazily in initLocation and reused for every later request.
     */
    private TencentLocationManager mLocationManager;
    /**
     * stopLocation removes only the listener held here, so location() calls stopLocation before it
     * replaces this field.
     */
    private MyTencentLocationListener locationListener;
    private AppConfig mAppConfig;
    /**
     * The accelerometer and gyroscope share these three fields, so at most one motion listener is
     * registered through them at a time.
     */
    private SensorManager sensorManager;
    private Sensor sensor;
    private SensorEventListener sensorEventListener;

    @Override
    public void onCreateActivity(Activity activity) {

    }

    @Override
    public void onCreateFragment(Fragment fragment) {
        // The casts assume the fragment is a WebFragment hosted by a MainActivity; any other
        // pairing throws ClassCastException here.
        this.fragment = (WebFragment) fragment;
        activity = (MainActivity) this.fragment.getActivity();
        mAppConfig = AppConfig.getInstance(activity);
        // Registration comes last, so no subscriber method can see a null fragment, activity or
        // config.
        EventBus.getDefault().register(this);
    }

    @Override
    public void resume() {

    }

    /**
     * Reports whether this hook is currently registered on the default EventBus.
     */
    public boolean isResit() {
        return EventBus.getDefault().isRegistered(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusMessage message) {
        // Messages with a null or empty flag1 are ignored, and unmatched flags fall through the
        // switch without effect.
        if (message != null && !TextUtils.isEmpty(message.flag1)) {
            switch (message.flag1) {
                case "showImages":
                    // The args list holds the image URLs, the object is taken as the title list,
                    // the start index is fixed at 0, and flage2 becomes the orientation value.
                    showWebImage(message.getArgs(), (ArrayList<String>) message.getObject(), 0, message.flage2);
                    break;

                case "screenshort":
                    // A flage2 of 1 starts screenshot watching and 0 stops it; any other value
                    // does nothing.
                    if (message.flage2 == 1) {
                        // If watching is already on, return early and keep the existing callback.
                        if (activity.startScreenshort && activity.contentObserver != null) {
                            return;
                        }
                        // The callback is stored before the permission check, so an observer
                        // registered later by the 125 or 1225 handlers already has it.
                        ScreenshotUtils.callback = (String) message.getObject();
                        // A true result registers the observer at once; otherwise registration
                        // waits for request code 125 or 1225.
                        if (PermissionUtils.requestStoragePermission(activity, false, 125, 1225)) {
                            activity.startScreenshort = true;
                            activity.contentObserver = ScreenshotUtils.registerObserver(activity);
                        }
                    } else if (message.flage2 == 0) {
                        activity.startScreenshort = false;
                        if (activity.contentObserver != null) {
                            ScreenshotUtils.callback = null;
                            ScreenshotUtils.unregisterObserver(fragment.getContext().getContentResolver(), activity.contentObserver);
                        }
                    }
                    break;
                case "screenshort_send":
                    // Screenshot content from screenshort_send is dropped when no callback is
                    // active.
                    if (ScreenshotUtils.callback != null) {
                        String content = (String) message.getObject();
                        String js = JavaScriptUtils.geneciCallbackFunction(ScreenshotUtils.callback, content);
                        JavaScriptUtils.postJsInWebView(fragment.getContext(), fragment.getBrowser(), js);
                    }
                    break;
                case "get_location":
                    // On the denied path, the callback and interval are stashed, so a later grant
                    // under code 130 or 1300 calls location() with the same arguments.
                    if (PermissionUtils.requestLocationPermission(fragment, 130, 1300)) {
                        location(message.flage2, (String) message.getObject());
                    } else {
                        AppGlobals.pendingLocationCallback = (String) message.getObject();
                        AppGlobals.pendingShareItem = message.flage2;
                    }
                    break;
                case "get_location_cancel":
                    stopLocation();
                    break;
                case "blob":
                    if (MessageUtils.isLocalBrowser(activity)) {
                        // The blob URL from the map data is passed through
                        // getBase64StringFromBlobUrl, and the result is loaded in whichever
                        // browser is active, the local WebView or the X5 one.
                        fragment.getLocalBrowser().loadUrl(JavaScriptUtils.getBase64StringFromBlobUrl((String) message.getMapData().get("url")));

                    } else {
                        fragment.getX5Browser().loadUrl(JavaScriptUtils.getBase64StringFromBlobUrl((String) message.getMapData().get("url")));

                    }
                    break;
                case "startAccelerate":
                    // startAccelerate and startGyro both go through registerAccelerate, so
                    // starting one replaces the other's listener.
                    sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    registerAccelerate((String) message.getObject());
                    break;
                case "stopAccelerate":
                    // Does nothing if no sensor was ever started; otherwise it removes whichever
                    // motion listener is current.
                    if (sensorManager != null) {
                        sensorManager.unregisterListener(sensorEventListener);
                    }
                    break;
                case "startGyro":
                    sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                    registerAccelerate((String) message.getObject());
                    break;
                case "speechRecogResult":
                    // The object is the callback name, and the map data is serialised to JSON as
                    // its argument.
                    String js = JavaScriptUtils.geneciCallbackFunction((String) message.getObject(), new Gson().toJson(message.getMapData()));
                    JavaScriptUtils.postJsInWebView(fragment.getContext(), fragment.getBrowser(), js);
                    break;
                case "qrcodeResult":
                    String callback = (String) message.getMapData().get("callback");
                    String result = (String) message.getMapData().get("result");
                    // With pageMode 1, the config's qrCallbackType chooses the branch; otherwise
                    // AppGlobals.pluginType does. In both, "0" means a JavaScript callback and any
                    // other value means codeResult.
                    if (AppGlobals.pageMode == 1) {
                        if (mAppConfig.qrCallbackType.equals("0")) {
                            // The result goes to a fixed qrResult function inside single quotes;
                            // for example, it's becomes 'it\'s' after escaping.
                            js = "javascript:qrResult('" + escapeJsString(result) + "')";
                            JavaScriptUtils.postJsInWebView(fragment.getContext(), fragment.getBrowser(), js);
                        } else {
                            codeResult(result);
                        }
                    } else {
                        if (AppGlobals.pluginType.equals("0")) {
                            js = JavaScriptUtils.geneciCallbackFunction(callback, result);
                            JavaScriptUtils.postJsInWebView(fragment.getContext(), fragment.getBrowser(), js);
                        } else {
                            codeResult(result);
                        }
                    }
                    // After every result, pageMode returns to 1, so the next scan takes the config
                    // branch unless pageMode is set elsewhere.
                    AppGlobals.pageMode = 1;
                    break;

            }
        }

    }

    // 扫码内容放进单引号的 JS 字符串前先转义
    private static String escapeJsString(String value) {
        // A null input returns null, and the caller's concatenation then produces the text null
        // inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and newlines are not
        // doubled again; for example, a\b'c becomes a\\b\'c.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String mag) {
        // These are separate if statements, not else-if, so every check runs for each string.
        if (mag.equals("x5Ok")) {
            Toast.makeText(activity, "x5Ok", Toast.LENGTH_SHORT).show();
        }
        if (mag.equals("clearCache")) {
            ShareDispatcher.clearCache(activity, fragment.getBrowser(), 0);
        }
        // 扫码功能
        if (mag.equals("qrzxing")) {
            // isFastClick filters out repeated triggers, so only one scanner opens.
            if (!MessageUtils.isFastClick()) {
                ShareDispatcher.startQrScan(activity, mAppConfig.isQrcode);
            }
        }
        if (mag.equals("share")) {
            // The injected script reads the first elements with classes BSLimg, BSLTitle and
            // BSLContent. It passes their title, content and image src to
            // webToNavite.onWebShareInfo, or three empty strings if any of them is missing.
            JavaScriptUtils.postJsInWebView(fragment.getContext(), fragment.getBrowser(), "javascript:(!function(){var imageUrlClass = document.getElementsByClassName('BSLimg')[0];var titleClass = document.getElementsByClassName('BSLTitle')[0];var contentClass = document.getElementsByClassName('BSLContent')[0];if(imageUrlClass != undefined && titleClass != undefined && contentClass != undefined){   javascript:window.webToNavite.onWebShareInfo(titleClass.innerHTML,contentClass.innerHTML,imageUrlClass.src);   }else{javascript:window.webToNavite.onWebShareInfo('','','')}}())");
        }
        if (mag.equals("goForward")) {
            if (MessageUtils.isLocalBrowser(activity)) {
                // Navigation happens only when the active browser's history allows it; otherwise
                // the request is ignored.
                if (fragment.getLocalBrowser().canGoForward())
                    fragment.getLocalBrowser().goForward();
            } else {
                if (fragment.getX5Browser().canGoForward())
                    fragment.getX5Browser().goForward();
            }
        }
        if (mag.equals("goBack")) {
            if (MessageUtils.isLocalBrowser(activity)) {
                if (fragment.getLocalBrowser().canGoBack())
                    fragment.getLocalBrowser().goBack();
            } else {
                if (fragment.getX5Browser().canGoBack())
                    fragment.getX5Browser().goBack();
            }
        }

        if (mag.equals("reload")) {
            if (MessageUtils.isLocalBrowser(activity)) {
                fragment.getLocalBrowser().reload();
            } else {
                fragment.getX5Browser().reload();
            }
        }
        // Any string starting with http, including https, is treated as a URL: the left menu
        // closes and the active browser loads it.
        if (mag.startsWith("http")) {
            activity.closeLeftMenu();
            if (MessageUtils.isLocalBrowser(activity)) {
                fragment.getLocalBrowser().loadUrl(mag);
            } else {
                fragment.getX5Browser().loadUrl(mag);
            }
        }
        // 分享失败
        if (mag.equals("shareLose")) {
            // The stored share callback receives "0" on failure and "1" on success, and nothing is
            // sent when no callback is stored.
            if (!TextUtils.isEmpty(ShareDispatcher.shareCallback)) {
                String js = JavaScriptUtils.geneciCallbackFunction(ShareDispatcher.shareCallback, "0");
                JavaScriptUtils.postJsInWebView(activity, fragment.getBrowser(), js);
            }
        }
        // 分享成功
        if (mag.equals("shareSuccess")) {
            if (!TextUtils.isEmpty(ShareDispatcher.shareCallback)) {
                String js = JavaScriptUtils.geneciCallbackFunction(ShareDispatcher.shareCallback, "1");
                JavaScriptUtils.postJsInWebView(activity, fragment.getBrowser(), js);
            }
        }
        // 选择文件
        if ("upload_file_multiple".equals(mag) || "upload_file_single".equals(mag)) {
            // Single and multiple upload requests both open a new UploadDialog, and the field
            // keeps the latest one.
            dialog = new UploadDialog(activity);
            dialog.showFromFragment(fragment);
        }

    }

    private void codeResult(String result) {
        // A result starting with http is loaded in the fragment; any other text is shown in a
        // dialog whose listener hides it.
        if (result.startsWith("http")) {
            fragment.loadUrl(result);
        } else {
            qrDialog = new MessageDialog(activity, result,
                    activity.getResources().getString(R.string.qrcode_cancel),
                    activity.getResources().getString(R.string.qrcode_sure), null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            qrDialog.hide();
                        }
                    });
            qrDialog.show();
        }
    }

    // 配置了百度定位且有 apikey 时用百度，否则用腾讯
    private void location(int time, String callback) {
        // The callback and interval are stored again on each call, so later permission replays use
        // the latest request.
        AppGlobals.pendingLocationCallback = callback;
        // The interval is boxed as an Integer because both replay handlers cast pendingShareItem
        // back to Integer.
        AppGlobals.pendingShareItem = new Integer(time);
        // Stopping first prevents repeated requests from stacking listeners on either provider.
        stopLocation();
        // Baidu is used only when locationService is 1 and the Baidu API key string resource is
        // non-empty.
        if (mAppConfig.locationService == 1 && !TextUtils.isEmpty(activity.getResources().getString(R.string.baidu_loaction_apikey))) {
            mLocationClient = new LocationClient(activity);

            myListener = new MyLocationListener(callback, time);

            mLocationClient.registerLocationListener(myListener);    //注册监听函数

            LocationClientOption option = new LocationClientOption();
            option.setCoorType("bd09ll");
            // Seconds become milliseconds; for example, time 5 gives 5000. A time of 0 or less
            // makes the listener stop the client after its first fix.
            option.setScanSpan(time * 1000);//定位请求的间隔，单位ms
            option.setOpenGps(true);
            // 300000 ms is a five-minute Wi-Fi cache timeout.
            option.setWifiCacheTimeOut(300000);
            mLocationClient.setLocOption(option);

            mLocationClient.start();
        } else {
            // The Tencent path uses the same seconds-to-milliseconds interval as the Baidu path.
            TencentLocationRequest request = TencentLocationRequest.create()
                    .setInterval(time * 1000)
                    .setRequestLevel(3);
            // 注册位置监听器
            locationListener = new MyTencentLocationListener(callback, time);
            // The manager is obtained once and kept for later requests.
            if (mLocationManager == null) {
                initLocation();
            }
            mLocationManager.requestLocationUpdates(request, locationListener);
        }
    }

    public void initLocation() {
        // 获取 LocationManager 腾讯对象
        mLocationManager = TencentLocationManager.getInstance(activity);
    }

    public void stopLocation() {
        // The null checks let this run before either provider has been started; it stops only the
        // current Tencent listener and Baidu client.
        if (mLocationManager != null)
            mLocationManager.removeUpdates(locationListener);
        if (mLocationClient != null)
            mLocationClient.stop();
    }

    @Override
    public boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults) {
        // Code 125 is the storage permission prompt and 130 the location prompt. These cases
        // return true even when denied, and other codes return false.
        switch (requestCode) {
            case 125:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    activity.startScreenshort = true;
                    activity.contentObserver = ScreenshotUtils.registerObserver(activity);
                }
                return true;
            case 130:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String callback = AppGlobals.pendingLocationCallback;
                    // The stored Integer is unboxed back into the interval seconds that the
                    // original request used.
                    location((Integer) AppGlobals.pendingShareItem, callback);
                }
                return true;
        }

        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1225:
                // No grant array arrives on this path, so the permission is checked directly
                // before the same start logic runs.
                int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    activity.startScreenshort = true;
                    activity.contentObserver = ScreenshotUtils.registerObserver(activity);
                }
                return true;
            case 1300:
                permission = ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    String callback = AppGlobals.pendingLocationCallback;
                    location((Integer) AppGlobals.pendingShareItem, callback);
                }
                return true;
        }
        return false;
    }

    @Override
    public void onDestory() {
        // Unregistering stops new events, then location updates and any sensor listener are
        // released.
        EventBus.getDefault().unregister(this);
        stopLocation();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    @Override
    public void onStop() {

    }

    /*
     * 获取分享对象
     */
    public void getShare() {
        String title;
        String desc;
        String shareUrl;
        // The title and URL come from the active browser. The description comes from config and
        // falls back to the page title when empty.
        if (MessageUtils.isLocalBrowser(activity)) {
            title = fragment.getLocalBrowser().getTitle();
            desc = mAppConfig.shareDescription;
            shareUrl = fragment.getLocalBrowser().getUrl();
        } else {
            title = fragment.getX5Browser().getTitle();
            desc = mAppConfig.shareDescription;
            shareUrl = fragment.getX5Browser().getUrl();
        }
        if (TextUtils.isEmpty(desc)) {
            desc = title;
        }
        ShareItem item = new ShareItem(title, desc, MessageUtils.getShareImageUrl(activity), shareUrl, "");
        // Builds a ShareItem from the page title, description, app share image and URL, then
        // shares it in mode 0.
        ShareDispatcher.share(activity, item, 0);
    }


    /**
     * 打开图片浏览页
     *
     * @param imageList
     * @param index
     */
    public void showWebImage(List<String> imageList, List<String> titleList, int index, int current) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // imageList must actually be an ArrayList, or this cast throws. Titles are added only when
        // given, and the bundle goes under the "bundle" extra for ViewPagerActivity.
        bundle.putStringArrayList("list_image", (ArrayList<String>) imageList);
        if (titleList != null) {
            bundle.putStringArrayList("image_titles", (ArrayList<String>) titleList);
        }
        // The orientation travels as a string, for example "1" for current 1.
        bundle.putString("orientation", current + "");
        bundle.putInt("index", index);//下标

        intent.putExtra("bundle", bundle);

        intent.setClass(activity, ViewPagerActivity.class);
        fragment.startActivity(intent);
    }

    //百度定位回调
    public class MyLocationListener extends BDAbstractLocationListener {
        int time;
        String callback;
        /**
         * Captured when the listener is built; location() assigns mLocationClient first, so this
         * holds the matching client.
         */
        LocationClient client = mLocationClient;

        public MyLocationListener(String callback, int time) {
            this.callback = callback;
            this.time = time;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Latitude", location.getLatitude() + "");
            map.put("Longitude", location.getLongitude() + "");
            String json = new Gson().toJson(map);
            // The page callback gets a single-quoted JSON string such as
            // {"Latitude":"39.9","Longitude":"116.3"}.
            String js = "javascript:" + callback + "('" + json + "')";
            JavaScriptUtils.postJsInWebView(fragment.getContext(), fragment.getBrowser(), js);
            // A time of 0 or less means a one-shot request, so the client stops after the first
            // fix.
            if (time <= 0) {
                client.stop();
            }
        }
    }

    class MyTencentLocationListener implements TencentLocationListener {
        int time;
        String callback;

        public MyTencentLocationListener(String callback, int time) {
            this.callback = callback;
            this.time = time;
        }

        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
            // Only ERROR_OK fixes reach the page; failures are only logged, so the page gets no
            // error callback.
            if (error == TencentLocation.ERROR_OK) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Latitude", location.getLatitude() + "");
                map.put("Longitude", location.getLongitude() + "");
                String json = new Gson().toJson(map);
                String js = "javascript:" + callback + "('" + json + "')";
                JavaScriptUtils.postJsInWebView(fragment.getContext(), fragment.getBrowser(), js);
                if (time <= 0) {
                    // One-shot requests remove this listener after the first successful fix.
                    mLocationManager.removeUpdates(this);
                }
            } else {
                LogUtil.log("定位失败");
            }

        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
        }
    }

    private void registerAccelerate(final String callback) {
        // The previous motion listener is removed before the new one replaces the field, so only
        // one stays registered.
        sensorManager.unregisterListener(sensorEventListener);
        sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // With an empty callback, the listener stays registered but readings are dropped.
                if (!TextUtils.isEmpty(callback)) {
                    Map<String, String> map = new HashMap<String, String>();
                    float values[] = sensorEvent.values;    //三个轴上的值
                    // values[0], [1] and [2] are the x, y and z axes for both the accelerometer
                    // and the gyroscope.
                    map.put("x", String.valueOf(values[0]));
                    map.put("y", String.valueOf(values[1]));
                    map.put("z", String.valueOf(values[2]));
                    String json = new Gson().toJson(map);
                    String js = "javascript:" + callback + "('" + json + "')";
                    JavaScriptUtils.postJsInWebView(fragment.getContext(), fragment.getBrowser(), js);
                }

            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        };
        //注册事件监听器
        //参数一：注册监听器
        //参数二：传感器
        //参数三：传感器的采样速率
        sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

}
