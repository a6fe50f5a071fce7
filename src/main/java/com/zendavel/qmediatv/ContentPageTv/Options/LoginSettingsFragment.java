/*
 * Builds a leanback guided-step settings screen for the current session. It shows read-only rows
 * for the app version, the connected server's name and host, and the user name, followed by
 * region, license, EULA, privacy, an optional developer-mode picker and logout. Clicks either push
 * another guided step (logout, region or license list), open a browser activity with a license
 * link, or feed two hidden tap counters. Seven taps on the version row open a dialog that turns on
 * the log reporter and inserts the developer-mode picker. Once that has happened, ten taps on the
 * server row switch on device icon debug mode, and picking the zero value in the picker undoes
 * both.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.Setting;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.ContentPageTv.Options.license.LicenseListFragment;
import com.zendavel.qmediatv.LoginTv.DeviceIconDebugActivity;
import com.zendavel.qmediatv.LoginTv.WebBrowserActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginSettingsFragment extends BaseGuidedStepFragment {

    /**
     * These ids double as the switch keys in onGuidedActionClicked. ACTION_ID_DEBUG_MODE is also
     * used as a list position when the picker is inserted and as the prefix of its sub-action ids.
     */
    private final int ACTION_ID_VERSION                 = 0;
    private final int ACTION_ID_DEVICE_INFO             = 1;
    private final int ACTION_ID_USER_NAME               = 2;
    private final int ACTION_ID_REGION                  = 3;
    private final int ACTION_ID_LICENSE                 = 4;
    private final int ACTION_ID_END_USER_LICENSE        = 5;
    private final int ACTION_ID_PRIVACY_POLICY          = 6;
    private final int ACTION_ID_DEBUG_MODE              = 7;
    private final int ACTION_ID_LOGOUT                  = 8;
    private final int ACTION_ID_DEBUG_DEVICE_ICON       = 99;
    /**
     * Sub-action ids are parent id times this offset plus the entry's index. For example, parent 7
     * gives 700, 701 and so on, and dividing by 100 recovers 7 as long as the list holds fewer
     * than 100 entries.
     */
    private final int PARRENT_ID_OFFSET                 = 100;

    /**
     * These counters are static, so taps keep counting across new instances of this fragment
     * within the process. onCreateActions, onResume and disableDebugMode set them back to zero.
     */
    protected static int nClickCounter = 0;
    protected static int nDeviceIconClickCounter = 0;
    /**
     * Display labels and matching int values for the developer-mode picker. addDebugModeAction
     * fills them from two parallel resource arrays, and they stay null until it runs.
     */
    private List<String> mDebugModeList = null;
    private List<Integer> mDebugModeValueList = null;
    /**
     * Besides being the row's title, this text is how disableDebugMode finds the icon debug row in
     * order to remove it.
     */
    private final String TextPageTitle = "DeviceIconDebug Info";


    /**
     * Refreshes the region row each time this step comes back to the front, so a change made while
     * another step was on top shows here.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        GuidedAction action = findActionById(ACTION_ID_REGION);
        if(action != null){
            boolean IS_CHINA = QCL_RegionUtil.isInChina(getActivity());
            String settingDesp = getResources().getString((IS_CHINA==true)?R.string.qbu_region_china:R.string.qbu_region_global);
            action.setDescription(settingDesp);
        }

        // Starting the icon counter over whenever icon debug mode is off means a full run of ten
        // taps is needed again after it has been turned off.
        if (!Setting.isNASIconDebugModeEnable(getActivity())){
            nDeviceIconClickCounter = 0;
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        final String title = getString(R.string.settings_card_login);
        final String breadcrumb = null;
        final String description = null;
        final Drawable icon = null;
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        String description;
        // When the log reporter is off, both hidden counters start from zero, so a partial tap
        // sequence from earlier does not carry over.
        if (!LogReporter.isLogReorterEnabled(getActivity())) {
            nClickCounter = 0;
            nDeviceIconClickCounter = 0;
        }
        // The version text is a fixed string joined to a numeric suffix; it is not read from
        // package info.
        description = "1.5.1" + "." + 20211230;
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_VERSION)
                .title(R.string.version)
                .editable(false)
                .description(description)
                .build());
        // The server can be null when no connection is held. In that case the device and user rows
        // get empty descriptions instead of failing.
        QCL_Server server = QmediaConnectionHelper.getSingletonObject().getServer();

        description="";
        if(server!=null) {

            description = server.getName() + "\n" + server.getHost();
        }
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_DEVICE_INFO)
                .title(R.string.settings_login_nas_info)
                .editable(false)
                .description(description)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_USER_NAME)
                .title(R.string.edit_server_account)
                .editable(false)
                .description(server!=null?server.getUsername():"")
                .build());

        // The region is looked up at build time, and onResume repeats the same lookup to keep the
        // row current.
        boolean IS_CHINA = QCL_RegionUtil.isInChina(getActivity());
        description = getResources().getString((IS_CHINA==true)?R.string.qbu_region_china:R.string.qbu_region_global);

        actions.add(new GuidedAction.Builder(getActivity())
            .id(ACTION_ID_REGION)
            .title(R.string.qbu_region_setting)
                .description(description)
            .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_LICENSE)
                .title(R.string.qbu_about_license_page)
                .multilineDescription(true)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
            .id(ACTION_ID_END_USER_LICENSE)
            .title(R.string.qbu_end_user_license_agreement)
            .multilineDescription(true)
            .build());

        actions.add(new GuidedAction.Builder(getActivity())
            .id(ACTION_ID_PRIVACY_POLICY)
            .title(R.string.qbu_privacy_policy)
            .multilineDescription(true)
            .build());

        // The picker is added here only when the reporter UI flag is already set; otherwise the
        // enable dialog in enableDebugMode inserts it later.
        if (LogReporter.isShowLogReportUI(getActivity())) {
            addDebugModeAction(actions);
        }

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_LOGOUT)
                .title(R.string.logout)
                .editable(false)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        // The user name and developer-mode parent rows have no case below, so clicking them only
        // runs the base handling. Sub-action clicks arrive in onSubGuidedActionClicked instead.
        int id = (int)action.getId();
        switch (id) {
            case ACTION_ID_VERSION:
                // Each tap here counts toward the seven-tap developer dialog.
                enableDebugMode();
                break;
            case ACTION_ID_LOGOUT:
                add(getFragmentManager(), new LogoutSettingsFragment());
                break;
            case ACTION_ID_REGION:
                add(getFragmentManager(), new RegionFragment());
                break;
            case ACTION_ID_LICENSE:
                add(getFragmentManager(), new LicenseListFragment());
                break;
            case ACTION_ID_DEBUG_DEVICE_ICON:
                Intent deviceIconDebugIntent = new Intent();
                deviceIconDebugIntent.setClass(getActivity(), DeviceIconDebugActivity.class);
                startActivity(deviceIconDebugIntent);
                break;
            case ACTION_ID_DEVICE_INFO:
                // Each tap here counts toward the ten-tap icon debug switch.
                enableDeviceInconDebugMode();
                break;
            case ACTION_ID_PRIVACY_POLICY:
                // The privacy and EULA rows open the same browser activity and differ only in the
                // URL passed under the "license_url" extra.
                String PrivacylicenseUrl = QCL_NewPrivacyUtil.getPrivacylink();
                Intent PrivacyIntent = new Intent(getActivity(), WebBrowserActivity.class);
                PrivacyIntent.putExtra("license_url", PrivacylicenseUrl);
                startActivity(PrivacyIntent);
                break;
            case ACTION_ID_END_USER_LICENSE:
                String EULAlicenseUrl = QCL_NewPrivacyUtil.getEULAlink();
                Intent EULAIntent = new Intent(getActivity(), WebBrowserActivity.class);
                EULAIntent.putExtra("license_url", EULAlicenseUrl);
                startActivity(EULAIntent);
                break;
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        boolean result = true;

        // Only a sub-action that is now checked gets special handling; any other click goes
        // straight to the base class.
        if(action.isChecked()){
            // sub action ids are parentId * PARRENT_ID_OFFSET + index
            int parrentId = (int)action.getId()/PARRENT_ID_OFFSET;
            switch (parrentId) {
                case ACTION_ID_DEBUG_MODE:
                    // For example, id 702 gives parent 702/100 = 7 (debug mode) and index 702%100
                    // = 2, which is the third entry of mDebugModeValueList.
                    int index = (int)action.getId()%PARRENT_ID_OFFSET;
                    // A value of 0 stands for off. It tears down debug mode instead of passing the
                    // click to the base class.
                    if(mDebugModeValueList.get(index)==0){
                        disableDebugMode();
                    } else {
                        result = super.onSubGuidedActionClicked(action);
                    }
                    break;
                default:
                    result = super.onSubGuidedActionClicked(action);
                    break;
            }
        } else {
            result = super.onSubGuidedActionClicked(action);
        }
        return result;
    }

    private void addDebugModeAction(List<GuidedAction> actions) {
        // Labels and values come from two resource arrays that must have the same length and
        // order, because an index into one is used as an index into the other.
        mDebugModeList = Arrays.asList(getActivity().getResources().getStringArray(R.array.pref_debug_mode));
        int[] tempIntarray = getActivity().getResources().getIntArray(R.array.pref_debug_mode_value);
        mDebugModeValueList = new ArrayList<>();
        for(int i = 0 ; i < tempIntarray.length ; i++){
            mDebugModeValueList.add(Integer.valueOf(tempIntarray[i]));
        }
        // The picker always starts on the first value in the array, and indexOf finds that value's
        // first position. For example, values {0,1,2} give index 0, so the first label is shown
        // checked.
        int debugModevalue = mDebugModeValueList.get(0);

        if(mDebugModeList!= null && !mDebugModeList.isEmpty()){
            GuidedAction parentDebugModeAction = createParentAction(ACTION_ID_DEBUG_MODE, R.string.qbu_developer_mode, mDebugModeList.get(mDebugModeValueList.indexOf(debugModevalue)));
            initSubActions(parentDebugModeAction, mDebugModeList, null, mDebugModeValueList.indexOf(debugModevalue));
            // The picker is inserted at position ACTION_ID_DEBUG_MODE rather than appended, so it
            // lands right after the first seven rows and before logout. The list must already hold
            // at least that many rows, or add throws.
            actions.add(ACTION_ID_DEBUG_MODE, parentDebugModeAction);
        }

        // The icon debug row needs all three: debug logging on, icon debug mode on, and a debug
        // config present.
        if (DebugLog.isEnableDebugMode(getActivity(),false) && Setting.isNASIconDebugModeEnable(getActivity()) && QnapDeviceIcon.getDebugConfig()!=null) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(ACTION_ID_DEBUG_DEVICE_ICON)
                    .title(TextPageTitle)
                    .editable(false)
                    .build());
        }
    }

    private void enableDebugMode() {
        // These resource strings act as build switches. If DEBUG_LOG is not "true", version taps
        // are ignored; DEBUG_STARTLOGAUTOMATICALLY chooses which enable path the dialog runs.
        boolean enableDebugLog = getActivity().getString(R.string.DEBUG_LOG).equals("true");
        boolean isStartDebugLogAutomatically = getActivity().getString(R.string.DEBUG_STARTLOGAUTOMATICALLY).equals("true") ? true : false;
        final String filterString = getActivity().getString(R.string.DEBUG_LOG_FILTER);
        if (enableDebugLog) {
            // The dialog opens only when the count is exactly seven. Further taps do nothing until
            // the cancel listener or disableDebugMode sets the counter back to zero.
            nClickCounter++;

            // the developer mode dialog opens on the seventh click on the version item
            if (nClickCounter == 7) {
                final String warrningMessage = getActivity().getString(R.string.qbu_warrning_logger) + "\n\n" + String.format(getActivity().getString(R.string.qbu_detail_logger), getActivity().getString(R.string.qmedia));
                AlertDialog.Builder dlgAlert1 = new AlertDialog.Builder(getActivity());
                dlgAlert1.setTitle(getString(R.string.qbu_developer_mode));
                dlgAlert1.setMessage(warrningMessage);
                dlgAlert1.setPositiveButton(getString(R.string.qbu_enable), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        boolean isShowEnterDebugModeToast;

                        DebugLog.setEnable(true);
                        // On the automatic path, the toast shows only if the reporter was not
                        // already on. On the other path, the report UI is shown, the internal
                        // debug preference is set, and the toast shows only the first time that
                        // preference is set.
                        if (isStartDebugLogAutomatically) {
                            isShowEnterDebugModeToast = !LogReporter.getLogReorterEnabled(getActivity()) ;
                        } else {
                            LogReporter.showLogReportUI(getActivity());
                            SharedPreferences pref = getActivity().getSharedPreferences("qbu_preferences", Context.MODE_PRIVATE);
                            isShowEnterDebugModeToast = !pref.getBoolean("diagnostic_log_enable_internal_debug_mode", false);
                            // enableDeviceInconDebugMode reads this preference, so setting it
                            // unlocks the ten-tap icon switch. commit writes it synchronously
                            // before the list is touched.
                            pref.edit().putBoolean("diagnostic_log_enable_internal_debug_mode", true).commit();
                            List<GuidedAction> actions = getActions();

                            // Scans rows in order. Meeting the debug-mode row means the picker is
                            // already present. Meeting a higher id first means it is missing, so
                            // it is inserted and the list reapplied. For example, rows 0..6
                            // followed by logout (8) trigger the insert at 8.
                            for(int i = 0 ; i < actions.size() ; i++ ){
                                GuidedAction action = actions.get(i);
                                if(action.getId() == ACTION_ID_DEBUG_MODE){
                                    break;
                                } else if (action.getId() > ACTION_ID_DEBUG_MODE){
                                    addDebugModeAction(actions);
                                    setActions(actions);
                                    break;
                                }
                            }
                        }
                        // The reporter is switched on in both paths, using the filter string taken
                        // from resources.
                        LogReporter.setLogReorter(getActivity(), true, filterString);

                        if (isShowEnterDebugModeToast)
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.qbu_enter_debug_mode), Toast.LENGTH_LONG).show();
                    }
                });

                dlgAlert1.setNegativeButton(getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // cancel() runs the cancel listener below, so choosing "No thanks" also
                        // resets the counter.
                        dialog.cancel();
                    }
                });

                dlgAlert1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog)
                    {
                        // Resetting here lets the seven-tap sequence start over. Dismissing the
                        // dialog with back also arrives here.
                        nClickCounter = 0;
                        LogReporter.setLogReorter(getActivity().getApplicationContext(),false);
                    }
                });

                dlgAlert1.show();
            }
        }
    }

    private void disableDebugMode() {
        // Reverses both enable paths: it drops the internal preference, which relocks the icon tap
        // switch, then stops and hides the reporter and cleans its log file.
        SharedPreferences pref = getActivity().getSharedPreferences("qbu_preferences", Context.MODE_PRIVATE);
        pref.edit().remove("diagnostic_log_enable_internal_debug_mode").commit();
        LogReporter.setLogReorter(getActivity(),false);
        LogReporter.closeLogReportUI(getActivity());
        LogReporter.cleanLoggerFile(getActivity());

        // Debug logging stays on only when the app is built debuggable, as read from the
        // FLAG_DEBUGGABLE bit.
        boolean bIsDebug = (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        DebugLog.setEnable(bIsDebug);
        nClickCounter = 0;
        Setting.changeNASIconDebugMode(getActivity(),false);
        nDeviceIconClickCounter = 0;

        // Rows are matched by title, not id: the developer-mode string marks the picker and
        // TextPageTitle marks the icon row. Either may be absent, and a null check skips it.
        List<GuidedAction> actions = getActions();
        GuidedAction debugModePar = null;
        GuidedAction deviceIconDebugAction = null;
        String debugModeTitle = getActivity().getString(R.string.qbu_developer_mode);
        for (GuidedAction a:actions)
        {
            if(a.getTitle().equals(debugModeTitle)){
                debugModePar = a;
            } else if (a.getTitle().equals(TextPageTitle)) {
                deviceIconDebugAction = a;
            }
        }
        if(debugModePar!=null)
            actions.remove(debugModePar);
        if(deviceIconDebugAction!=null)
            actions.remove(deviceIconDebugAction);
        // Reapplying the list redraws the screen without the removed rows.
        setActions(actions);
    }

    /**
     * Rebuilds the parent's sub-actions as one radio group. Clearing first prevents duplicates on
     * repeated calls, and the shared DEFAULT_CHECK_SET_ID keeps a single entry checked. A null
     * description list gives empty descriptions; otherwise it must be at least as long as
     * btnNameList.
     */
    private void initSubActions(GuidedAction parentCastAction, List<String> btnNameList, List<String> descriptionlist, int selectIndex){
        List<GuidedAction> subActions = parentCastAction.getSubActions();
        subActions.clear();
        for(int i = 0; i< btnNameList.size(); i++){
            int actionID = (int)parentCastAction.getId()*PARRENT_ID_OFFSET+i;
            subActions.add(
                    new GuidedAction.Builder(getActivity())
                            .id(actionID)
                            .title(btnNameList.get(i))
                            .description(descriptionlist!=null?descriptionlist.get(i):"")
                            .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                            .checked(i==selectIndex)
                            .build());
        }
    }

    private void enableDeviceInconDebugMode() {
        SharedPreferences pref = getActivity().getSharedPreferences("qbu_preferences", Context.MODE_PRIVATE);
        // Taps count only after the developer dialog has set this internal preference.
        boolean enableInternal = pref.getBoolean("diagnostic_log_enable_internal_debug_mode", false);

        int MAX_COUNTER = 10;


        if (enableInternal) {
            nDeviceIconClickCounter++;
            // The switch fires only at exactly ten taps. Later taps keep counting with no effect
            // until the counter is set back to zero elsewhere.
            if (nDeviceIconClickCounter == MAX_COUNTER) {
                DebugLog.log("enableDeviceInconDebugMode ");
                Setting.changeNASIconDebugMode(getActivity(), true);
                String message = "start NAS icon debug mode";
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
