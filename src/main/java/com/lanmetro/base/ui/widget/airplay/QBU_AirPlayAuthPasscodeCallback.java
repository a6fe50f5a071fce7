package com.lanmetro.base.ui.widget.airplay;

import android.content.DialogInterface;

/**
 * Told how the AirPlay passcode dialog closed: OK with the four digits, or Cancel.
 */
public interface QBU_AirPlayAuthPasscodeCallback {
    void onPositiveBtnListener(DialogInterface dialog, String passcode);

    void onNegativeBtnListener();
}
