/*
 * Stand-in for EasyPermissions' settings dialog: explains that a permission was denied for good
 * and opens this app's page of the system settings on OK.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * An alert, built by Builder, that can open this app's settings page.
 */
public class AppSettingsDialog {
    private final Activity mActivity;
    private final String mTitle;
    private final String mRationale;
    private final int mThemeResId;

    private AppSettingsDialog(Activity activity, String title, String rationale, int themeResId) {
        mActivity = activity;
        mTitle = title;
        mRationale = rationale;
        mThemeResId = themeResId;
    }

    public void show() {
        // OK uses startActivity, so no result comes back, where EasyPermissions starts the
        // settings for a result with its own request code.
        new AlertDialog.Builder(mActivity, mThemeResId).setTitle(mTitle).setMessage(mRationale).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> mActivity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public static class Builder {
        private final Activity mActivity;
        private String mTitle = "";
        private String mRationale = "";
        private int mThemeResId = 0;

        public Builder(Activity activity) { mActivity = activity; }
        public Builder(android.app.Fragment fragment) { mActivity = fragment.getActivity(); }
        public Builder(androidx.fragment.app.Fragment fragment) { mActivity = fragment.getActivity(); }

        public Builder setTitle(String title) { mTitle = title; return this; }
        public Builder setRationale(String rationale) { mRationale = rationale; return this; }
        public Builder setThemeResId(int themeResId) { mThemeResId = themeResId; return this; }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mActivity, mTitle, mRationale, mThemeResId);
        }
    }
}
