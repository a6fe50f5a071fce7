/*
 * Wraps EasyPermissions runtime permission requests for an Activity, a framework Fragment or an
 * androidx Fragment, using integer type codes from 120 to 200 that map to Android manifest
 * permissions. A caller builds it with a host and a QBU_DynamicPermissionCallback, then calls a
 * checkPermission overload. That call drops already granted types from the given list, builds a
 * rationale text and asks EasyPermissions for the rest under request code 100. EasyPermissions
 * reports back through onPermissionsGranted and onPermissionsDenied, which read the state left by
 * the last checkPermission call (the pruned type list, the optional types and the count of
 * requested permission strings) and pass a granted or denied result to the callback. On a
 * permanent denial, a dialog leading to the app's settings page is shown using the stored title
 * and message.
 */
package com.lanmetro.base.ui.widget.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.lanmetro.base.ui.R;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Each instance serves one host: the constructor that is used sets exactly one of the three typed
 * host fields, and that field decides which EasyPermissions overload is called.
 */
public class QBU_DynamicPermission implements EasyPermissions.PermissionCallbacks {

    /**
     * Kept only so getAvailableContext can find a Context whatever the host type is.
     */
    private Object mActivityOrFragment = null;
    private Activity mActivity = null;
    private Fragment mFragment = null;
    private androidx.fragment.app.Fragment mFragmentV4 = null;
    private QBU_DynamicPermissionCallback mCallback = null;
    /**
     * Holds the same list object the caller passed to checkPermission, so pruning it in
     * hasMultiPermission and onPermissionsDenied also changes the caller's list.
     */
    private ArrayList<Integer> mPermissionTypes = null;                  // request permission
    private ArrayList<Integer> mOptionalPermissionTypes = null;          // permissions that may stay denied
    /**
     * Counts manifest permission strings, not type codes; type 141 adds two.
     */
    private int mAskPermissionCount = 0;
    private String mRedirectTitle = "";          // redirect to setting page dialog - title
    private String mRedirectMsg = "";            // redirect to setting page dialog - msg
    /**
     * Rationale text handed to EasyPermissions; rebuilt on every checkPermission call by
     * addUserRejectDescription.
     */
    private String mUserRejectMsg = "";            // ask permission msg

    /**
     * Leaves every host field null, so getAvailableContext returns null and checkPermission
     * returns early without requesting anything or calling back.
     */
    public QBU_DynamicPermission(){

    }

