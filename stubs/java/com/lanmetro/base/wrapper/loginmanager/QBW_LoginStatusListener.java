/*
 * Stand-in for the maker's login progress callback.
 */
package com.lanmetro.base.wrapper.loginmanager;

public interface QBW_LoginStatusListener {
    void notifyConnectionTypeChange(String address);

    void sendInformation(String information);
}
