/*
 * Lists open-source licenses in a leanback guided step. Module ids are expanded through a switch
 * table into license ids, and a list of app license ids is added after them. Each license is kept
 * once by case-insensitive display name, and the list is sorted by that name. Each action's id is
 * its index in the sorted list, and a click uses that index to open LicenseContentActivity with
 * the license name and URL as extras.
 */
package com.zendavel.qmediatv.ContentPageTv.Options.license;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.R;
import com.lanmetro.base.ui.activity.license.QBU_LicenseDefine;
import com.lanmetro.base.ui.activity.license.QBU_LicenseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LicenseListFragment extends GuidedStepFragment {

    /**
     * Set in onCreate before super.onCreate, because GuidedStepFragment.onCreate calls
     * onCreateActions, which passes this activity to the action builders.
     */
    private Activity mActivity = null;
    /**
     * Entries are only ever added. The display-name check in addLicenseToList keeps each name to
     * one entry.
     */
    protected List<QBU_LicenseInfo> mLicenseList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.qbu_about_license_page);
        return new GuidanceStylist.Guidance(title, null, null, null);
    }

    /**
     * Collects the licenses of the common modules and of the app, sorted by display name.
     */
    private void prepareLicenseList() {
        try {
            // QBU_LicenseDefine module ids
            int[] moduleList = new int[]{
                    1000, 1002, 1003, 1005, 1006, 1008, 1009, 1010, 1012, 1013, 1015, 1016, 1018, 1019, 1020
            };
            // A module id with no case in addSubmoduleLicenseToList, such as 1015, adds nothing.
            setCommonModuleList(moduleList);

            // QBU_LicenseDefine license ids
            int[] AppModuleList = new int[]{
                    3057, 3013, 3014, 3000, 3010, 3009, 3005, 3058, 3059, 3007
            };
            // App licenses are added after the module licenses. Any whose name is already listed
            // is skipped.
            setAPPLicenseList(AppModuleList);
            // Sorting fixes the final order, so the order in which entries were added does not
            // show on screen.
            Collections.sort(mLicenseList, new Comparator<QBU_LicenseInfo>() {
                @Override
                public int compare(QBU_LicenseInfo lhs, QBU_LicenseInfo rhs) {
                    try {
                        return lhs.getLicenseDisplayName().compareToIgnoreCase(rhs.getLicenseDisplayName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returning 0 treats a pair that fails to compare as equal.
                        return 0;
                    }
                }
            });
        } catch (Exception e) {
            // A failure here keeps whatever entries were gathered before it.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        // The list is prepared before the actions are built, because each action's id is a
        // position in the sorted list.
        prepareLicenseList();
        if ((mLicenseList != null) && (mLicenseList.size() > 0)) {
            for (int i = 0; i < mLicenseList.size(); i++) {
                QBU_LicenseInfo item  = mLicenseList.get(i);
                // The id i is read back in onGuidedActionClicked as an index into mLicenseList.
                GuidedAction action = new GuidedAction.Builder(mActivity)
                        .id(i)
                        .title(item.getLicenseDisplayName())
                        .multilineDescription(true)
                        .build();
                actions.add(action);
            }
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        // Converts the action id back into the list index it was built from.
        int itemLicenseId = (int) action.getId();
        try {
            if ((mLicenseList != null) && (mLicenseList.size() > 0)) {
                QBU_LicenseInfo licenseInfo = mLicenseList.get(itemLicenseId);

                Intent intent = new Intent();
                intent.setClass(mActivity, LicenseContentActivity.class);
                intent.putExtra(LicenseContentActivity.LICENSE_TITLE, licenseInfo.getLicenseDisplayName());
                // The URL is sent as a separate "license_url" extra next to the title.
                intent.putExtra("license_url", licenseInfo.getLicenseUrl());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands each module id through addSubmoduleLicenseToList. A null or empty array adds
     * nothing.
     */
    protected void setCommonModuleList(int[] moduleList) {
        if (moduleList == null || moduleList.length == 0)
            return;
        for (int i = 0; i < moduleList.length; i++) {
            addSubmoduleLicenseToList(moduleList[i]);
        }
    }

    /**
     * Looks up a license's display name and adds a QBU_LicenseInfo unless an entry with the same
     * name, compared case-insensitively, already exists. For example, 3000 is reached from several
     * modules but is listed once. An exception thrown while handling an id skips that id.
     */
    private void addLicenseToList(int licenseId) {
        try {
            String licenseDisplayString = QBU_LicenseDefine.getDisplayString(licenseId);
            boolean recordExisted =  false;
            for (QBU_LicenseInfo listItem : mLicenseList) {
                if (licenseDisplayString.equalsIgnoreCase(listItem.getLicenseDisplayName())) {
                    recordExisted = true;
                    break;
                }
            }
            if (!recordExisted) {
                QBU_LicenseInfo licenseInfo = new QBU_LicenseInfo(
                        licenseId,
                        licenseDisplayString,
                        QBU_LicenseDefine.getLicenseUrl(licenseId)
                );
                mLicenseList.add(licenseInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds each app license id directly. A null or empty array adds nothing.
     */
    protected void setAPPLicenseList(int[] AppModuleList) {
        if (AppModuleList == null || AppModuleList.length == 0)
            return;
        for (int i = 0; i < AppModuleList.length; i++) {
            addLicenseToList(AppModuleList[i]);
        }
    }

    // maps a module id to the license ids it uses
    private void addSubmoduleLicenseToList(int moduleID) {
        // An id with no case falls to default and adds nothing. For example, 1000 adds 3040 and
        // then 3000, and the later 1003 finds 3000's name already present.
        switch (moduleID) {
            case 1000:
                addLicenseToList(3040);
                addLicenseToList(3000);
                break;
            case 1001:
                addLicenseToList(3005);
                break;
            case 1002:
                addLicenseToList(3041);
                addLicenseToList(3032);
                addLicenseToList(3033);
                addLicenseToList(3003);
                addLicenseToList(3009);
                addLicenseToList(3021);
                addLicenseToList(3010);
                addLicenseToList(3005);
                addLicenseToList(3000);
                break;
            case 1003:
                addLicenseToList(3000);
                break;
            case 1004:
                addLicenseToList(3022);
                addLicenseToList(3008);
                break;
            case 1005:
                addLicenseToList(3000);
                break;
            case 1006:
                addLicenseToList(3023);
                addLicenseToList(3000);
                addLicenseToList(3022);
                addLicenseToList(3043);
                addLicenseToList(3044);
                addLicenseToList(3045);
                addLicenseToList(3046);
                addLicenseToList(3042);
                break;
            case 1007:
                addLicenseToList(3003);
                addLicenseToList(3000);
                addLicenseToList(3004);
                addLicenseToList(3010);
                addLicenseToList(3021);
                addLicenseToList(3032);
                break;
            case 1008:
                addLicenseToList(3047);
                break;
            case 1009:
                addLicenseToList(3000);
                addLicenseToList(3033);
                addLicenseToList(3032);
                addLicenseToList(3011);
                break;
            case 1010:
                addLicenseToList(3032);
                addLicenseToList(3000);
                break;
            case 1011:
                addLicenseToList(3032);
                addLicenseToList(3011);
                addLicenseToList(3031);
                break;
            case 1012:
                addLicenseToList(3000);
                break;
            case 1013:
                addLicenseToList(3048);
                break;
            case 1014:
                addLicenseToList(3010);
                addLicenseToList(3032);
                addLicenseToList(3049);
                break;
            case 1017:
                addLicenseToList(3011);
                addLicenseToList(3032);
                addLicenseToList(3024);
                break;
            case 1019:
                addLicenseToList(3032);
                addLicenseToList(3050);
                addLicenseToList(3051);
                break;
            case 1020:
                addLicenseToList(3032);
                addLicenseToList(3000);
                addLicenseToList(3021);
                addLicenseToList(3030);
                addLicenseToList(3006);
                addLicenseToList(3001);
                addLicenseToList(3007);
                addLicenseToList(3052);
                break;
            default:
                break;
        }
    }

}
