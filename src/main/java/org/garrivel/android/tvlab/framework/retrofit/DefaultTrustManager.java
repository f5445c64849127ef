/*
 * X509 trust manager that passes every check to the platform's default trust manager, which each
 * instance looks up once through a TrustManagerFactory. A certificate rejection is rethrown as an
 * unchecked IllegalArgumentException, so callers get a runtime exception rather than a
 * CertificateException.
 */
package org.garrivel.android.tvlab.framework.retrofit;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DefaultTrustManager implements X509TrustManager {

    private final X509TrustManager mPlatformTrustManager = platformTrustManager();

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            // The first X509TrustManager among the factory's managers is used; if there is none,
            // construction fails with IllegalStateException.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager)
                    return (X509TrustManager) manager;
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            mPlatformTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            // The original CertificateException is kept as the cause.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            mPlatformTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mPlatformTrustManager.getAcceptedIssuers();
    }
}
