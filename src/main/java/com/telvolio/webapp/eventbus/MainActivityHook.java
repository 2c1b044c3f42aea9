/*
 * Listens on the default EventBus and turns each message, chosen by its flag1 text, into an action
 * on the main activity: sharing, downloading, opening files, vibrating, login, dialogs, update
 * checks and ad reports. onCreateActivity stores the activity and registers this hook, and
 * onDestory unregisters it, so every handler depends on the activity being set first. When storage
 * permission is not yet held, the share payload is parked in AppGlobals and the download message
 * in the msg field. The permission and activity-result callbacks then replay that work under the
 * matching request code. onActivityResult also sends captured images to MediaScanService and posts
 * the recognized JSON back to the web page as a JavaScript callback.
 */
package com.telvolio.webapp.eventbus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.X5OpenFileActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.FolderPickerDialog;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.Threeparty;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.service.MediaScanService;
import com.telvolio.webapp.share.ShareManager;
import com.telvolio.webapp.state.AppGlobals;
import com.telvolio.webapp.utils.DirUtils;
import com.telvolio.webapp.utils.FileOpener;
import com.telvolio.webapp.utils.FileSaver;
import com.telvolio.webapp.utils.MessageUtils;
import com.telvolio.webapp.utils.NotificationUtils;
import com.telvolio.webapp.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity forwards its lifecycle, permission-result and activity-result callbacks through
 * HookLifecycle; the only state kept here is the activity, the last stored message and a Gson
 * instance.
 */
public class MainActivityHook implements HookLifecycle {
    private MainActivity activity;
    /**
     * Overwritten by every message that gets past the empty-flag check, so a later startDownload,
     * including one replayed from a permission callback, reads the most recent such message's map
     * data.
     */
    private EventBusMessage msg;
    private Gson gson = new Gson();

