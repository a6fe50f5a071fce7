/*
 * Stand-in for the maker's HTTP redirect target (address and port).
 */
package com.lanmetro.common.library.datastruct;

public class QCL_RedirectInfo {
    private final String mRedirectIp;
    private final String mRedirectPort;

    public QCL_RedirectInfo(String redirectIp, String redirectPort) {
        mRedirectIp = redirectIp;
        mRedirectPort = redirectPort;
    }

    public String getRedirectIp() { return mRedirectIp; }
    public String getRedirectPort() { return mRedirectPort; }
}
