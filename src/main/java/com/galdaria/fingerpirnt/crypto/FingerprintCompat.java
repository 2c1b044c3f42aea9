/*
 * Wraps the platform fingerprint service in package-level types, so callers never use
 * FingerprintManager directly. getManager returns null below API 23, and every entry point treats
 * that null as "no fingerprint": the two checks answer false, and authenticate returns without
 * ever calling back. authenticate converts the caller's CompatCryptoObject to the framework crypto
 * object and starts the scan. It then relays each framework event to the caller's
 * AuthenticationCallback, converting the crypto object back on success. Both conversions pick the
 * first non-null of cipher, signature and MAC, in that order.
 */
package com.galdaria.fingerpirnt.crypto;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * 指纹兼容层, 基于 FingerprintManager (API 23+)
 */
final class FingerprintCompat {

    /**
     * Returns null on releases before API 23, where this system service does not exist, so every
     * caller must check for null.
     */
    private static FingerprintManager getManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    static boolean isHardwareDetected(Context context) {
        FingerprintManager fm = getManager(context);
        return fm != null && fm.isHardwareDetected();
    }

    static boolean hasEnrolledFingerprints(Context context) {
        FingerprintManager fm = getManager(context);
        return fm != null && fm.hasEnrolledFingerprints();
    }

    /**
     * cancel is typed Object and cast to android.os.CancellationSignal, so the caller must pass
     * that type or null. When the manager is null, the callback is never invoked at all. The
     * framework delivers the events through handler.
     */
    static void authenticate(Context context, CompatCryptoObject crypto, int flags, Object cancel,
                             final AuthenticationCallback callback, Handler handler) {
        FingerprintManager fm = getManager(context);
        if (fm == null) {
            return;
        }
        fm.authenticate(toFrameworkCrypto(crypto), (android.os.CancellationSignal) cancel, flags,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        callback.onAuthenticationError(errMsgId, errString);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        callback.onAuthenticationHelp(helpMsgId, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        // The crypto object is converted back here. If authenticate was started
                        // without one, getCryptoObject gives null and the caller receives an
                        // AuthenticationResult holding null.
                        callback.onAuthenticationSucceeded(
                                new AuthenticationResult(fromFrameworkCrypto(result.getCryptoObject())));
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthenticationFailed();
                    }
                }, handler);
    }

    /**
     * Checks in the fixed order cipher, signature, MAC. A null crypto, or one holding none of the
     * three, gives null, and authentication then runs without a crypto object. Each
     * CompatCryptoObject constructor sets exactly one field, so for objects built in this file
     * only one branch can match.
     */
    private static FingerprintManager.CryptoObject toFrameworkCrypto(CompatCryptoObject crypto) {
        if (crypto == null) {
            return null;
        }
        if (crypto.getCipher() != null) {
            return new FingerprintManager.CryptoObject(crypto.getCipher());
        }
        if (crypto.getSignature() != null) {
            return new FingerprintManager.CryptoObject(crypto.getSignature());
        }
        return crypto.getMac() != null ? new FingerprintManager.CryptoObject(crypto.getMac()) : null;
    }

    private static CompatCryptoObject fromFrameworkCrypto(FingerprintManager.CryptoObject crypto) {
        if (crypto == null) {
            return null;
        }
        if (crypto.getCipher() != null) {
            return new CompatCryptoObject(crypto.getCipher());
        }
        if (crypto.getSignature() != null) {
            return new CompatCryptoObject(crypto.getSignature());
        }
        return crypto.getMac() != null ? new CompatCryptoObject(crypto.getMac()) : null;
    }

    /**
     * Holds one of a Signature, a Cipher or a Mac. Each constructor nulls the other two fields, so
     * at most one getter returns non-null.
     */
    static class CompatCryptoObject {

        private final Signature signature;
        private final Cipher cipher;
        private final Mac mac;

        CompatCryptoObject(Signature signature) {
            this.signature = signature;
            this.cipher = null;
            this.mac = null;
        }

        CompatCryptoObject(Cipher cipher) {
            this.cipher = cipher;
            this.signature = null;
            this.mac = null;
        }

        CompatCryptoObject(Mac mac) {
            this.mac = mac;
            this.cipher = null;
            this.signature = null;
        }

        Signature getSignature() { return signature; }
        Cipher getCipher() { return cipher; }
        Mac getMac() { return mac; }
    }

    /**
     * Every method has an empty body, so a subclass overrides only the events it needs.
     */
    static abstract class AuthenticationCallback {

        public void onAuthenticationError(int errMsgId, CharSequence errString) { }
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) { }
        public void onAuthenticationSucceeded(AuthenticationResult result) { }
        public void onAuthenticationFailed() { }
    }

    static final class AuthenticationResult {

        private final CompatCryptoObject cryptoObject;

        AuthenticationResult(CompatCryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }

        CompatCryptoObject getCryptoObject() { return cryptoObject; }
    }
}
