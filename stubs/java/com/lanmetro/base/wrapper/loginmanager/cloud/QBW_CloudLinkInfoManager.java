/*
 * Stand-in for the maker's cloud-relay look-up (a vendor service): not available here, so it finds
 * no relay and touches no network.
 */
package com.lanmetro.base.wrapper.loginmanager.cloud;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.zendavel.tutkcontroller.VlinkController1_1;

public class QBW_CloudLinkInfoManager {
    private static final QBW_CloudLinkInfoManager sInstance = new QBW_CloudLinkInfoManager();

    public static QBW_CloudLinkInfoManager getInstance() {
        return sInstance;
    }

    public VlinkController1_1 getVlinkInfo(QBW_VlinkInfoConfiguration configuration, QBW_CommandResultController controller,
            boolean forceUpdate) {
        return null;
    }
}
