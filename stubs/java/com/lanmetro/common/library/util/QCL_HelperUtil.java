/*
 * Stand-in for the maker's general helpers: toasts, app-store and installed-app checks, NAS search
 * results turned into server records, and HTTP-to-HTTPS redirect detection.
 */
package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerInfo;
import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class QCL_HelperUtil {
    public static void toastMessage(final Context context, final String message, final int duration) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                    Toast.makeText(context, message, duration).show();
                }
            }
        });
    }

    /** Opens the app store page of a package. */
    public static void downloadApplication(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            toastMessage(context, e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVlinkAppPackageName(Context context) {
        return context.getPackageName();
    }

    /** A NAS found by the UDP search as a new, unsaved server record. */
    public static QCL_Server convertServerInfo(QtsUdpRemoteNAS nas) {
        QCL_Server server = new QCL_Server();
        server.setName(nas.getName());
        server.setHost(nas.getIPAddress());
        server.setPort(String.valueOf(nas.getPort()));
        server.setSystemPort(String.valueOf(nas.getPort()));
        server.setUserInputInternalPort(String.valueOf(nas.getPort()));
        server.setUserInputExternalPort(String.valueOf(nas.getPort()));
        server.setSSL("0");
        server.setModelName(nas.getModelName());
        server.setDisplayModelName(nas.getDisplayModelName());
        server.setFWversoin(nas.getFirmwareVersion());
        return server;
    }

    public static QCL_Server convertTASInfoToServer(QCL_BoxServerInfo info, boolean ssl) {
        QCL_Server server = new QCL_Server();
        server.setName(info.getName());
        server.setHost(info.getHost());
        server.setSSL(ssl ? "1" : "0");
        server.setPort(ssl ? info.getSslPort() : info.getPort());
        server.setSystemPort(info.getPort());
        server.setSystemSSLPort(info.getSslPort());
        server.setTVRemoteServer(true);
        return server;
    }

    /** The HTTPS address a plain HTTP request was redirected to, or null. */
    public static QCL_RedirectInfo getRedirectAddress(HttpURLConnection connection, String url) {
        try {
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null && location.startsWith("https:")) {
                URL target = new URL(new URL(url), location);
                int port = target.getPort() > 0 ? target.getPort() : target.getDefaultPort();
                return new QCL_RedirectInfo(target.getHost(), String.valueOf(port));
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
