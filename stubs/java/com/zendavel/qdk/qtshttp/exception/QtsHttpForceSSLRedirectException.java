/*
 * Stand-in for the maker's NAS request failure: the NAS takes HTTPS only and named its address.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpForceSSLRedirectException extends QtsHttpException {
    private final String mRedirectIPAddress;
    private final String mRedirectPort;

    public QtsHttpForceSSLRedirectException(String redirectIPAddress, String redirectPort) {
        super("HTTPS only: " + redirectIPAddress + ":" + redirectPort);
        mRedirectIPAddress = redirectIPAddress;
        mRedirectPort = redirectPort;
    }

    public String getRedirectIPAddress() { return mRedirectIPAddress; }
    public String getRedirectPort() { return mRedirectPort; }
}
