/*
 * Stand-in for the maker's cloud-account (QID) device list, a sign-in service: no account is
 * signed in here, so it holds no devices.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import com.lanmetro.common.library.datastruct.QCL_Server;

public class QBW_QidController {
    public int getCloudDeviceListCount() {
        return 0;
    }

    public QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server) {
        return server;
    }
}
