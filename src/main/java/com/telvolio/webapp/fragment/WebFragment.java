/*
 * Shows the app's web page in a fragment. onCreateView builds a system or X5 WebView, chosen by
 * MessageUtils.isLocalBrowser, sets it up and loads the selected bottom-menu URL. Page events
 * leave as EventBus posts (file chooser and blob download), as AppGlobals.currentUrl and as the
 * host MainActivity's title. Uploads take two steps: onShowFileChooser stores the page's callback,
 * and later a dialog cancel or an activity result answers it. Lifecycle calls, permission results
 * and unrelated results go to a WebFragmentHook.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.UploadDialog;
import com.telvolio.webapp.eventbus.HookLifecycle;
import com.telvolio.webapp.eventbus.WebFragmentHook;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.state.AppGlobals;
import com.telvolio.webapp.uiconfig.MenuConfig;
import com.telvolio.webapp.utils.FileSaver;
import com.telvolio.webapp.utils.LogUtil;
import com.telvolio.webapp.utils.MessageUtils;
import com.telvolio.webapp.utils.ShareDispatcher;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Collections;

/**
 * 网页：按配置用系统 WebView 或 X5 打开底部菜单选中项（主页），页面里可用 window.webToNavite
 */
public class WebFragment extends Fragment implements UploadDialog.UploadListener, DialogInterface.OnCancelListener {

    /**
     * Request codes for the three upload sources; onActivityResult treats every other code as
     * belonging to the hook.
     */
    private static final int PICK_IMAGE = 2001;
    private static final int PICK_VIDEO = 2002;
    private static final int TAKE_PHOTO = 2003;

    /**
     * Created with the fragment and returned by getHook. It gets onCreateFragment before any view
     * exists.
     */
    private final WebFragmentHook webHook = new WebFragmentHook();
    /**
     * onCreateView sets one of these two browsers; both stay null until it runs.
     */
    private WebView localBrowser;
    private com.tencent.smtt.sdk.WebView x5Browser;
    /**
     * The page's pending file chooser callback. deliverFiles answers it once and then clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Where the camera saves the photo. Set in onUploadClick and read back in onActivityResult.
     */
    private Uri photoUri;

