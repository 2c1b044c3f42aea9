/*
 * Routes fingerprint results from a subclass to one IdentifyListener; subclasses supply
 * startListening, stopListening and shouldFallbackToPin. startIdentify clears the cancelled flag
 * and starts listening. Every result callback is ignored while cancelled is set. A success or a
 * failure cancels the session before the listener hears of it, so each startIdentify delivers at
 * most one of these. The hardware and enrolment flags are only stored here, for subclasses to set.
 */
package com.galdaria.fingerpirnt.base;

import android.content.Context;
import android.util.Log;

/**
 * 指纹识别基类
 */
public abstract class BaseFingerprint {

    protected Context context;

    private IdentifyListener identifyListener;

    private boolean hardwareDetected;
    private boolean enrolledFingerprints;
    /**
     * Set by cancelIdentify, including the call made inside onSucceed and onFailed. While it is
     * true, every result callback returns at once, so late reports from the reader are dropped.
     */
    private boolean cancelled;

    public BaseFingerprint(Context context, IdentifyListener identifyListener) {
        this.context = context;
        this.identifyListener = identifyListener;
    }

    public void startIdentify() {
        // Cleared before listening starts so that results from the new session get through.
        cancelled = false;
        startListening();
    }

    public void cancelIdentify() {
        cancelled = true;
        stopListening();
    }

    protected void onSucceed() {
        if (cancelled) {
            return;
        }
        cancelIdentify();
        if (identifyListener != null) {
            identifyListener.onSucceed();
        }
    }

    protected void onNotMatch() {
        if (cancelled) {
            return;
        }
        // If the subclass wants a PIN fallback, a mismatch becomes a failure and ends
        // identification. Otherwise identification stays active and the listener only hears
        // onNotMatch.
        if (shouldFallbackToPin()) {
            onFailed();
        } else if (identifyListener != null) {
            identifyListener.onNotMatch();
        }
    }

    protected void onFailed() {
        if (cancelled) {
            return;
        }
        cancelIdentify();
        if (identifyListener != null) {
            identifyListener.onFailed();
        }
    }

    protected void onCatchException(Throwable e) {
        Log.w("Fingerprint", e);
    }

    public boolean isHardwareDetected() {
        return hardwareDetected;
    }

    protected void setHardwareDetected(boolean hardwareDetected) {
        this.hardwareDetected = hardwareDetected;
    }

    public boolean hasEnrolledFingerprints() {
        return enrolledFingerprints;
    }

    protected void setEnrolledFingerprints(boolean enrolledFingerprints) {
        this.enrolledFingerprints = enrolledFingerprints;
    }

    protected abstract void startListening();

    protected abstract void stopListening();

    protected abstract boolean shouldFallbackToPin();

    public interface IdentifyListener {
        void onSucceed();

        void onNotMatch();

        void onFailed();
    }
}
