package com.obnolio.loginmobileauth;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** A certificate for an HTTPS MockWebServer on 127.0.0.1, put in the platform's trust store while a test runs. */
public final class TrustedTestCertificate implements AutoCloseable {

    public final HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
    private final File trustStore;

    public TrustedTestCertificate() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty key store that can take entries.
        trusted.load(null, null);
        trusted.setCertificateEntry("server", certificate.certificate());
        trustStore = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
    }

    public HandshakeCertificates serverCertificates() {
        return new HandshakeCertificates.Builder().heldCertificate(certificate).build();
    }

    @Override
    public void close() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        trustStore.delete();
    }
}
