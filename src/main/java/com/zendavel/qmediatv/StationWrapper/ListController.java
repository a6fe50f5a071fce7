package com.zendavel.qmediatv.StationWrapper;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_CuidInfo;
import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class ListController {


    /**
     * Reads the cuid tag from the authLogin.cgi reply as XML. A reply that is empty, lacks the
     * text "cuid", or fails in any way yields a QCL_CuidInfo whose cuid is the empty string rather
     * than null.
     */
    public static QCL_CuidInfo getCuidByAuthLogin(QCL_Server qs, String ip, int redirectRetry, String port, QBW_CommandResultController ctl) {
        QCL_CuidInfo cuidInfo = new QCL_CuidInfo();
        String result = "";
        try {
            String strHttp = "http://";
            boolean isHttp = true;
            // Any SSL value other than "0" selects https and passes isHttp=false, so setRequest
            // applies the server's certificate settings; an exception here, such as from a null
            // SSL value, is caught below and leaves the cuid empty.
            if (qs.getSSL().equals("0")) {
                strHttp = "http://";
            } else {
                strHttp = "https://";
                isHttp = false;
            }
            String stringUrl = strHttp + ip + ":" + port + "/cgi-bin/authLogin.cgi?";
            DebugLog.log("0824cuid destUrl: " + stringUrl);
            String xmlString = setRequest(null, qs, stringUrl, isHttp, redirectRetry, ctl);
            DebugLog.log("0824cuid xmlString: " + xmlString);
            if (!xmlString.isEmpty() && xmlString.contains("cuid")) {
                QCL_CommonFunctions qc = new QCL_CommonFunctions(xmlString.toString());
                String tmp = qc.getTagValue("cuid");
                result = tmp;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        cuidInfo.setCuid(result);
        return cuidInfo;
    }


    /**
     * Parses the qsyncsrvPrepare.cgi reply as JSON and fills both cuid and mac0; each stays empty
     * unless its key text appears in the reply.
     */
    public static QCL_CuidInfo getCuidBeforeLogin(QCL_Server qs, String ip, int redirectRetry, String port, QBW_CommandResultController ctl) {
        String cuid = "";
        String mac0 = "";
        QCL_CuidInfo cuidInfo = new QCL_CuidInfo();

        try {
            String strHttp = "http://";
            boolean isHttp = true;
            if (qs.getSSL().equals("0")) {
                strHttp = "http://";
            } else {
                strHttp = "https://";
                isHttp = false;
            }
            // The user name is URL-encoded as UTF-8 and then passed through replaceBlank before
            // being appended as the user parameter.
            String stringUrl = strHttp + ip + ":" + port + "/cgi-bin/qsync/qsyncsrvPrepare.cgi?user=" + QmediaShareResource.replaceBlank(URLEncoder.encode(qs.getUsername(), "UTF-8"));
            DebugLog.log("0824cuid destUrl: " + stringUrl);
            String xmlString = setRequest(null, qs, stringUrl, isHttp, redirectRetry, ctl);
            DebugLog.log("0824cuid xmlString: " + xmlString);
            if (!xmlString.isEmpty()) {
                JSONObject jsonObject = new JSONObject(xmlString);
                // The contains tests look at the raw text, not at JSON keys. If getString then
                // throws, the catch keeps whatever was already read, so cuid can be filled while
                // mac0 stays empty.
                if (xmlString.contains("CUID"))
                    cuid = jsonObject.getString("CUID");
                if (xmlString.contains("MAC0"))
                    mac0 = jsonObject.getString("MAC0");
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        cuidInfo.setCuid(cuid);
        cuidInfo.setMac0(mac0);
        return cuidInfo;
    }

    /**
     * Returns MAC0 from qsyncPrepare.cgi as colon-separated upper-case pairs, or "" when the reply
     * is empty or has no MAC0 text.
     */
    public static String getMAC0BeforeLogin(QCL_Server qs, String ip, int redirectRetry, String port, QBW_CommandResultController ctl) {
        String mac0 = "";
        try {
            String strHttp = "http://";
            boolean isHttp = true;
            if (qs.getSSL().equals("0")) {
                strHttp = "http://";
            } else {
                strHttp = "https://";
                isHttp = false;
            }
            String stringUrl = strHttp + ip + ":" + port + "/cgi-bin/filemanager/qsyncPrepare.cgi";
            String result = setRequest(null, qs, stringUrl, isHttp, redirectRetry, ctl);
            if (!result.equals("")) {
                JSONObject jsonObject = new JSONObject(result);
                if (result.contains("MAC0")) {
                    mac0 = jsonObject.getString("MAC0");
                    // Splits the first ten characters into two-character groups and keeps the rest
                    // as the last group, e.g. "001122aabbcc" becomes "00:11:22:AA:BB:CC". A value
                    // shorter than ten characters throws before this assignment, so the raw value
                    // is returned and error code 2 is set.
                    mac0 = (mac0.substring(0, 2) + ":" +
                            mac0.substring(2, 4) + ":" +
                            mac0.substring(4, 6) + ":" +
                            mac0.substring(6, 8) + ":" +
                            mac0.substring(8, 10) + ":" +
                            mac0.substring(10)).toUpperCase();
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            ctl.setErrorCode(2);
        }
        return mac0;
    }



    /**
     * Performs a GET on stringUrl and returns the body with every line ending in "\n", or "" on
     * redirect, cancellation, or an error before any line was read; failures surface only as ctl's
     * error code. For https, qs_server supplies the unique ID and certificate-pass flag, falling
     * back to the session's server; with both null they are "" and false.
     */
    public static String setRequest(QCL_Session qs, QCL_Server qs_server, String stringUrl, boolean isHttp, int redirectRetry, QBW_CommandResultController ctl) {
        StringBuilder sb = null;
        BufferedReader in = null;
        String strResult = "";

        try {
            String strUserAgent = QmediaShareResource.getAppUserAgentName();
            HttpURLConnection connection;
            if (isHttp) {
                URL url = new URL(stringUrl);
                connection = (HttpURLConnection) url.openConnection();
            } else {
                URL url1 = new URL(stringUrl);
                HttpsURLConnection c = (HttpsURLConnection) url1.openConnection();
                QCL_QNAPCommonResource.setConnectionInfo(c, qs_server != null ? qs_server.getUniqueID() : qs != null ? qs.getServer().getUniqueID() : "", qs_server != null ? qs_server.isSslCertificatePass() : qs != null ? qs.getServer().isSslCertificatePass() : false, null);
                connection = (HttpsURLConnection) c;
            }
            connection.setUseCaches(false);
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            if (strUserAgent != null && strUserAgent.length() > 0) {
                connection.setRequestProperty("User-Agent", strUserAgent);
            }
            connection.setConnectTimeout(30000);  // 30 sec
            connection.setReadTimeout(60000);     // 60 sec
            // Exposes the open connection through ctl while the request runs; finally always
            // resets it to null, on success or failure.
            if (ctl != null) {
                ctl.setHttpUrlConnection(connection);
            }
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));


            // A plain http request may be redirected; report the new address instead of reading the body
            QCL_RedirectInfo redirectInfo;
            // The assignment inside the condition runs only when every earlier test passes, so
            // getRedirectAddress is never called for https URLs or cancelled requests. With ctl
            // null a detected redirect is still dropped silently and "" returned.
            if (isHttp && connection != null && stringUrl != null && stringUrl.startsWith("http:")
                    && (ctl == null || !ctl.isCancelled())
                    && (redirectInfo = QCL_HelperUtil.getRedirectAddress(connection, stringUrl)) != null) {
                if (ctl != null) {
                    ctl.setErrorCode(129);
                    ctl.setRedirectIpAddress(redirectInfo.getRedirectIp());
                    ctl.setRedirectPort(redirectInfo.getRedirectPort());
                }
                connection.disconnect();
                return strResult;
            }


            sb = new StringBuilder();
            String line;
            // Cancellation is polled after each line; on cancel sb becomes null, so the partial
            // body is discarded and "" is returned.
            while ((line = in.readLine()) != null) {
                sb.append(line + "\n");
                if (ctl != null && ctl.isCancelled()) {
                    connection.disconnect();
                    sb = null;
                    break;
                }
            }
            in.close();
        } catch (SocketTimeoutException e) {

            // These specific catches must come before IOException because each is a subclass of
            // it. Codes are set only while the request is not cancelled, so a failure caused by
            // cancelling leaves ctl's code unchanged.
            if (ctl != null) {
                if (!ctl.isCancelled())
                    ctl.setErrorCode(84);
            }
            DebugLog.log(e);

        } catch (EOFException e) {

            if (ctl != null) {
                if (!ctl.isCancelled())
                    ctl.setErrorCode(4);
            }
            DebugLog.log(e);

        } catch (SSLHandshakeException e) {

            DebugLog.log("setRequest SSLHandshakeException");
            if (ctl != null) {
                if (!ctl.isCancelled())
                    ctl.setErrorCode(41);
            }
            DebugLog.log(e);

        } catch (IOException e) {
            // An IOException whose message contains "not verified" gets code 41, the same as a
            // handshake failure; any other I/O error gets 2.
            if (ctl != null) {
                if (!ctl.isCancelled()) {
                    if (e.getMessage() != null && e.getMessage().contains("not verified"))
                        ctl.setErrorCode(41);
                    else
                        ctl.setErrorCode(2);
                }
            }
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (ctl != null) {
                ctl.setHttpUrlConnection(null);
            }
            IOUtils.closeQuietly(in);
        }
        // If an exception struck mid-read, sb still holds the lines read so far, and those are
        // returned as the result.
        if (sb != null) {
            strResult = sb.toString();
        }
        return strResult;
    }

    public static String getRequest(String stringUrl, QCL_Session qs, QBW_CommandResultController ctl) {
        StringBuilder sb = null;
        BufferedReader in = null;
        String strResult = "";

        try {
            String strUserAgent = QmediaShareResource.getAppUserAgentName();
            HttpURLConnection connection;

            if (qs.getSSL().equals("https://")) {
                URL url = new URL(stringUrl);
                connection = (HttpsURLConnection) url.openConnection();
                if (qs.getServer() != null) {
                    QCL_QNAPCommonResource.setConnectionInfo((HttpsURLConnection) connection, qs.getServer().getUniqueID(), qs.getServer().isSslCertificatePass(), null);
                }
            } else {
                URL url = new URL(stringUrl);
                connection = (HttpURLConnection) url.openConnection();
            }

            if (strUserAgent != null && strUserAgent.length() > 0) {
                connection.setRequestProperty("User-Agent", strUserAgent);
            }
            connection.setUseCaches(false);
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);  // 30 sec
            connection.setReadTimeout(60000);     // 60 sec
            if (ctl != null) {
                ctl.setHttpUrlConnection(connection);
            }
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line + "\n");
                if (ctl != null && ctl.isCancelled()) {
                    connection.disconnect();
                    sb = null;
                    break;
                }
            }
            in.close();

        } catch (SocketTimeoutException e) {

            if (ctl != null) {
                if (!ctl.isCancelled())
                    ctl.setErrorCode(84);
            }
            DebugLog.log(e);
            // A timeout returns "" at once; finally still clears ctl and closes the reader.
            return strResult;

        } catch (SSLHandshakeException e) {

            DebugLog.log("getRequest SSLHandshakeException");
            if (ctl != null) {
                if (!ctl.isCancelled())
                    ctl.setErrorCode(41);
            }
            DebugLog.log(e);

        } catch (IOException e) {
            // Every other IOException maps to code 2 regardless of its message. There is no catch
            // for other exceptions, so runtime errors such as a null session reach the caller
            // after finally runs.
            if (ctl != null && !ctl.isCancelled()) {
                ctl.setErrorCode(2);
            }
            DebugLog.log(e);

        } finally {
            if (ctl != null) {
                ctl.setHttpUrlConnection(null);
            }
            IOUtils.closeQuietly(in);
        }
        if (sb != null) {
            strResult = sb.toString();
        }
        return strResult;
    }


}
