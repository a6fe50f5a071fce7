/*
 * Stand-in for the maker's cloud-relay look-up settings.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class QBW_VlinkInfoConfiguration {
    private QCL_Server mServer;

    public QCL_Server getServer() { return mServer; }

    public static class Builder {
        private final QBW_VlinkInfoConfiguration mConfiguration = new QBW_VlinkInfoConfiguration();

        public Builder setServer(QCL_Server server) { mConfiguration.mServer = server; return this; }
        public Builder setLoginStatusListener(QBW_LoginStatusListener listener) { return this; }
        public Builder setContext(Context context) { return this; }
        public QBW_VlinkInfoConfiguration build() { return mConfiguration; }
    }
}
