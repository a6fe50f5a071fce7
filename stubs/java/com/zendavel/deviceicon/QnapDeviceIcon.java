/*
 * Stand-in for the vendor's device-icon library. Its icon database lives on a vendor server, which
 * is not available here, so every model gets the same plain placeholder icon, written once to the
 * app's files folder.
 */
package com.zendavel.deviceicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanmetro.base.ui.R;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.deviceicon.imp.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QnapDeviceIcon {
    private static Context sContext = null;
    private static String sColorStyle = "";
    private static boolean sChina = false;
    private static final List<IDeviceIcon.DataChangeCallback> sCallbacks = new ArrayList<>();

    public static void initContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setColorStyle(String style) {
        sColorStyle = style;
    }

    public static void setChina(boolean china) {
        sChina = china;
    }

    /** Light grey on the TV's dark screens, dark grey elsewhere. */
    public static String getCurrentStyleColorString() {
        return "androidtv".equals(sColorStyle) ? "#E0E0E0" : "#424242";
    }

    public static void addCallback(IDeviceIcon.DataChangeCallback callback) {
        synchronized (sCallbacks) {
            if (!sCallbacks.contains(callback)) {
                sCallbacks.add(callback);
            }
        }
    }

    public static void removeCallback(IDeviceIcon.DataChangeCallback callback) {
        synchronized (sCallbacks) {
            sCallbacks.remove(callback);
        }
    }

    /** The icon database cannot be updated here; nothing changes, so nobody is told. */
    public static void checkUpdate(int reason) {
    }

    public static IconPath getPath(String modelName) {
        File icon = new File(iconFolder(), "placeholder.png");
        if (!icon.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(sContext.getResources(), R.drawable.qbu_device_icon_placeholder);
            icon.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(icon)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return null;
            }
        }
        return new IconPath(icon.getPath(), "DI_placeholder");
    }

    public static void deleteNASIconFolder() {
        File[] files = iconFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** The debug settings while icon debug mode is on, else null. */
    public static String getDebugConfig() {
        if (sContext == null || !Setting.isNASIconDebugModeEnable(sContext)) {
            return null;
        }
        return "debug url: " + Setting.getDebugModeUrl(sContext) + (sChina ? " (China)" : " (Global)");
    }

    public static String getUsingDbInfo() {
        return "placeholder icon, no icon database";
    }

    private static File iconFolder() {
        return new File(sContext.getFilesDir(), "device_icon");
    }
}
