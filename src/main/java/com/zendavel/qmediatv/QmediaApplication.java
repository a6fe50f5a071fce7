/*
 * At startup, sets up the device icon library with this context, the "androidtv" color style and
 * the region check's China flag. It then puts Conscrypt first in the security provider list; a
 * failure there is printed and startup continues.
 */
package com.zendavel.qmediatv;

import androidx.multidex.MultiDexApplication;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

import java.security.Security;

import org.conscrypt.Conscrypt;

public class QmediaApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        QnapDeviceIcon.initContext(this);
        QnapDeviceIcon.setColorStyle("androidtv");
        QnapDeviceIcon.setChina(QCL_RegionUtil.isInChina(this));
        try {
            Security.insertProviderAt(Conscrypt.newProvider(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
