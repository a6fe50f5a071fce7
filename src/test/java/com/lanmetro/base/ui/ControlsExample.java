/*
 * Builds its whole screen in code: a vertical layout whose views carry the ids the library's dot
 * pager uses, followed by three buttons and a status line. Each control reports back by writing
 * into mStatus. The permission path runs from a click through mPermission to the system, then back
 * through onRequestPermissionsResult and EasyPermissions into the two callbacks at the end.
 */
package com.lanmetro.base.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.viewpager.QBU_ViewpagerWithDot;
import com.lanmetro.base.ui.activity.viewpager.WrapContentHeightViewPager;
import com.lanmetro.base.ui.widget.airplay.QBU_AirPlayAuth;
import com.lanmetro.base.ui.widget.airplay.QBU_AirPlayAuthPasscodeCallback;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;

import java.util.ArrayList;
import java.util.Arrays;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Example of the library's three controls, as a program using them would host them: a pager with
 * dots, the AirPlay passcode dialog and a runtime permission request (the microphone). The status
 * line shows what each one handed back. Start it from the launcher with the command "example".
 */
public class ControlsExample extends Activity implements QBU_DynamicPermissionCallback {
    /**
     * The permission-type code handed to QBU_DynamicPermission; a denial hands the same code back
     * in onPermissionsDenied's list.
     */
    public static final int MICROPHONE = 160;
    private TextView mStatus;
    private QBU_DynamicPermission mPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and before any view is made, so every view and dialog created
        // afterwards takes this theme.
        setTheme(R.style.Theme_AppCompat_NoActionBar);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(text(R.id.textView_title));
        root.addView(text(R.id.textView_subtitle));
        root.addView(text(R.id.textView_message));
        WrapContentHeightViewPager pager = new WrapContentHeightViewPager(this, null);
        pager.setId(R.id.qbu_pagerTutorial);
        root.addView(pager);
        // An empty container; the pager control fills it with one image button per page, three
        // here, as the test counts.
        LinearLayout dots = new LinearLayout(this);
        dots.setId(R.id.qbu_llBtnStepList);
        root.addView(dots);
        Button done = button("Done");
        // With setEnableCustomNextButton(true) below, the test finds this button invisible before
        // the last page and visible on it.
        done.setId(R.id.button_setup_container);
        done.setOnClickListener(v -> mStatus.setText("pages done"));
        Button passcode = button("Passcode");
        passcode.setOnClickListener(v -> QBU_AirPlayAuth.showPasscodeDlg(this, "Living room TV",
                new QBU_AirPlayAuthPasscodeCallback() {
                    @Override
                    public void onPositiveBtnListener(DialogInterface dialog, String code) {
                        mStatus.setText("passcode " + code);
                        // The positive path dismisses the dialog itself; the test expects no
                        // dialog left after OK.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeBtnListener() {
                        // Nothing is dismissed on this path, yet the test finds no dialog after
                        // Cancel, so the control closes it there.
                        mStatus.setText("passcode cancelled");
                    }
                }));
        // Kept in a field because onRequestPermissionsResult hands it to EasyPermissions later.
        mPermission = new QBU_DynamicPermission(this, this);
        Button microphone = button("Microphone");
        // A new list on each click; whether the library asks, explains first or points to the
        // settings page depends on earlier answers, as the test traces.
        microphone.setOnClickListener(v -> mPermission.checkPermission(new ArrayList<>(Arrays.asList(MICROPHONE))));
        // Created after the listeners that use it; they run only on a click, after onCreate has
        // returned, so mStatus is set by then.
        mStatus = new TextView(this);
        // Button extends TextView, so one array adds the three buttons and then the status line,
        // in this order.
        for (TextView view : new TextView[]{done, passcode, microphone, mStatus}) {
            root.addView(view);
        }
        setContentView(root);

        // Built only after setContentView, because it is handed the root and works on the views
        // added above.
        QBU_ViewpagerWithDot pages = new QBU_ViewpagerWithDot(this, root, false);
        pages.setEnableCustomNextButton(true);
        pages.init(Arrays.asList(
                new QBU_ViewpagerWithDot.StepsPageInfo(R.drawable.qbu_device_icon_placeholder, "Find", "Step 1", "Find your NAS"),
                new QBU_ViewpagerWithDot.StepsPageInfo(R.drawable.qbu_device_icon_placeholder, "Log in", "Step 2", "Log in to it"),
                new QBU_ViewpagerWithDot.StepsPageInfo(R.drawable.qbu_device_icon_placeholder, "Play", "Step 3", "Play your media")));
    }

    private TextView text(int id) {
        TextView view = new TextView(this);
        view.setId(id);
        return view;
    }

    private Button button(String label) {
        Button button = new Button(this);
        button.setText(label);
        return button;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions hands the results to mPermission, which reports back through the two
        // callbacks below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, mPermission);
    }

    @Override
    public void onPermissionsGranted() {
        mStatus.setText("microphone granted");
    }

    @Override
    public void onPermissionsDenied(ArrayList<Integer> deniedPermissionTypes) {
        // The list holds the library's type codes, not permission strings, so MICROPHONE prints as
        // [160].
        mStatus.setText("denied " + deniedPermissionTypes);
    }
}
