/*
 * Stand-in for zBarLibary's QrManager (JitPack only) under the obfuscated names its caller uses. There is no
 * camera: a scan keeps its config and callback, and the scan's result is handed to getResultCallback().
 */
package cn.bertsir.zbar;

import android.app.Activity;

import cn.bertsir.zbar.Qr.ScanResult;

public class e_2 {

    private static final e_2 instance = new e_2();

    private d_2 config;
    private a_2 callback;

    public static e_2 a() {
        return instance;
    }

    public e_2 a(d_2 config) {
        this.config = config;
        return this;
    }

    public void a(Activity activity, a_2 callback) {
        this.callback = callback;
    }

    public a_2 getResultCallback() {
        return callback;
    }

    public interface a_2 {
        void onScanSuccess(ScanResult result);
    }
}
