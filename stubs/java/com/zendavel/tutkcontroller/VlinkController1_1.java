/*
 * Stand-in for the vendor's cloud relay connection. No relay is ever made here (the look-up answers
 * "not available"), so no instance of this type is created.
 */
package com.zendavel.tutkcontroller;

import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;

public class VlinkController1_1 {
    private final CloudDeviceConnectionInfo mConnectionInfo = new CloudDeviceConnectionInfo();

    public CloudDeviceConnectionInfo getCloudDeviceConnectionInfo() {
        return mConnectionInfo;
    }

    public String getSearchDeviceId() {
        return "";
    }
}