    @Override
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(EventBusMessage eventBusMessage) {
        if (!TextUtils.isEmpty(eventBusMessage.flag1) && "hongbao".equals(eventBusMessage.flag1)) {
            if (AppConfig.getInstance(activity).isCopyrightBtn) {
                activity.copyright.setText(AppGlobals.copyrightText);
            }
        }
        if(!TextUtils.isEmpty(eventBusMessage.flag1) && "shareCutImage".equals(eventBusMessage.flag1)){
            String value = (String) eventBusMessage.getMapData().get("data");
            // requestStoragePermission returning true means sharing can happen now; otherwise the
            // JSON is parked so the handlers for codes 123 and 1230 can share it once permission
            // arrives.
            if (PermissionUtils.requestStoragePermission(activity, true, 123, 1230)) {
                ShareManager.shareFromJson(value, activity.getWebFragment().getBrowser());
            } else {
                AppGlobals.pendingCutImageJson = value;
            }
            // Returning here leaves msg untouched, so a download message stored earlier is not
            // replaced by this share request.
            return;
        }

        if(!TextUtils.isEmpty(eventBusMessage.flag1) && "shareImage".equals(eventBusMessage.flag1)){
            // Same pattern as the screenshot share, paired with codes 1231 and 12301; the parked
            // value is the raw object and is cast back to ShareItem when replayed.
            if (PermissionUtils.requestStoragePermission(activity, true, 1231, 12301)) {
                ShareManager.downloadAndShare(activity, (ShareItem) eventBusMessage.getObject());
            } else {
                AppGlobals.pendingShareItem = eventBusMessage.getObject();
            }
            return;
        }

        if(!TextUtils.isEmpty(eventBusMessage.flag1) && "js_download".equals(eventBusMessage.flag1)){
            // A JavaScript callback is posted only when a callback name is present; it receives
            // flage2 turned into text (for example 0 becomes "0") and the message object cast to
            // String.
            if(!TextUtils.isEmpty((String)eventBusMessage.getMapData().get("callback"))){
                JavaScriptUtils.postJsInWebView(
                        activity,
                        activity.getWebFragment().getBrowser(),
                        JavaScriptUtils.geneciCallbackFunction(
                                (String) eventBusMessage.getMapData().get("callback"),
                                eventBusMessage.flage2 + "",(String)(eventBusMessage.getObject())));
            }
            // The file entry is optional; without it only the JavaScript callback runs and no open
            // prompt is shown.
            File f =(File) eventBusMessage.getMapData().get("file");
            if(f!=null){
                confirmOpenFile(f);
            }
            return;
        }
        //震动
        if(!TextUtils.isEmpty(eventBusMessage.flag1) && "vibrator".equals(eventBusMessage.flag1)){
            // No return follows this branch, so control continues to the checks below and this
            // message is also stored in msg.
            Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(
                    Context.VIBRATOR_SERVICE);
            long[] pattern = {100, 400, 100, 400};// 停止 开启 停止 开启
            vibrator.vibrate(pattern, -1); //震动2遍之后结束。
        }

        if(!TextUtils.isEmpty(eventBusMessage.flag1) && "login".equals(eventBusMessage.flag1)){
            // Only flage2 equal to 1 passes the object, cast to String, to WechatComponent; any
            // other value is dropped, and either way the return stops further handling.
            if(eventBusMessage.flage2 ==1){
                WechatComponent.handleLogin((String)eventBusMessage.getObject(),activity);
            }
            return;
        }

        if(eventBusMessage==null || TextUtils.isEmpty(eventBusMessage.flag1)){
            return;
        }

        msg = eventBusMessage;
        String flag = eventBusMessage.flag1;

        // Both download flags share one path. The download starts at once only when storage
        // permission is held and notifications are enabled. Without notifications the user is
        // offered the settings screen and nothing starts from here. Without storage permission,
        // the handlers for codes 150 and 1500 restart it from msg.
        if (flag.equals("download_file_path") ||flag.equals("download_file")) {

            if (PermissionUtils.requestStoragePermission(activity, true, 150, 1500)) {
                // 已经有权限
                // 查看是否开启通知权限
                if(NotificationUtils.isNotificationEnabled(activity)){
                    startDownload();
                }else{
                    new AlertDialog.Builder(activity).setMessage("您的应用没有开启通知权限,是否前往开启?")
                            .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NotificationUtils.openNotificationSettings(activity);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }

            }
        }

        // Calls back into the page using the callback name held by WechatComponent, with an empty
        // argument.
        if(!TextUtils.isEmpty(eventBusMessage.flag1) && "xcx".equals(eventBusMessage.flag1)){
            String jsStr = JavaScriptUtils.geneciCallbackFunction(WechatComponent.xcxCallback,"");
            JavaScriptUtils.postJsInWebView(
                    activity,
                    activity.getWebFragment().getBrowser(),
                    jsStr);
        }

        if(!TextUtils.isEmpty(eventBusMessage.flag1) && eventBusMessage.flag1.equals("dialog")){
            activity.showLoginDialog();
        }

        if(!TextUtils.isEmpty(eventBusMessage.flag1) && eventBusMessage.flag1.equals("downloadAd")){
            activity.downloadAd();
        }

        if(!TextUtils.isEmpty(eventBusMessage.flag1) && eventBusMessage.flag1.equals("checkUp")){
            // The map value must be a Boolean, because the cast unboxes it into the primitive
            // passed to checkUpdate.
            boolean first = (boolean)eventBusMessage.getMapData().get("first");
            activity.checkUpdate(first);
        }

        // 广告点击上报
        if(!TextUtils.isEmpty(eventBusMessage.flag1) && eventBusMessage.flag1.equals("clickAd")){
            activity.adClickReport((Threeparty) eventBusMessage.getObject());
        }

    }
    /**
     * Returns early on a finishing activity so no dialog is attached to a window that is going
     * away. Otherwise it asks before opening the downloaded file.
     */
    private void confirmOpenFile(final File file){
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("是否打开下载文件？");
        builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With webType "0" every file goes to FileOpener. Otherwise PDF, Word, PowerPoint,
                // Excel and text files open in X5OpenFileActivity with the path as the "file"
                // extra. For example, report.DOCX matches case-insensitively, while photo.png
                // falls back to FileOpener.
                if(AppConfig.getInstance(activity).webType.equals("0")){
                    FileOpener.openFile(activity, file);
                }else{
                    String extension = MessageUtils.getFileExtension(file.getName());
                    if(extension.equalsIgnoreCase("pdf") ||
                            extension.equalsIgnoreCase("doc")||
                            extension.equalsIgnoreCase("docx") ||
                            extension.equalsIgnoreCase("ppt") ||
                            extension.equalsIgnoreCase("pptx") ||
                            extension.equalsIgnoreCase("xls") ||
                            extension.equalsIgnoreCase("xlsx")||
                            extension.equalsIgnoreCase("txt")
                    ){
                        Intent intent = new Intent(activity, X5OpenFileActivity.class);
                        intent.putExtra("file", file.getPath());
                        activity.startActivity(intent);
                    }else{
                        FileOpener.openFile(activity, file);
                    }
                }

            }
        });
        // A null listener lets the cancel button simply dismiss the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    };

    @Override
    public void onCreateActivity(Activity activity) {
        // The cast requires the host to be a MainActivity. The activity is assigned before
        // registering because any delivered event dereferences it.
        this.activity = (MainActivity) activity;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestory() {
        // A non-null activity shows that onCreateActivity ran and registered this hook, so the
        // guard pairs each unregister with a registration.
        if (activity != null) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onCreateFragment(Fragment fragment) {

    }

    @Override
    public void resume() {

    }

    /**
     * Only code 150 returns true. Codes 123 and 1231 replay their parked share when the first
     * result is granted, but still fall through to return false.
     */
    @Override
    public boolean onActivityResutlForPermission(int requestCodes, String[] permission, int[] grantResults) {
        // Mirrors the download branch of onEventMainThread once the permission dialog is answered,
        // checking the notification setting before calling startDownload.
        if(requestCodes == 150){
            //通过权限申请，开启下载页面
            if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                try{
                    // 查看是否开启通知权限
                    if(NotificationUtils.isNotificationEnabled(activity)){
                        startDownload();
                    }else{
                        new AlertDialog.Builder(activity).setMessage("您的应用没有开启通知权限,是否前往开启?")
                                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        NotificationUtils.openNotificationSettings(activity);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    }
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                }
            }
            return true;
        }

        // Shares the screenshot JSON parked by the shareCutImage handler.
        if(requestCodes == 123){
            //通过权限申请，分享截图
            if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                ShareManager.shareFromJson(AppGlobals.pendingCutImageJson, activity.getWebFragment().getBrowser());
            }
        }

        // Shares the item parked by the shareImage handler.
        if(requestCodes == 1231){
            // 通过权限申请，分享图片
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                ShareManager.downloadAndShare(activity, (ShareItem) AppGlobals.pendingShareItem);
            }
        }

        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each scan case reads the callback name from the returned intent and recognizes the image
        // stored at DirUtils' output file. The resulting JSON is posted to the page through that
        // callback. A null intent skips the scan, but the code still counts as handled.
        switch (requestCode) {
            case 120:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    MediaScanService.recognizeVehicleLicense(activity, DirUtils.getOutputFile(activity.getApplicationContext()).getAbsolutePath(), new MediaScanService.ResultCallback() {
                        @Override
                        public void onResult(String json) {
                            String callbackStr = JavaScriptUtils.geneciCallbackFunction(callback, json);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), callbackStr);
                        }
                    });
                }
                return true;
            case 121:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    MediaScanService.recognizeDrivingLicense(activity, DirUtils.getOutputFile(activity.getApplicationContext()).getAbsolutePath(), new MediaScanService.ResultCallback() {
                        @Override
                        public void onResult(String json) {
                            String callbackStr = JavaScriptUtils.geneciCallbackFunction(callback, json);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), callbackStr);
                        }
                    });
                }
                return true;
            case 122:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    MediaScanService.recognizeLicensePlate(activity, DirUtils.getOutputFile(activity.getApplicationContext()).getAbsolutePath(), new MediaScanService.ResultCallback() {
                        @Override
                        public void onResult(String json) {
                            String callbackStr = JavaScriptUtils.geneciCallbackFunction(callback, json);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), callbackStr);
                        }
                    });
                }
                return true;
            case 123:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    MediaScanService.recognizeBusinessLicense(activity, DirUtils.getOutputFile(activity.getApplicationContext()).getAbsolutePath(), new MediaScanService.ResultCallback() {
                        @Override
                        public void onResult(String json) {
                            String callbackStr = JavaScriptUtils.geneciCallbackFunction(callback, json);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), callbackStr);
                        }
                    });
                }
                return true;
            case 124:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    MediaScanService.recognizeReceipt(activity, DirUtils.getOutputFile(activity.getApplicationContext()).getAbsolutePath(), new MediaScanService.ResultCallback() {
                        @Override
                        public void onResult(String json) {
                            String callbackStr = JavaScriptUtils.geneciCallbackFunction(callback, json);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), callbackStr);
                        }
                    });
                }
                return true;

            case 111:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    String filePath = DirUtils.getOutputFile(activity.getApplicationContext()).getAbsolutePath();
                    MediaScanService.recognizeBankCard(activity, filePath, new MediaScanService.ResultCallback() {
                        @Override
                        public void onResult(String json) {
                            String callbackStr = JavaScriptUtils.geneciCallbackFunction(callback, json);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), callbackStr);
                        }
                    });
                }
                return true;
            // The contentType extra chooses the side: IDCardFront gives "front" and IDCardBack
            // gives "back". Any other non-empty value shows a failure toast, and an empty value
            // skips recognition silently; all of these still return true.
            case 102:
                // 身份证正反面识别
            if (data != null) {
                final String callback = data.getStringExtra("callback");
                final String  contentType = data.getStringExtra("contentType");
                 String filePath = DirUtils.getOutputFile(activity.getApplicationContext()).getAbsolutePath();
                if(!TextUtils.isEmpty(contentType)){
                    String side = "";
                    if(contentType.equals("IDCardFront")){
                        side = "front";
                    }else if(contentType.equals("IDCardBack")){
                        side = "back";
                    }else{
                        MessageUtils.showToast(activity,"识别失败！");
                        return true;
                    }
                    MediaScanService.recognizeIdCard(activity, side, filePath, new MediaScanService.ResultCallback() {
                        @Override
                        public void onResult(String json) {
                            String callbackStr = JavaScriptUtils.geneciCallbackFunction(callback, json);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), callbackStr);
                        }
                    });
                }

            }
            return true;
            case 107:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    String filePath = DirUtils.getOutputFile(activity.getApplicationContext()).getAbsolutePath();
                    MediaScanService.recognizeDocument(activity, filePath, new MediaScanService.ResultCallback() {
                        @Override
                        public void onResult(String json) {
                            String callbackStr = JavaScriptUtils.geneciCallbackFunction(callback, json);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), callbackStr);
                        }
                    });
                }
                return true;
            // These codes arrive as activity results rather than permission results, so the grant
            // is re-checked with ContextCompat before the parked action is replayed; each returns
            // true whether or not it is granted.
            case 1230:
                // 已获得存储权限时，分享截图
                if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ShareManager.shareFromJson(AppGlobals.pendingCutImageJson, activity.getWebFragment().getBrowser());
                }
                return true;
            case 1500:
                // 已获得存储权限时，调用下载
                if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                }
                return true;

            case 12301:
                // 已获得存储权限时，调用分享图片
                if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ShareManager.downloadAndShare(activity, (ShareItem) AppGlobals.pendingShareItem);
                }
                return true;
        }
        // Codes not listed above return false, reporting them as not handled here.
        return false;
    }

    /**
     * Works from the last stored message: "data" holds a JSON array of URLs, "selectOpen" an index
     * as text, and "type" the mode. A missing or empty list returns silently, and any parse or
     * cast error is caught and printed, so the download is dropped.
     */
    private void startDownload() {
        try {
            ArrayList<String> urls = gson.fromJson((String)msg.getMapData().get("data"), new TypeToken<ArrayList<String>>() {}.getType());
            if (urls == null || urls.size() == 0) {
                return;
            }
            // Integer.parseInt throws on a missing or non-numeric value; the outer catch absorbs
            // it and nothing is downloaded.
            int select = Integer.parseInt((String)this.msg.getMapData().get("selectOpen"));
            // 检查select是否越界
            if (select > (urls.size() - 1) || select < 0) {
                select = 0;
            }
            String type = (String)this.msg.getMapData().get("type");
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("urls", urls);
            bundle.putInt("select", select);
            // Type "1" starts the download service with type 1, while type "3" saves only the
            // first URL through FileSaver. Any other type, including a missing one, starts the
            // service with type 2 and the message's own "path".
            if( "1".equals(type) || "3".equals(type)){
                if (AppConfig.getInstance(activity).isSelectFolder) {
                    // The listener captures bundle, urls and type, and nothing starts until
                    // onPickEvent supplies a folder; for type 1 that folder goes into the bundle
                    // as "path".
                    FolderPickerDialog mFolderPickerDialog = new FolderPickerDialog(activity, new FolderPickerDialog.PickListener() {
                        @Override
                        public void onPickEvent(String path) {
                            if ("1".equals(type) ) {
                                bundle.putInt("type", 1);
                                bundle.putString("path", path);
                                startService(bundle);
                            }else if( "3".equals(type) ){
                                FileSaver.saveFile(path,urls.get(0));
                            }
                        }
                    });
                    mFolderPickerDialog.show();
                } else {
                    // Without folder picking, type 1 starts the service with no "path" extra, and
                    // type 3 saves under a folder named after the package on external storage.
                    if ("1".equals(type)) {
                        bundle.putInt("type", 1);
                        startService(bundle);
                    }else if( "3".equals(type) ){
                        FileSaver.saveFile(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+activity.getPackageName(),urls.get(0));
                    }
                }
            } else {
                bundle.putInt("type", 2);
                // 把路径传过去
                bundle.putString("path", (String)this.msg.getMapData().get("path"));
                startService(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the bundle, holding the URLs, the chosen index, the type and an optional path, to
     * DownloadFileExcutorService as intent extras.
     */
    private void startService(Bundle extras) {
        Intent it = new Intent(activity, DownloadFileExcutorService.class);
        it.putExtras(extras);
        activity.startService(it);
    }


}