    public QBU_DynamicPermission(Activity activity, QBU_DynamicPermissionCallback callback){
        mActivityOrFragment = activity;
        mActivity = activity;
        mCallback = callback;
        // If no Context can be found, the redirect title and message stay empty strings unless
        // checkPermission later supplies custom ones.
        Context context = getAvailableContext();
        if(context != null){
            mRedirectTitle = mActivity.getString(R.string.qbu_permission_denied_direct_to_setting_title);
            // The settings message is a format string filled with the app's label, read through
            // the application's labelRes.
            mRedirectMsg = String.format(mActivity.getString(R.string.qbu_permission_denied_direct_to_setting_msg),
                    context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
        }
    }

    public QBU_DynamicPermission(Fragment fragment, QBU_DynamicPermissionCallback callback){
        mActivityOrFragment = fragment;
        mFragment = fragment;
        mCallback = callback;
        // A fragment's Context comes from getActivity, which can be null when the fragment is not
        // attached; the default dialog texts are then left empty.
        Context context = getAvailableContext();
        if(context != null){
            mRedirectTitle = context.getString(R.string.qbu_permission_denied_direct_to_setting_title);
            mRedirectMsg = String.format(context.getString(R.string.qbu_permission_denied_direct_to_setting_msg),
                    context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
        }
    }

    public QBU_DynamicPermission(androidx.fragment.app.Fragment fragmentV4, QBU_DynamicPermissionCallback callback){
        mActivityOrFragment = fragmentV4;
        mFragmentV4 = fragmentV4;
        mCallback = callback;
        Context context = getAvailableContext();
        if(context != null){
            mRedirectTitle = context.getString(R.string.qbu_permission_denied_direct_to_setting_title);
            mRedirectMsg = String.format(context.getString(R.string.qbu_permission_denied_direct_to_setting_msg),
                    context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
        }
    }

    /**
     * EasyPermissions - Called when the user grants permissions
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        DebugLog.log("onPermissionsGranted: requestCode: "+requestCode+":"+perms.size());

        // notify only when every asked permission has been granted
        if(mAskPermissionCount == perms.size()) {
            if (mCallback != null) {
                mCallback.onPermissionsGranted();
            }
        }
    }

    /**
     * EasyPermissions - Called when the user denies permissions
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {      // permission is denied
        DebugLog.log("onPermissionsDenied: requestCode: "+requestCode+":"+perms.size());

        // This branch reads mPermissionTypes, so it depends on checkPermission having run first on
        // this instance.
        if(mCallback != null){
            // remove granted permission from mPermissionTypes
            if(mPermissionTypes.size() > 0) {
                // Types granted in this round are collected first and removed afterwards, so the
                // list is never changed while the loop is indexing it.
                ArrayList tempList = new ArrayList();
                for (int i=0; i<mPermissionTypes.size(); i++) {
                    if(hasPermission(mPermissionTypes.get(i)) == true){
                        tempList.add(mPermissionTypes.get(i));
                    }
                }
                mPermissionTypes.removeAll(tempList);
            }

            // if all remaining denied permissions are optional, treat as granted
            if(mOptionalPermissionTypes != null && mOptionalPermissionTypes.size() > 0){
                // Counts the optional types that are still in the remaining list, stopping at the
                // first match for each optional type.
                int permissionCount = 0;
                for (int type : mOptionalPermissionTypes) {
                    for (int permissionType : mPermissionTypes) {
                        if (type == permissionType) {
                            permissionCount++;
                            break;
                        }
                    }
                }
                // Example: required [130, 150], optional [150]; the user grants camera and denies
                // location, so the remaining list is [150] and the count 1 equals its size, so the
                // caller is told all is granted. If the remaining list is empty, 0 equals 0 and
                // the same happens.
                if(permissionCount == mPermissionTypes.size()){
                    mCallback.onPermissionsGranted();
                    // Returning here also skips the settings-page dialog below, even when the
                    // denied optional permission was permanently denied.
                    return;
                }
            }
            // Passes the pruned list object itself, so the caller receives only the type codes
            // that are still not granted.
            mCallback.onPermissionsDenied(mPermissionTypes);
        }
        // show a alert dialog, directly to setting page of this APP.
        if(mActivity != null) {
            // Checks the denied permission strings that EasyPermissions reported, not the pruned
            // type list, and shows the settings dialog only when at least one of them was denied
            // permanently.
            if (EasyPermissions.somePermissionPermanentlyDenied(mActivity, perms)) {
                // activity
                AppSettingsDialog.Builder dialog = new AppSettingsDialog.Builder(mActivity);
                dialog.setTitle(mRedirectTitle);
                dialog.setRationale(mRedirectMsg);
                dialog.setThemeResId(R.style.Theme_AppCompat_Light_Dialog);
                dialog.build().show();
            }
        }else if(mFragment != null){
            if (EasyPermissions.somePermissionPermanentlyDenied(mFragment, perms)) {
                // Fragment
                AppSettingsDialog.Builder dialog = new AppSettingsDialog.Builder(mFragment);
                dialog.setTitle(mRedirectTitle);
                dialog.setRationale(mRedirectMsg);
                dialog.setThemeResId(R.style.Theme_AppCompat_Light_Dialog);
                dialog.build().show();
            }
        }else if(mFragmentV4 != null){
            if (EasyPermissions.somePermissionPermanentlyDenied(mFragmentV4, perms)) {
                // Fragment
                AppSettingsDialog.Builder dialog = new AppSettingsDialog.Builder(mFragmentV4);
                dialog.setTitle(mRedirectTitle);
                dialog.setRationale(mRedirectMsg);
                dialog.setThemeResId(R.style.Theme_AppCompat_Light_Dialog);
                dialog.build().show();
            }
        }
    }

    /**
     * Does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Uses the default rationale and dialog texts and has no optional types.
     */
    public void checkPermission(final int permissionType){  // single permission
        checkPermission(permissionType, null, null, null);
    }

    public void checkPermission(final int permissionType, String userRejectMsg, String title, String descr){  // single permission
        // Wraps the single type in a new mutable list, because the request path removes granted
        // entries from it.
        checkPermission(new ArrayList<Integer>(){{ add(permissionType); }}, null, userRejectMsg, title, descr);
    }

    /**
     * request permission
     * 1. in the method, first check it's all of permission are grant by user.
     * 2. if there are some permissions not granted yet, then request them
     * @param permissionTypes
     */
    public void checkPermission(ArrayList<Integer> permissionTypes){  // multi permission
        // Forwards to the five-argument overload with no optional types and default texts.
        checkPermission(permissionTypes, null, null, null, null);
    }

    public void checkPermission(ArrayList<Integer> permissionTypes, ArrayList<Integer> optionalPermissionTypes){  // multi permission
        checkPermission(permissionTypes, optionalPermissionTypes, null, null, null);
    }

    public void checkPermission(ArrayList<Integer> permissionTypes, String userRejectMsg, String title, String descr){  // multi permission
        checkPermission(permissionTypes, null, userRejectMsg, title, descr);
    }

    /**
     * Flow: store the list, build the rationale, apply any custom dialog texts, reset the count,
     * prune granted types, then either report granted at once or request the rest.
     */
    public void checkPermission(ArrayList<Integer> permissionTypes, ArrayList<Integer> optionalPermissionTypes, String userRejectMsg, String title, String descr){  // multi permission
        mPermissionTypes = permissionTypes;
        // The rationale is built before pruning, so it describes every requested type, including
        // ones already granted.
        addUserRejectDescription(permissionTypes, userRejectMsg);
        setCustomDialogTitleMsg(title, descr);
        // Reset so the count reflects only this request when onPermissionsGranted compares it.
        mAskPermissionCount = 0;

        Context context = getAvailableContext();
        // With no Context or an empty list no callback fires at all; the optional types are still
        // stored.
        if(context == null || permissionTypes.size() < 1){
            mOptionalPermissionTypes = optionalPermissionTypes;
            return;
        }

        // Removes granted types from permissionTypes as a side effect, so only the missing ones
        // are mapped below.
        if(hasMultiPermission(permissionTypes) == true){
            if(mCallback != null){
                mCallback.onPermissionsGranted();
            }
        }else{
            List<String> perms = new ArrayList<>();
            for (int type : permissionTypes) {
                // Out-of-range types are neither requested nor counted.
                if(type < 120 || type > 200){  // check type value
                    continue;
                }
                switch (type) {
                    case 120:   // calendar
                        perms.add(android.Manifest.permission.READ_CALENDAR);
                        mAskPermissionCount++;
                        break;
                    case 130:   // camera
                        perms.add(android.Manifest.permission.CAMERA);
                        mAskPermissionCount++;
                        break;
                    case 140:   // contacts
                        perms.add(android.Manifest.permission.READ_CONTACTS);
                        mAskPermissionCount++;
                        break;
                    // Type 141 asks for two strings, so the count rises by 2 to match what
                    // onPermissionsGranted will receive.
                    case 141:   // contacts read/write
                        perms.add(android.Manifest.permission.READ_CONTACTS);
                        perms.add(android.Manifest.permission.WRITE_CONTACTS);
                        mAskPermissionCount+=2;
                        break;
                    case 150:   // location
                        perms.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                        mAskPermissionCount++;
                        break;
                    case 160:   // microphone
                        perms.add(android.Manifest.permission.RECORD_AUDIO);
                        mAskPermissionCount++;
                        break;
                    case 170:   // telephone
                        perms.add(android.Manifest.permission.READ_PHONE_STATE);
                        mAskPermissionCount++;
                        break;
                    case 180:   // sensors
                        perms.add(android.Manifest.permission.BODY_SENSORS);
                        mAskPermissionCount++;
                        break;
                    case 190:   // sms
                        perms.add(android.Manifest.permission.READ_SMS);
                        mAskPermissionCount++;
                        break;
                    case 200:   // external storage
                        perms.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        mAskPermissionCount++;
                        break;
                }
            }

            // multi permission
            String[] permsArray = perms.toArray(new String[0]);
            // The request code is always 100; the callbacks above only log it.
            if (mActivity != null) {
                // Activity
                EasyPermissions.requestPermissions(mActivity, mUserRejectMsg, 100, permsArray);
            }else if(mFragment != null){
                // Fragment
                EasyPermissions.requestPermissions(mFragment, mUserRejectMsg, 100, permsArray);
            }else if(mFragmentV4 != null){
                // Fragment
                EasyPermissions.requestPermissions(mFragmentV4, mUserRejectMsg, 100, permsArray);
            }
        }

        // Stored last, so onPermissionsDenied uses the optional types from this most recent call.
        mOptionalPermissionTypes = optionalPermissionTypes;
    }

    private boolean hasPermission(int permissionType){
        // Uses the host's current Context; for a detached fragment that is null.
        return hasPermission(getAvailableContext(), permissionType);
    }

    /**
     * check user grant permission
     * @param permissionType
     * @return
     */
    public boolean hasPermission(Context context, int permissionType){
        // Any code outside 120 to 200 reports not granted; in-range codes with no case, such as
        // 125, fall through to the same false result.
        if(permissionType < 120 || permissionType > 200){  // check type value
            return false;
        }
        switch (permissionType) {
            case 120:   // calendar
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.READ_CALENDAR)) {
                    return true;
                }
                break;
            case 130:   // camera
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.CAMERA)) {
                    return true;
                }
                break;
            case 140:   // contacts
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.READ_CONTACTS)) {
                    return true;
                }
                break;
            case 141:   // contacts read/write
                // Type 141 counts as granted only when both contact permissions are held.
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.READ_CONTACTS) && EasyPermissions.hasPermissions(context, android.Manifest.permission.WRITE_CONTACTS)) {
                    return true;
                }
                break;
            case 150:   // location
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    return true;
                }
                break;
            case 160:   // microphone
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.RECORD_AUDIO)) {
                    return true;
                }
                break;
            case 170:   // telephone
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.READ_PHONE_STATE)) {
                    return true;
                }
                break;
            case 180:   // sensors
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.BODY_SENSORS)) {
                    return true;
                }
                break;
            case 190:   // sms
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.READ_SMS)) {
                    return true;
                }
                break;
            case 200:   // external storage
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Returns true only when every entry is an in-range type that is granted; each granted entry
     * is removed from the passed list.
     */
    private boolean hasMultiPermission(ArrayList<Integer> permissionTypes){

        // two side processing : 1.user grant permission side 2.user do not grant permission side
        ArrayList<Integer> removeList = new ArrayList<>();
        // An out-of-range type makes the result false and stays in the list, so such a list is
        // never reported as fully granted here.
        boolean bResult = true;
        for (int type : permissionTypes) {      // remove granted permission from permissionTypes
            if (
                    type >= 120 && type <= 200 &&
                    hasPermission(type)) {
                removeList.add(type);
            } else {
                bResult = false;
            }
        }
        // Removal by value: removeAll drops every equal entry, so a duplicated granted type
        // disappears completely.
        if(removeList.size() > 0) {
            permissionTypes.removeAll(removeList);
        }
        return bResult;
    }

    /**
     * setting custom reject dialog title and msg
     * @param title
     * @param descr
     */
    private void setCustomDialogTitleMsg(String title, String descr){
        // Null or empty values keep the current text, which may be the constructor default or a
        // custom text set by an earlier call.
        if(title != null && !title.isEmpty()){
            mRedirectTitle = title;
        }
        if(descr != null && !descr.isEmpty()){
            mRedirectMsg = descr;
        }
    }

    /**
     * The rationale starts from a format string filled with the app label; then either the
     * caller's message follows after a blank line, or one descriptive line per type.
     */
    private void addUserRejectDescription(ArrayList<Integer> permissionTypes, String userRejectMsg){
        // rationale
        Context context = getAvailableContext();
        if(context == null){
            return;
        }
        // Replaces the text from any earlier call rather than appending to it.
        mUserRejectMsg = String.format(context.getString(R.string.qbu_permission_rationale),
                context.getString(context.getApplicationContext().getApplicationInfo().labelRes));

        // description of permissions
        if(userRejectMsg != null && !userRejectMsg.isEmpty()){
            // -1 is ignored here because the overload takes the custom-message path whenever the
            // message is non-empty.
            addUserRejectDescription(-1, userRejectMsg, false);
        }else{
            for(int i=0; i<permissionTypes.size(); i++){
                // The first type adds an extra newline, so the per-type lines start after a blank
                // line, as the custom message does.
                if(i == 0){
                    addUserRejectDescription(permissionTypes.get(i), null, true);
                }else{
                    addUserRejectDescription(permissionTypes.get(i), null, false);
                }
            }
        }
    }

    /**
     * Appends to mUserRejectMsg; it is only reached after the caller confirmed a Context exists,
     * so context is non-null here.
     */
    private void addUserRejectDescription(int permissionType, String userRejectMsg, boolean isFirst){
        if(userRejectMsg != null && !userRejectMsg.isEmpty()){
            mUserRejectMsg = mUserRejectMsg + "\n\n" + userRejectMsg;
        }else{
            Context context = getAvailableContext();
            // An out-of-range first type returns before adding the extra newline, so no blank line
            // is inserted for it.
            if(permissionType < 120 || permissionType > 200){  // check type value
                return;
            }
            if(isFirst){
                mUserRejectMsg = mUserRejectMsg + "\n";
            }
            // Types 120, 180 and 190 have no case, so they add no description line, only the
            // first-entry newline if they are first.
            switch (permissionType) {
                case 130:   // camera
                    mUserRejectMsg = mUserRejectMsg + "\n" + context.getString(R.string.qbu_permission_descr_camera);
                    break;
                case 140:   // contacts
                // Both contact types share one description line.
                case 141:   // contacts read/write
                    mUserRejectMsg = mUserRejectMsg + "\n" + context.getString(R.string.qbu_permission_descr_contacts);
                    break;
                case 150:   // location
                    mUserRejectMsg = mUserRejectMsg + "\n" + context.getString(R.string.qbu_permission_descr_location);
                    break;
                case 160:   // microphone
                    mUserRejectMsg = mUserRejectMsg + "\n" + context.getString(R.string.qbu_permission_descr_microphone);
                    break;
                case 170:   // telephone
                    // The phone description is a format string filled with the app label.
                    mUserRejectMsg = mUserRejectMsg + "\n" + String.format(context.getString(R.string.qbu_permission_descr_phone),
                            context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
                    break;
                case 200:   // external storage
                    mUserRejectMsg = mUserRejectMsg + "\n" + context.getString(R.string.qbu_permission_descr_storage);
                    break;
            }
        }
    }

    /**
     * get Activity by Activity or Fragment
     * @return Context
     */
    private Context getAvailableContext(){
        // Returns the Activity itself; for either fragment type it returns getActivity, which can
        // be null, and with no host it returns null.
        if(mActivityOrFragment instanceof Activity){
            return ((Activity) mActivityOrFragment);
        }else if(mActivityOrFragment instanceof androidx.fragment.app.Fragment){
            return ((androidx.fragment.app.Fragment) mActivityOrFragment).getActivity();
        }else if(mActivityOrFragment instanceof Fragment){
            return ((Fragment) mActivityOrFragment).getActivity();
        }
        return null;
    }

}
