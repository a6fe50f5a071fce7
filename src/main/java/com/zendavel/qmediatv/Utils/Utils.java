package com.zendavel.qmediatv.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Small helpers shared by the TV home-screen channels.
 */
public class Utils {
    /**
     * The android.resource URI of one of this app's resources, which other apps (such as the TV
     * home screen) can load.
     */
    public static Uri getResourceUri(Context context, int resourceId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getResources().getResourcePackageName(resourceId))
                .appendPath(context.getResources().getResourceTypeName(resourceId))
                .appendPath(context.getResources().getResourceEntryName(resourceId))
                .build();
    }
}
