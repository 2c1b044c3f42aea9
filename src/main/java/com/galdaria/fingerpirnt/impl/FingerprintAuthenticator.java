/*
 * Adapts FingerprintHelper to BaseFingerprint. The constructor records enrolment and hardware
 * state. startListening runs an authentication without a crypto object and maps its outcomes onto
 * the base class's onSucceed, onNotMatch and onFailed hooks, and stopListening cancels the scan
 * begun by the latest start.
 */
package com.galdaria.fingerpirnt.impl;

import android.content.Context;
import android.support.v4.os.CancellationSignal;

import com.galdaria.fingerpirnt.base.BaseFingerprint;
import com.galdaria.fingerpirnt.crypto.FingerprintHelper;

/**
 *
 * 指纹验证器
 */
public class FingerprintAuthenticator extends BaseFingerprint {

    private FingerprintHelper helper;

    private CancellationSignal cancellationSignal;

    public FingerprintAuthenticator(Context mContext, IdentifyListener callback) {
        super(mContext, callback);

        // Any throwable is routed to onCatchException. If create throws, helper stays null, and a
        // later startListening fails inside its own catch and reports onFailed.
        try {
            helper = FingerprintHelper.create(context);
            setEnrolledFingerprints(helper.hasEnrolledFingerprints());
            setHardwareDetected(helper.isHardwareDetected());
        } catch (Throwable e) {
            onCatchException(e);
        }

    }

    @Override
    protected void startListening() {
        try {
            // A fresh signal each time replaces the previous one, so stopListening cancels only
            // the most recent scan.
            cancellationSignal = new CancellationSignal();
            // Help events are not overridden and fall to the empty default, so they reach no hook.
            helper.authenticate(null, 0, cancellationSignal, new FingerprintHelper.AuthCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintHelper.AuthResult result) {
                    super.onAuthenticationSucceeded(result);
                    onSucceed();
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    onNotMatch();
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    super.onAuthenticationError(errMsgId, errString);
                    onFailed();
                }
            }, null);

        } catch (Throwable e){
            onCatchException(e);
            onFailed();
        }
    }

    @Override
    protected void stopListening() {
        try {
            if (cancellationSignal != null){
                cancellationSignal.cancel();
            }
        } catch (Throwable e){
            onCatchException(e);
        }
    }

    @Override
    protected boolean shouldFallbackToPin() {
        return false;
    }
}
