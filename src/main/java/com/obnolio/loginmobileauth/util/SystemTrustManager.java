/*
 * X509 trust manager that forwards server and client certificate checks, and the accepted-issuer
 * list, to the platform's default trust manager, logging each call through android.util.Log
 * regardless of the LogUtil flag.
 */
package com.obnolio.loginmobileauth.util;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SystemTrustManager implements TrustManager, X509TrustManager {
    public SystemTrustManager() {
    }

    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        Log.i("Trust","time" + 3);
        // A new TrustManagerFactory is built on each check; a CertificateException from it or from
        // the default manager propagates and rejects the chain.
        getDefaultTrustManager().checkServerTrusted(certs, authType);
    }

    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        Log.i("Trust","time" + 3);
        getDefaultTrustManager().checkClientTrusted(certs, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
        Log.i("Trust","time" + 3);
        try {
            return getDefaultTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            // If no default manager can be obtained, an empty issuer list is returned instead of
            // an exception.
            return new X509Certificate[0];
        }
    }

    // Certificate checks are delegated to the platform's default trust store
    private static X509TrustManager getDefaultTrustManager() throws CertificateException {
        // Returns the first X509TrustManager the factory offers; factory errors are wrapped as
        // CertificateException so callers handle one exception type.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }
}
