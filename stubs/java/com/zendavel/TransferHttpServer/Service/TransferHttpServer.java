/*
 * Stand-in for the vendor's local transfer proxy. No local proxy runs here: it does not start, so
 * the app's callers use the NAS URLs directly.
 */
package com.zendavel.TransferHttpServer.Service;

import android.content.Context;

public class TransferHttpServer {
    public TransferHttpServer(Context context) {
    }

    public boolean startHttpServer(String userAgent) {
        return false;
    }

    public void stopHttpServer() {
    }

    public String getTransferUrl(String url) {
        return null;
    }

    public String getTransferUrl(String url, String sid, boolean isMyfiles) {
        return null;
    }

    public String getTransferUrl(String url, String urlType, String sid) {
        return null;
    }

    public String getTransferUrl(String url, String urlType, String fileName, String sid) {
        return null;
    }
}
