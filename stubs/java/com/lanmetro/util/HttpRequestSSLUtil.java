/*
 * Stand-in for the maker's HTTPS helper: applies the certificate trust of one server.
 */
package com.lanmetro.util;

import android.content.Context;

import com.lanmetro.cerificate.CertificateHelper;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequestSSLUtil {
    private final String mUniqueID;
    private final boolean mCertificatePass;

    public HttpRequestSSLUtil(Context context, String uniqueID, boolean certificatePass) {
        mUniqueID = uniqueID;
        mCertificatePass = certificatePass;
    }

    public void setConnectionInfo(HttpsURLConnection connection) {
        CertificateHelper.applyTrust(connection, mUniqueID, mCertificatePass);
    }
}