    public HookLifecycle getHook() {
        return webHook;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webHook.onCreateFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppConfig config = AppConfig.getInstance(getActivity());
        WebView browser;
        if (MessageUtils.isLocalBrowser(getActivity())) {
            browser = localBrowser = new WebView(getActivity());
        } else {
            browser = x5Browser = new com.tencent.smtt.sdk.WebView(getActivity());
        }
        WebSettings settings = browser.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Appends a space and customUa to the default user agent. A null or empty customUa keeps
        // the default unchanged.
        if (!TextUtils.isEmpty(config.customUa)) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + config.customUa);
        }
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                // URLs whose scheme starts with http load in the page. Any other scheme, or none
                // at all, is handed to an outside app, and the page stays where it is.
                if (url.getScheme() != null && url.getScheme().startsWith("http")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, url));
                } catch (ActivityNotFoundException e) {
                    // If no app can open the URL, it is only logged; returning true still keeps
                    // the WebView from loading it.
                    LogUtil.log("no app for " + url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stores the last fully loaded URL in shared state.
                AppGlobals.currentUrl = url;
            }
        });
        browser.setWebChromeClient(new WebChromeClient() {
            // The cast requires the fragment to be hosted in MainActivity, which then shows the
            // page title.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                ((MainActivity) getActivity()).setPageTitle(title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A new chooser request replaces any earlier callback that has not been answered.
                filePathCallback = callback;
                // The chooser mode decides which event string is posted. Returning true tells the
                // WebView the callback will be answered later, which deliverFiles does.
                EventBus.getDefault().post(params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE
                        ? "upload_file_multiple" : "upload_file_single");
                return true;
            }
        });
        browser.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only blob: URLs are handled, posted with flag1 blob and the URL under url. Other
                // downloads are ignored.
                if (url.startsWith("blob:")) {
                    EventBusMessage message = new EventBusMessage();
                    message.flag1 = "blob";
                    message.setMapData(Collections.singletonMap("url", url));
                    EventBus.getDefault().post(message);
                }
            }
        });
        // Page scripts see this object as window.webToNavite. The script built by
        // JavaScriptUtils.getBase64StringFromBlobUrl calls its onBlobData.
        browser.addJavascriptInterface(new WebToNative(), "webToNavite");
        MenuConfig.Menu menu = config.menuConfig.getBottomMenu();
        // Loads the URL of the bottom menu's selected item; the selected index must lie within the
        // item list.
        browser.loadUrl(menu.getItems().get(menu.getSelectedIndex()).getUrl());
        return browser;
    }

    /**
     * Returns the system WebView if one was built, otherwise the X5 one; that is null before
     * onCreateView runs.
     */
    public ViewGroup getBrowser() {
        return localBrowser != null ? localBrowser : x5Browser;
    }

    public WebView getLocalBrowser() {
        return localBrowser;
    }

    public com.tencent.smtt.sdk.WebView getX5Browser() {
        return x5Browser;
    }

    /**
     * Calling this before onCreateView throws a NullPointerException, because neither browser
     * exists yet.
     */
    public void loadUrl(String url) {
        ((WebView) getBrowser()).loadUrl(url);
    }

    /**
     * 上传方式：0 图册，1 视频，2 相机
     */
    @Override
    public void onUploadClick(int position) {
        // The camera writes into a new MediaStore image entry, and its Uri is kept in photoUri for
        // the result.
        if (position == 2) {
            photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri), TAKE_PHOTO);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(position == 0 ? "image/*" : "video/*");
        // The image and video pickers allow several items, so their result may come back as
        // ClipData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, position == 0 ? PICK_IMAGE : PICK_VIDEO);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the upload dialog answers the page's pending chooser with null.
        deliverFiles(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code go to the hook, and the page's callback stays
        // pending.
        if (requestCode != PICK_IMAGE && requestCode != PICK_VIDEO && requestCode != TAKE_PHOTO) {
            webHook.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Uri[] files = null;
        // A result that is not OK leaves files null. A camera result uses photoUri, where the
        // photo was saved. A picker result is read from ClipData before getData, so picking three
        // images gives a three-item array.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAKE_PHOTO && photoUri != null) {
                files = new Uri[]{photoUri};
            } else if (data != null && data.getClipData() != null) {
                files = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < files.length; i++) {
                    files[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                files = new Uri[]{data.getData()};
            }
        }
        deliverFiles(files);
    }

    private void deliverFiles(Uri[] files) {
        if (filePathCallback != null) {
            // Cleared after use so the same callback is never answered twice.
            filePathCallback.onReceiveValue(files);
            filePathCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        webHook.onActivityResutlForPermission(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        webHook.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        webHook.onStop();
    }

    @Override
    public void onDestroy() {
        // The hook is told before the fragment's own teardown runs.
        webHook.onDestory();
        super.onDestroy();
    }

    /**
     * 页面里的 window.webToNavite
     */
    public class WebToNative {

        /**
         * 分享当前页：三项都为空时分享页面标题和链接
         */
        @JavascriptInterface
        public void onWebShareInfo(final String title, final String content, final String imageUrl) {
            // JavaScript interface methods run on a browser thread, so the share work is moved to
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If title, content and imageUrl are all null or empty, the hook builds the
                    // share. Otherwise the page's values are shared with the browser's current URL
                    // and an empty callback.
                    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && TextUtils.isEmpty(imageUrl)) {
                        webHook.getShare();
                    } else {
                        String url = ((WebView) getBrowser()).getUrl();
                        ShareDispatcher.share(getActivity(), new ShareItem(title, content, imageUrl, url, ""), 0);
                    }
                }
            });
        }

        /**
         * blob 地址的内容（data:...;base64），存进下载目录
         */
        @JavascriptInterface
        public void onBlobData(String dataUrl) {
            // Runs on the JavaScript bridge thread and saves into a folder named after the package
            // under external storage, the same default folder the download service uses.
            FileSaver.saveFile(new File(Environment.getExternalStorageDirectory(), getActivity().getPackageName()).getPath(), dataUrl);
        }
    }
}
