/*
 * Stand-in for the maker's second set of dialog helpers.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;

public class QBU_DialogManagerV2 {
    public static Handler getWaitingDialogHandler(Activity activity, String message, boolean cancelable,
            DialogInterface.OnKeyListener keyListener) {
        return QBU_DialogManager.getWaitingDialogHandler(activity, message, cancelable, keyListener);
    }

    public static void showMessageDialog(Context context, String title, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showAlertDialog2(Activity activity, String message, int iconId,
            DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener);
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        builder.show();
    }
}
