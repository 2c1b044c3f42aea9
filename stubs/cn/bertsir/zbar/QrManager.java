/*
 * Stand-in for zBarLibary's QrManager (JitPack only). There is no camera: a scan keeps its config and callback, and the scan's result is handed to getResultCallback().
 */
package cn.bertsir.zbar;

import android.app.Activity;

import cn.bertsir.zbar.Qr.ScanResult;

public class QrManager {

    private static final QrManager instance = new QrManager();

    private QrConfig config;
    private OnScanResultCallback callback;

    public static QrManager getInstance() {
        return instance;
    }

    public QrManager init(QrConfig config) {
        this.config = config;
        return this;
    }

    public void startScan(Activity activity, OnScanResultCallback callback) {
        this.callback = callback;
    }

    public OnScanResultCallback getResultCallback() {
        return callback;
    }

    public interface OnScanResultCallback {
        void onScanSuccess(ScanResult result);
    }
}
