package com.zendavel.qmediatv;

import android.Manifest;
import android.app.Application;
import android.app.ApplicationPackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.Arrays;
import java.util.List;

/**
 * The device's package manager: the app's runtime permissions start out not granted, as after an
 * install, and follow what is granted to it later (Robolectric's own grants the app all it asks for).
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class HostPackageManager extends ShadowApplicationPackageManager {
    private static final List<String> RUNTIME = Arrays.asList(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS);

    @Implementation
    @Override
    protected int checkPermission(String permName, String pkgName) {
        Application app = RuntimeEnvironment.getApplication();
        if (RUNTIME.contains(permName) && app.getPackageName().equals(pkgName)) {
            return app.checkPermission(permName, android.os.Process.myPid(), android.os.Process.myUid());
        }
        return super.checkPermission(permName, pkgName);
    }
}
