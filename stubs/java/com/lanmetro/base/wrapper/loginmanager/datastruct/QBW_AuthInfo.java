/*
 * Stand-in for the maker's login request: the server, the addresses to try, and whether a failed
 * address moves on to the next.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.tutkcontroller.VlinkController1_1;

import java.util.ArrayList;
import java.util.List;

public class QBW_AuthInfo {
    private QCL_Server mServer = null;
    private List<QCL_IPInfoItem> mIPInfoList = null;
    private QBW_LoginStatusListener mLoginStatusListener = null;
    private boolean mAutoTryNextMethod = true;

    public QCL_Server getServer() { return mServer; }

    /** The given addresses, else the server's host on its port. */
    public List<QCL_IPInfoItem> getIPInfoList() {
        if (mIPInfoList != null) {
            return mIPInfoList;
        }
        List<QCL_IPInfoItem> list = new ArrayList<>();
        if (mServer != null) {
            list.add(new QCL_IPInfoItem(mServer.getHost(), mServer.getPort(), 0, 1, 0, false, true));
        }
        return list;
    }

    /** No cloud relay is used here. */
    public VlinkController1_1 getVlinkController() { return null; }
    public QBW_LoginStatusListener getLoginStatusListener() { return mLoginStatusListener; }
    public boolean isAutoTryNextMethod() { return mAutoTryNextMethod; }

    public static class Builder {
        private final QBW_AuthInfo mInfo = new QBW_AuthInfo();

        public Builder(Context context) {
        }

        public Builder setServer(QCL_Server server) { mInfo.mServer = server; return this; }
        public Builder setIPInfoList(List<QCL_IPInfoItem> list) { mInfo.mIPInfoList = list; return this; }
        public Builder setLoginStatusListener(QBW_LoginStatusListener listener) { mInfo.mLoginStatusListener = listener; return this; }
        public Builder setCheckUrl(boolean checkUrl) { return this; }
        public Builder setAutoTryNextMethod(boolean autoTry) { mInfo.mAutoTryNextMethod = autoTry; return this; }
        public QBW_AuthInfo build() { return mInfo; }
    }
}
