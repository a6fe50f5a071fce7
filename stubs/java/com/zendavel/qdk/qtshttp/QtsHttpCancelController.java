/*
 * Stand-in for the maker's request cancel flag. It may carry a command result controller, which
 * it then reports as cancelled too.
 */
package com.zendavel.qdk.qtshttp;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;

public class QtsHttpCancelController {
    private volatile boolean mCancelled = false;
    private QBW_CommandResultController mController = new QBW_CommandResultController();

    public void setObject(QBW_CommandResultController controller) {
        mController = controller != null ? controller : new QBW_CommandResultController();
    }

    public QBW_CommandResultController getCommandResultController() {
        return mController;
    }

    public void setCancel() {
        mCancelled = true;
        mController.cancel();
    }

    public boolean isCancelled() {
        return mCancelled || mController.isCancelled();
    }
}
