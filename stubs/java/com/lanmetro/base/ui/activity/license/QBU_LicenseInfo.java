/*
 * Stand-in for the maker's licence entry: an id, a display name and the licence URL.
 */
package com.lanmetro.base.ui.activity.license;

public class QBU_LicenseInfo {
    private final int mLicenseId;
    private final String mLicenseDisplayName;
    private final String mLicenseUrl;

    public QBU_LicenseInfo(int licenseId, String licenseDisplayName, String licenseUrl) {
        mLicenseId = licenseId;
        mLicenseDisplayName = licenseDisplayName;
        mLicenseUrl = licenseUrl;
    }

    public String getLicenseDisplayName() {
        return mLicenseDisplayName;
    }

    public String getLicenseUrl() {
        return mLicenseUrl;
    }
}
