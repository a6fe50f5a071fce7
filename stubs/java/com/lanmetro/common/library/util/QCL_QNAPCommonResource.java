/*
 * Stand-in for the maker's shared NAS constants and helpers: default ports, the cloud-name suffix,
 * certificate settings of HTTPS connections, and server record clean-up.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

public class QCL_QNAPCommonResource {
    public static final String SYSTEM_PORT_SSL_OFF = "8080";
    public static final int SYSTEM_PORT_SSL_OFF_INT = 8080;
    public static final String SYSTEM_PORT_SSL_ON = "443";
    public static final int SYSTEM_PORT_SSL_ON_INT = 443;
    public static final String MYQNAPCLOUD_FULL_PATH = ".myqnapcloud.com";

    /** The cloud-name defaults come from the vendor's cloud service, which is not available here. */
    public static void updateMyqnapcloudDefString(Context context) {
    }

    /** A bare device name (letters, digits, dashes) can take the cloud suffix; addresses cannot. */
    public static boolean canAppendMyqnapcloud(String host) {
        return host != null && host.matches("[A-Za-z][A-Za-z0-9-]*");
    }

    /** True for a private (LAN) address. */
    public static boolean checkIsLanExternalIP(String address) {
        try {
            InetAddress inetAddress = InetAddress.getByName(address);
            return inetAddress.isSiteLocalAddress() || inetAddress.isLoopbackAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /** "" when the reported addresses include the server's host, else the reason they differ. */
    public static String checkIsSameNAS(Context context, QCL_Server server, QCL_DomainIPList domains) {
        String host = server.getHost();
        if (domains.getLanIPsHashMap().containsKey(host) || host.equals(domains.getDDNS())
                || host.equals(domains.getExtIP()) || host.equals(domains.getMyCloudNas())) {
            return "";
        }
        return "The NAS at " + host + " reports other addresses";
    }

    /** A copy without what was learned from the NAS at the old address. */
    public static QCL_Server cleanSever(QCL_Server server, Context context) {
        QCL_Server clean = new QCL_Server(server);
        clean.setCuid("");
        clean.setMAC0("");
        clean.setFWversoin("");
        clean.setModelName("");
        clean.setDisplayModelName("");
        clean.setInternalHttpPort(0);
        clean.setInternalHttpsPort(0);
        clean.setExternalHttpPort(0);
        clean.setExternalHttpsPort(0);
        clean.setSameNasConfirmSuccess(false);
        clean.setSslCertificatePass(false);
        return clean;
    }

    public static String getHintPortText(Context context, boolean ssl) {
        return ssl ? SYSTEM_PORT_SSL_ON : SYSTEM_PORT_SSL_OFF;
    }

    /** The cloud relay name; there is no cloud relay here. */
    public static String getVlinkHostName(QCL_Server server) {
        return "";
    }

    public static void recycleBackground(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        view.setBackground(null);
        if (background instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /** Trusts the NAS's own certificate once the user accepted it or the server is on the white list. */
    public static void setConnectionInfo(HttpsURLConnection connection, String uniqueID, boolean certificatePass, Object unused) {
        CertificateHelper.applyTrust(connection, uniqueID, certificatePass);
    }
}
