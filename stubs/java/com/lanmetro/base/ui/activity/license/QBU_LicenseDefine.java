/*
 * Stand-in for the vendor UI library's licence table: names the open-source libraries that this
 * build ships (all under the Apache License 2.0, bundled as assets/apache_v2.txt). Any other id is
 * unknown here and throws, so the list skips it.
 */
package com.lanmetro.base.ui.activity.license;

public class QBU_LicenseDefine {
    private static final String APACHE_V2_URL = "file:///android_asset/apache_v2.txt";

    public static String getDisplayString(int licenseId) {
        switch (licenseId) {
            case 3000: return "AndroidX";
            case 3005: return "Picasso";
            case 3007: return "OkHttp";
            case 3009: return "Universal Image Loader";
            case 3010: return "Gson";
            case 3013: return "ZXing";
            case 3014: return "Apache Commons IO";
            case 3057: return "Conscrypt";
            case 3058: return "Material Components for Android";
            case 3059: return "Okio";
            default: throw new IllegalArgumentException("unknown licence id " + licenseId);
        }
    }

    public static String getLicenseUrl(int licenseId) {
        getDisplayString(licenseId);
        return APACHE_V2_URL;
    }
}
