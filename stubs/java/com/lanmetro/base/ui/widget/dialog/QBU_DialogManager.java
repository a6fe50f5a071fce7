/*
 * Stand-in for the maker's dialog helpers: plain AlertDialogs, and a waiting dialog driven by
 * handler messages (1 shows it, 2 dismisses it).
 */
package com.lanmetro.base.ui.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class QBU_DialogManager {
    public static final int MSG_SHOW = 1;
    public static final int MSG_DISMISS = 2;

    public static Handler getWaitingDialogHandler(final Activity activity, final String message,
            final boolean cancelable, final DialogInterface.OnKeyListener keyListener) {
        return new Handler(Looper.getMainLooper()) {
            private ProgressDialog mDialog = null;

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SHOW) {
                    if (mDialog == null && !activity.isFinishing()) {
                        mDialog = new ProgressDialog(activity);
                        mDialog.setMessage(message);
                        mDialog.setCancelable(cancelable);
                        mDialog.setCanceledOnTouchOutside(false);
                        mDialog.setOnKeyListener(keyListener);
                        mDialog.show();
                    }
                } else if (msg.what == MSG_DISMISS) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    mDialog = null;
                }
            }
        };
    }

    public static void showAlertDialog(Activity activity, String message, int iconId,
            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener);
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        builder.show();
    }
}
