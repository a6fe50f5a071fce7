/*
 * Shows a device passcode prompt and a set of unsupported-device notices, all through static
 * methods and static state. showPasscodeDlg builds a non-cancelable dialog with four code fields;
 * their text watchers and key listeners move focus between fields and enable OK only when all four
 * hold text. OK passes the joined code to the callback without closing the dialog, so the caller
 * either dismisses it or calls showPasscodeInvalidMsg. The static fields describe only the most
 * recently shown passcode dialog and are cleared when that dialog is dismissed. The remaining
 * public methods build a message from string resources and show it through showNotSupportDlg.
 */
package com.lanmetro.base.ui.widget.airplay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class QBU_AirPlayAuth {
    private static final String NEED_DMS_VERSION =  "430.1.6.0";
    /**
     * Shared by the watchers and listeners of every field; they point at the current dialog's
     * fields and are nulled when it is dismissed.
     */
    private static EditText code1, code2, code3, code4;
    private static AlertDialog passcodeDialog;
    /**
     * Holds the four fields in order 1 to 4; focus moves by position in this list, so the order of
     * the adds in initPasscodeUI matters.
     */
    private static ArrayList<EditText> codeList = new ArrayList<EditText>();
    /**
     * Set by the first key event from any field and never cleared in this class; once true, the
     * text watchers leave backward focus moves on deletion to CustomOnKeyListener.
     */
    private static boolean canDetectOnKeyListener = false;

    /**
     * Does nothing for a null context. Only one passcode dialog is tracked: a second call replaces
     * the static dialog and field references with the new dialog's.
     */
    public static void showPasscodeDlg(Context context, String deviceName, final QBU_AirPlayAuthPasscodeCallback callback) {

        if (context != null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mDialogView = mInflater.inflate(R.layout.qbu_airplay_passcode, null);

            // OK and Cancel get null listeners here and real ones in onShow, because a listener
            // set on the button view after showing replaces the builder's handler, which would
            // dismiss the dialog. setCancelable(false) also keeps Back from closing it.
            passcodeDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.qbu_airplay_passcode_title))
                    .setView(mDialogView)
                    .setPositiveButton(context.getResources().getString(R.string.ok), null)
                    .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                    .setCancelable(false).create();

            if (deviceName != null && !deviceName.isEmpty()) {
                // The device name is inserted into the message resource with String.format; a null
                // or empty name leaves the layout's own text unchanged.
                String msg = String.format(context.getResources().getString(R.string.qbu_airplay_passcode_msg), deviceName);
                TextView tvDeviceName = (TextView) mDialogView.findViewById(R.id.passcode_device_name);
                if (tvDeviceName != null)
                    tvDeviceName.setText(msg);
            }
            initPasscodeUI(mDialogView);
            final DialogInterface dialog = passcodeDialog;
            passcodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    AlertDialog alertDialog = (AlertDialog) dialogInterface;

                    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // OK starts disabled; CustomTextWatcher enables it once all four fields hold
                    // text.
                    button.setEnabled(false);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears any earlier invalid-code notice before reporting. The code is
                            // the four fields joined in order, so 1, 2, 3 and 4 give 1234. The
                            // dialog stays open, and the callback decides whether to dismiss it or
                            // call showPasscodeInvalidMsg(true).
                            showPasscodeInvalidMsg(false);
                            if (callback != null)
                                callback.onPositiveBtnListener(dialog, code1.getText().toString() + code2.getText().toString() + code3.getText().toString() + code4.getText().toString());
                        }
                    });

                    Button button2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (callback != null)
                                callback.onNegativeBtnListener();
                            // Cancel must dismiss the dialog itself because its default handler
                            // was replaced; the callback runs first.
                            dialog.dismiss();
                        }
                    });
                }
            });

            passcodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Compares identity, so dismissing an older dialog after a newer one was shown
                    // does not wipe the newer one's state.
                    if (passcodeDialog == dialogInterface) {
                        passcodeDialog = null;
                        code1 = code2 = code3 = code4 = null;
                        if (codeList != null)
                            codeList.clear();
                    }
                }
            });

            passcodeDialog.show();
        }
    }

    private static void initPasscodeUI(View mDialogView) {
        if (mDialogView != null) {
            // Emptied so the list holds only this dialog's fields; otherwise fields from an
            // earlier dialog would stay at the front and throw off the index-based focus moves.
            if (codeList == null)
                codeList = new ArrayList<EditText>();
            else
                codeList.clear();

            code1 = (EditText) mDialogView.findViewById(R.id.passcode_1);
            code1.addTextChangedListener(new CustomTextWatcher(code1));
            code1.setOnKeyListener(new CustomOnKeyListener(code1));
            // The first field takes focus so that typing starts there.
            code1.requestFocus();
            codeList.add(code1);

            code2 = (EditText) mDialogView.findViewById(R.id.passcode_2);
            code2.addTextChangedListener(new CustomTextWatcher(code2));
            code2.setOnKeyListener(new CustomOnKeyListener(code2));
            codeList.add(code2);

            code3 = (EditText) mDialogView.findViewById(R.id.passcode_3);
            code3.addTextChangedListener(new CustomTextWatcher(code3));
            code3.setOnKeyListener(new CustomOnKeyListener(code3));
            codeList.add(code3);

            code4 = (EditText) mDialogView.findViewById(R.id.passcode_4);
            code4.addTextChangedListener(new CustomTextWatcher(code4));
            code4.setOnKeyListener(new CustomOnKeyListener(code4));
            codeList.add(code4);
        }
    }

    /**
     * Does nothing when there is no current dialog or its layout lacks the notice view; true shows
     * the notice and false removes it with GONE.
     */
    public static void showPasscodeInvalidMsg(boolean isInvalid) {
        if (passcodeDialog != null) {
            View mDialogView = passcodeDialog.findViewById(R.id.passcode_invalid);
            if (mDialogView != null) {
                if (isInvalid) {
                    mDialogView.setVisibility(View.VISIBLE);
                } else {
                    mDialogView.setVisibility(View.GONE);
                }
            }
        }
    }

    public static void showNeedDmsDlg(Context context, DialogInterface.OnClickListener posBtnClickListener) {
        if (context != null) {
            // The empty title makes showNotSupportDlg skip setTitle; the required-version constant
            // fills the message format.
            String title = "";
            String msg = String.format(context.getResources().getString(R.string.qbu_airplay_enable_need_dms), NEED_DMS_VERSION);
            showNotSupportDlg(context, title, msg, posBtnClickListener);
        }
    }

    public static void showNotSupportDlgOnAppleTv3(Context context, DialogInterface.OnClickListener posBtnClickListener) {
        if (context != null) {
            String title = context.getResources().getString(R.string.qbu_airplay_not_support_title);
            // Produces the header, a blank line, then two numbered steps, each step line starting
            // with a space.
            String msg =    context.getResources().getString(R.string.qbu_airplay_not_support_msg1) + "\n" +
                            "\n 1. " + context.getResources().getString(R.string.qbu_airplay_not_support_msg5) +
                            "\n 2. " + context.getResources().getString(R.string.qbu_airplay_not_support_msg6);

            showNotSupportDlg(context, title, msg, posBtnClickListener);
        }
    }

    public static void showNotSupportDlgOnAppleTv4(Context context, DialogInterface.OnClickListener posBtnClickListener) {
        if (context != null) {
            String title = context.getResources().getString(R.string.qbu_airplay_not_support_title);
            // Same layout as the previous method, but with three numbered steps.
            String msg =    context.getResources().getString(R.string.qbu_airplay_not_support_msg1) + "\n" +
                            "\n 1. " + context.getResources().getString(R.string.qbu_airplay_not_support_msg2) +
                            "\n 2. " + context.getResources().getString(R.string.qbu_airplay_not_support_msg3) +
                            "\n 3. " + context.getResources().getString(R.string.qbu_airplay_not_support_msg4);

            showNotSupportDlg(context, title, msg, posBtnClickListener);
        }
    }

    /**
     * A non-cancelable notice with one button; title and message are set only when non-empty, and
     * OK forwards to the given listener when it is non-null. Any exception while building or
     * showing is logged and swallowed, so the caller gets neither a dialog nor an error.
     */
    private static void showNotSupportDlg(Context context, String title, String msg, final DialogInterface.OnClickListener posBtnClickListener) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setCancelable(false);
            if (title != null && !title.isEmpty())
                alert.setTitle(title);
            if (msg != null && !msg.isEmpty())
                alert.setMessage(msg);
            alert.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (posBtnClickListener != null)
                        posBtnClickListener.onClick(dialog, whichButton);
                }
            });
            alert.show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private static class CustomTextWatcher implements TextWatcher{

        private EditText currentEditText;
        private boolean isDelClicked = false;

        private CustomTextWatcher(EditText editText){
            this.currentEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Fewer characters after the change than are being replaced means a deletion;
            // backspace over one digit gives count 1 and after 0.
            if(after < count) {
                isDelClicked = true;
            } else {
                isDelClicked = false;
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Rechecked on every edit of any field, so clearing one field disables OK again.
            if (passcodeDialog != null) {
                if (!TextUtils.isEmpty(code1.getText()) && !TextUtils.isEmpty(code2.getText()) && !TextUtils.isEmpty(code3.getText()) && !TextUtils.isEmpty(code4.getText())) {
                    passcodeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    passcodeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            if(isDelClicked) {
               // Used only while no key event has been seen, that is, when deletions arrive as
               // text edits alone; the first field has no previous field and keeps focus.
               if(!canDetectOnKeyListener) {
                   if(codeList != null) {
                       for(int i=0; i< codeList.size(); i++) {
                           EditText nowET = codeList.get(i);
                           if(currentEditText == nowET) {
                               if(i > 0) {
                                   EditText preET = codeList.get(i-1);
                                   if(preET != null)
                                       preET.requestFocus();
                                   break;
                               }
                           }
                       }
                   }
               }

            } else if(!s.toString().isEmpty()) {
                if(currentEditText != null) {
                    if(codeList != null) {
                        for(int i=0; i< codeList.size(); i++) {
                            EditText nowET = codeList.get(i);
                            if(currentEditText == nowET) {
                                if(i < codeList.size()-1) {
                                    EditText nextET = codeList.get(i+1);
                                    if(nextET != null)
                                        nextET.requestFocus();
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    private static class CustomOnKeyListener implements View.OnKeyListener {

        private EditText currentEditText;

        private CustomOnKeyListener(EditText editText){
            this.currentEditText = editText;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Records that this input path delivers key events, which moves backward focus
            // handling from the watchers to this listener.
            canDetectOnKeyListener = true;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if(currentEditText != null && codeList != null && (keyCode == KeyEvent.KEYCODE_DEL)) {
                    // Backspace in an already empty field changes no text, so no watcher fires;
                    // this branch moves focus to the previous field instead.
                    if(TextUtils.isEmpty(currentEditText.getText())) {
                        for(int i=0; i< codeList.size(); i++) {
                            EditText nowET = codeList.get(i);
                            if(currentEditText == nowET) {
                                if(i > 0) {
                                    EditText preET = codeList.get(i-1);
                                    if(preET != null)
                                        preET.requestFocus();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Returns false so that the EditText still handles the key itself.
            return false;
        }
    }
}
