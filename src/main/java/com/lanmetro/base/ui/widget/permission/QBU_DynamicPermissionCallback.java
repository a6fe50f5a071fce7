package com.lanmetro.base.ui.widget.permission;

import java.util.ArrayList;

/**
 * Told whether the permissions asked for were granted; when not, which permission types are still
 * missing.
 */
public interface QBU_DynamicPermissionCallback {
    void onPermissionsGranted();

    void onPermissionsDenied(ArrayList<Integer> deniedPermissionTypes);
}
