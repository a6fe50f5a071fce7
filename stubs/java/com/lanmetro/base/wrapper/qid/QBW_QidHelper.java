/*
 * Stand-in for the maker's cloud-account (QID) refresh, a sign-in service: nothing to refresh here.
 */
package com.lanmetro.base.wrapper.qid;

import android.content.Context;

public class QBW_QidHelper {
    public static void updateAllQIDInfoByThread(Context context) {
    }
}
