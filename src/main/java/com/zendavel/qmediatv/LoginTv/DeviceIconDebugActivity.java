/*
 * A debug screen for device icons: it looks up an icon for a typed model name and shows it tinted
 * with the current style colour, and it lets the user change or turn off the icon debug URL
 * setting. URL edits are compared against defaultUrl, the last saved value. Any change, or a
 * disabled debug mode found on resume, deletes the icon folder and shows a dialog asking for an
 * app restart. Tapping the dialog button only finishes this activity.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.deviceicon.imp.Setting;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.debugtools.DebugLog;

//noinspection ALL
public class DeviceIconDebugActivity extends Activity {
    private static String TAG = "[DeviceIconDebugActivity]----";

    private EditText mInput, mInputUrl;
    private TextView textView;
    private ImageView imageView;
    /**
     * The last style colour string read; it is kept so useColor is parsed again only when the
     * string changes.
     */
    private String iconColor;
    private int useColor;
    /**
     * The baseline the URL field is compared against. After each confirm it holds the value that
     * was just saved.
     */
    private String defaultUrl ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbu_device_icon_test);

        mInput = (EditText) findViewById(R.id.et_model_name);
        mInput.requestFocus();
        mInputUrl = (EditText) findViewById(R.id.et_debug_url);
        if (mInputUrl!=null){
            mInputUrl.setText(Setting.getDebugModeUrl(this));
            // Recording the loaded value means pressing confirm without editing gives no restart
            // prompt.
            defaultUrl = mInputUrl.getText().toString();
        }

        textView = (TextView) findViewById(R.id.tv_info);
        imageView = (ImageView) findViewById(R.id.iv_icon);

        TextView tvDebugConfigInfo = (TextView) findViewById(R.id.tv_debug_config_info);
        tvDebugConfigInfo.setText(QnapDeviceIcon.getDebugConfig().toString());

        TextView tvDbInfo = (TextView) findViewById(R.id.tv_db_info);
        tvDbInfo.setText(QnapDeviceIcon.getUsingDbInfo().toString());

        Button go = (Button) findViewById(R.id.dv_btn);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateIconFromEditTestContent();
            }
        });


        Button officialUrl = (Button) findViewById(R.id.button_official);
        officialUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInputUrl!=null) {
                    // The preset URL is put in the field first, so the call below compares and
                    // saves it like a typed edit.
                    mInputUrl.setText("https://update.vendor.example/SoftwareReleaseS.xml");
                }
                // The returned text becomes the new baseline. A second press with the same field
                // text then saves again but shows no dialog.
                defaultUrl = changePathAndShowResart(defaultUrl);
            }
        });
        Button btnConfirm = (Button) findViewById(R.id.button_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultUrl = changePathAndShowResart(defaultUrl);
            }
        });
        Button btnDisable = (Button) findViewById(R.id.button_disable);
        btnDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Setting.changeNASIconDebugMode(DeviceIconDebugActivity.this,false);
                showRestartDlg();
            }
        });
        if (getActionBar()!=null) {
            getActionBar().setTitle("Device Icon Test");
        }
    }

    /**
     * Empty or unknown model names fall to the error branch when getPath returns null or an empty
     * path. Exceptions are only logged, so a parse failure leaves the previous tint in place.
     */
    private void UpdateIconFromEditTestContent() {
        String log = mInput.getText().toString();
        try {
            IconPath iconPath = QnapDeviceIcon.getPath(log);
            if (iconPath != null && !TextUtils.isEmpty(iconPath.path)) {
                textView.setText(iconPath.cacheName);
                // The cache name is passed with the file URI, so the loader caches the image under
                // that name.
                QmediaShareResource.getImageLoader(DeviceIconDebugActivity.this).displayImage("file://" + iconPath.path,
                        iconPath.cacheName, imageView,
                        QmediaShareResource.NasIconOption);
            } else {
                textView.setText("DB error!");
                imageView.setImageResource(R.drawable.ic_nas_0b_t1);
            }
            //icon color
            if (iconColor == null) {
                // Color.parseColor throws IllegalArgumentException on an unparseable string, which
                // lands in the catch below.
                iconColor = QnapDeviceIcon.getCurrentStyleColorString();
                useColor = Color.parseColor(iconColor);
            } else {
                String app_nice_newString = QnapDeviceIcon.getCurrentStyleColorString();
                if (!app_nice_newString.equals(iconColor)) {
                    iconColor = app_nice_newString;
                    useColor = Color.parseColor(iconColor);
                }
            }
            imageView.setColorFilter(useColor);
        } catch (Exception e) {
            DebugLog.log(TAG + e);
        }
    }

    /**
     * Example: with defaltData "a" and the field holding "b", the dialog is shown, "b" is saved
     * and "b" is returned. A null baseline counts as "", so any non-empty text prompts a restart.
     */
    private String changePathAndShowResart(String defaltData) {
        String curStr = "";
        if (defaltData == null) {
            defaltData = "";
        }
        if (mInputUrl != null) {
            curStr = mInputUrl.getText().toString();
        }
        if (curStr != null && !curStr.equalsIgnoreCase(defaltData)) {
            showRestartDlg();
        }
        // Saving happens whether or not the text changed. When the field is missing, the empty
        // string is stored.
        Setting.setDebugModeUrl(this, curStr);
        return curStr;
    }

    private void showRestartDlg() {
        // The folder is deleted as soon as the dialog is requested, before the user responds.
        QnapDeviceIcon.deleteNASIconFolder();
        QBU_DialogManagerV2.showAlertDialog2(this, "Please restart app !!!!", 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    finish();
                } catch (Exception e) {
                    DebugLog.log(TAG + e);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The dialog appears only when icon debug mode is off, including right after the disable
        // button turns it off.
        if (Setting.isNASIconDebugModeEnable(this)){
        }else{
            showRestartDlg();
        }
    }
}
