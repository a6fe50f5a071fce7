/*
 * Stand-in for the device-icon library's callback interface.
 */
package com.zendavel.deviceicon.imp;

public interface IDeviceIcon {
    interface DataChangeCallback {
        void onDeviceIconDataChanged();
    }
}
