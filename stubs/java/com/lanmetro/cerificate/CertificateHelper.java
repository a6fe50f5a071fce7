/*
 * Stand-in for the maker's certificate helper. A NAS's self-signed certificate is trusted once the
 * user accepted it (the server record's certificate pass) or once a login over HTTPS succeeded (the
 * white list). Other HTTPS connections keep the platform's checks.
 */
package com.lanmetro.cerificate;

import android.content.Context;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CertificateHelper {
    private static final Set<String> sWhiteList = Collections.synchronizedSet(new HashSet<String>());

    public static void addWhiteList(String uniqueID) {
        sWhiteList.add(uniqueID);
    }

    public static void removeCertification(String uniqueID, Context context) {
        sWhiteList.remove(uniqueID);
    }

    public static void applyTrust(HttpsURLConnection connection, String uniqueID, boolean certificatePass) {
        if (!certificatePass && !sWhiteList.contains(uniqueID)) {
            return;
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, new SecureRandom());
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.setHostnameVerifier((hostname, session) -> true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
