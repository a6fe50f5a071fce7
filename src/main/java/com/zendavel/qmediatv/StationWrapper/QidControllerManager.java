/*
 * Creates one QBW_QidController on the first getInstance call and returns that same object on
 * every later call; synchronized keeps two threads from each creating one.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.app.Activity;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;

/**
 * Holds the one cloud-account controller of the app.
 */
public class QidControllerManager {
    private static QBW_QidController sQidController = null;

    public static synchronized QBW_QidController getInstance(Activity activity) {
        if (sQidController == null) {
            sQidController = new QBW_QidController();
        }
        return sQidController;
    }
}
