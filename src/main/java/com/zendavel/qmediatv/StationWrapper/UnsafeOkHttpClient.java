/*
 * Builds a new OkHttpClient whose TLS accepts any server certificate chain and any host name. A
 * trust manager with empty checks is installed in a TLS SSLContext, that context's socket factory
 * is set on the client, and the host name verifier always returns true.
 */
package com.zendavel.qmediatv.StationWrapper;

import com.squareup.okhttp.OkHttpClient;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The image client for Picasso: a NAS serves its thumbnails over HTTPS with its own certificate,
 * so any certificate and host name are accepted.
 */
public class UnsafeOkHttpClient {
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            final X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // Returns an empty array rather than null, so no accepted issuers are
                    // advertised.
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            OkHttpClient client = new OkHttpClient();
            client.setSslSocketFactory(sslContext.getSocketFactory());
            client.setHostnameVerifier((hostname, session) -> true);
            return client;
        } catch (Exception e) {
            // A failure in SSLContext.getInstance or init is rethrown unchecked, so callers have
            // no checked exception to handle.
            throw new RuntimeException(e);
        }
    }
}
