/*
 * Shows a title-less loading dialog from dialog_loading, with a transparent background and
 * anchored at the top-left of the window; setText changes its message. The back key and touches
 * outside the window close it. When setDialogCanceledOnTouchOutside(true) has been called,
 * releasing a touch on the dialog itself also dismisses it.
 */
package com.zendavel.qmediatv.Widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.zendavel.qmediatv.R;

public class LoadingDialog extends Dialog {
    Context mContext = null;
    /**
     * Controls only the ACTION_UP dismissal in onTouchEvent and starts false. It is separate from
     * the framework flag set by setCanceledOnTouchOutside in the constructor.
     */
    boolean mCancelable = false;
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT)); //可以去掉背景色
        getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;//跟對齊方式相反，結果代表對齊方式的位置方案

        // Returning false after cancel does not consume the back key, so the event still reaches
        // the dialog's default key handling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //Cancel the dialog on back key
                if(keyCode == KeyEvent.KEYCODE_BACK)
                    dialog.cancel();
                return false;
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_loading);
    }

    public void setDialogCanceledOnTouchOutside(boolean enabled){
        mCancelable = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // isShowing stops a second dismiss of a dialog that is already gone. The event is still
        // passed to the superclass, so its outside-touch cancel keeps working.
        if (event.getAction() == MotionEvent.ACTION_UP && mCancelable && isShowing()) {
            dismiss();
        }
        return super.onTouchEvent(event);
    }

    public void setText(String text){
        // The view is looked up on each call. If no view with that id is found, the text is left
        // unchanged.
        TextView loadingTextView = (TextView) findViewById(R.id.loading_text_view);

        if (loadingTextView != null)
            loadingTextView.setText(text);
    }
}
