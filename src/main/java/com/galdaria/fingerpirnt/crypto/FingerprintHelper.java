/*
 * Exposes fingerprint checks and authentication to the app through a static backend that forwards
 * every call to FingerprintCompat, passing along the Context given at creation. On authenticate,
 * the public CryptoObject is turned into a FingerprintCompat.CompatCryptoObject and the
 * AuthCallback is wrapped in a FingerprintCompat.AuthenticationCallback. When a match succeeds,
 * the compat crypto object is turned back into a CryptoObject and handed to the caller inside an
 * AuthResult. Each instance holds only its Context, and one backend object serves all instances.
 */
package com.galdaria.fingerpirnt.crypto;

import android.content.Context;
import android.os.Handler;
import android.support.v4.os.CancellationSignal;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class FingerprintHelper {

    /**
     * 创建FingerprintHelper
     * @param context 上下文
     * @return FingerprintHelper
     * */
    public static FingerprintHelper create(Context context){
        // Each call returns a new instance bound to the given context; nothing is cached.
        return new FingerprintHelper(context);
    }

    /**
     * Shared by all instances; the backend has no fields, so the Context passed in on each call is
     * the only thing that differs between helpers.
     */
    private static final FingerprintBackend backend = new DefaultFingerprintBackend();

    private Context context;

    private FingerprintHelper(Context context){
        this.context = context;
    }

    /**
     * <p>检测是否存在可用的 Fingerprint 硬件.
     * @return 存在则返回@true
     */
    public boolean isHardwareDetected(){
        return backend.isHardwareDetected(context);
    }

    /**
     * <p>检测是否已注册指纹。
     * @return 已注册指纹返回@true, 反之返回@false
     */
    public boolean hasEnrolledFingerprints(){
        return backend.hasEnrolledFingerprints(context);
    }

    /**
     * <p>开始指纹扫描，提示用户验证他们的指纹。
     * 验证结果通过@AuthCallback进行返回。
     * @param cryptoObject crypto object
     * @param flags optional flags; should be 0
     * @param cancellationSignal 用于取消操作
     * @param callback 回调
     * @param handler 可以为null
     */
    public void authenticate(CryptoObject cryptoObject, int flags,
                             CancellationSignal cancellationSignal,
                             AuthCallback callback, Handler handler) {
        // A null cryptoObject reaches the compat layer as null, and so does a null
        // cancellationSignal; flags and handler are passed through unchanged.
        backend.authenticate(context, cryptoObject, flags, cancellationSignal, callback, handler);
    }

    /**
     * 回调
     */
    public static abstract class AuthCallback {

        /**
         * Every method has an empty body, so subclasses override only the events they need and the
         * rest are ignored.
         */
        public void onAuthenticationError(int errMsgId, CharSequence errString) { }
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) { }
        public void onAuthenticationSucceeded(AuthResult result) { }
        public void onAuthenticationFailed() { }
    }

    /**
     * Authentication result
     */
    public static final class AuthResult {

        /**
         * Holds the crypto object rebuilt from the compat result; it is null when authentication
         * ran without one or when the compat object wrapped nothing.
         */
        private CryptoObject cryptoObject;

        public AuthResult(CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }

        public CryptoObject getCryptoObject() {
            return cryptoObject;
        }
    }

    /**
     * 基于兼容层的默认实现
     */
    private static class DefaultFingerprintBackend implements FingerprintBackend {
        @Override
        public boolean isHardwareDetected(Context context) {
            return FingerprintCompat.isHardwareDetected(context);
        }

        @Override
        public boolean hasEnrolledFingerprints(Context context) {
            return FingerprintCompat.hasEnrolledFingerprints(context);
        }

        @Override
        public void authenticate(Context context, CryptoObject cryptoObject, int flags, CancellationSignal cancellationSignal, AuthCallback callback, Handler handler) {
            // The support-library CancellationSignal is unwrapped with getCancellationSignalObject
            // before the compat call, and the callback is wrapped so compat events reach the
            // AuthCallback.
            FingerprintCompat.authenticate(context, toCompatCrypto(cryptoObject), flags,
                    cancellationSignal != null ? cancellationSignal.getCancellationSignalObject() : null,
                    wrapCallback(callback), handler);
        }

        /**
         * Checks cipher first, then signature, then mac, and wraps the first non-null one. Each
         * CryptoObject constructor sets one field and nulls the other two, so at most one is set.
         * A CryptoObject built from a null argument has none set and maps to null, the same as a
         * null input.
         */
        private static FingerprintCompat.CompatCryptoObject toCompatCrypto(CryptoObject cryptoObject) {
            if (cryptoObject == null){
                return null;
            }
            if (cryptoObject.getCipher() != null) {
                return new FingerprintCompat.CompatCryptoObject(cryptoObject.getCipher());
            }
            if (cryptoObject.getSignature() != null) {
                return new FingerprintCompat.CompatCryptoObject(cryptoObject.getSignature());
            }
            if (cryptoObject.getMac() != null) {
                return new FingerprintCompat.CompatCryptoObject(cryptoObject.getMac());
            }
            return null;
        }

        /**
         * Mirrors toCompatCrypto in the same cipher, signature, mac order and builds the
         * CryptoObject placed in AuthResult on success; returns null for a null input or for a
         * compat object that wraps nothing.
         */
        static CryptoObject fromCompatCrypto(FingerprintCompat.CompatCryptoObject compatCryptoObject) {
            if (compatCryptoObject == null){
                return null;
            }
            if (compatCryptoObject.getCipher() != null) {
                return new CryptoObject(compatCryptoObject.getCipher());
            }
            if (compatCryptoObject.getSignature() != null) {
                return new CryptoObject(compatCryptoObject.getSignature());
            }
            if (compatCryptoObject.getMac() != null) {
                return new CryptoObject(compatCryptoObject.getMac());
            }
            return null;
        }

        /**
         * callback must be non-null, because each of the four events is forwarded to it without a
         * check.
         */
        private static FingerprintCompat.AuthenticationCallback wrapCallback(final AuthCallback callback) {
            return new FingerprintCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    callback.onAuthenticationError(errMsgId, errString);
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    callback.onAuthenticationHelp(helpMsgId, helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintCompat.AuthenticationResult result) {
                    // The compat result's crypto object is converted back to a public
                    // CryptoObject, which may be null, before it reaches the caller.
                    callback.onAuthenticationSucceeded(new AuthResult(
                            fromCompatCrypto(result.getCryptoObject())));
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onAuthenticationFailed();
                }
            };
        }
    }

    /**
     * 指纹识别操作接口
     */
    private interface FingerprintBackend {

        /**
         * Each method receives the Context from the helper, so implementations need no state of
         * their own.
         */
        boolean isHardwareDetected(Context context);

        boolean hasEnrolledFingerprints(Context context);

        void authenticate(Context context, CryptoObject cryptoObject, int flags,
                          CancellationSignal cancel,
                          AuthCallback callback, Handler handler);
    }

    /**
     * <p>指纹认证使用的加密对象，包装 Signature、Cipher 或 Mac 其中之一。
     */
    public static class CryptoObject {

        /**
         * Each constructor assigns its argument to one of these and null to the other two. All
         * three are final, so the wrapped kind cannot change after construction.
         */
        private final Signature signature;
        private final Cipher cipher;
        private final Mac mac;

        public CryptoObject(Signature signature) {
            this.signature = signature;
            cipher = null;
            mac = null;
        }

        public CryptoObject(Cipher cipher) {
            this.cipher = cipher;
            signature = null;
            mac = null;
        }

        public CryptoObject(Mac mac) {
            this.mac = mac;
            cipher = null;
            signature = null;
        }
        /**
         * Callers learn the wrapped kind by seeing which getter returns non-null.
         */
        public Signature getSignature() { return signature; }
        public Cipher getCipher() { return cipher; }
        public Mac getMac() { return mac; }
    }
}
