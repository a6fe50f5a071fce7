/*
 * Part of the stand-in for the maker's NAS client library: one NAS address (scheme, host, port),
 * the certificate trust of its server record and a sid. It sends the GET requests of the station
 * stand-ins and reads their XML replies: <resp><status>0</status>...<item>...</item></resp>.
 */
package com.zendavel.qdk.qtshttp;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.xml.parsers.DocumentBuilderFactory;

public class QtsHttpConnection {
    private final boolean mSSL;
    private final String mHost;
    private final int mPort;
    private final String mUniqueID;
    private final boolean mCertificatePass;
    private String mSid = "";
    private int mTimeout = 30000;

    public QtsHttpConnection(boolean ssl, String host, int port, String uniqueID, boolean certificatePass) {
        mSSL = ssl;
        mHost = host;
        mPort = port;
        mUniqueID = uniqueID;
        mCertificatePass = certificatePass;
    }

    public String getSid() { return mSid; }
    public void setSid(String sid) { mSid = sid != null ? sid : ""; }
    public void setTimeout(int timeout) { mTimeout = timeout; }

    /** "path?query" built from name/value pairs; values are URL-encoded and null ones left out. */
    public static String path(String path, Object... pairs) {
        StringBuilder builder = new StringBuilder(path);
        char separator = path.contains("?") ? '&' : '?';
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] == null) {
                continue;
            }
            try {
                builder.append(separator).append(pairs[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            separator = '&';
        }
        return builder.toString();
    }

    /** The full URL of a path, with the sid added when there is one. */
    public String url(String path) {
        String withSid = mSid.isEmpty() ? path : path(path, "sid", mSid);
        return (mSSL ? "https" : "http") + "://" + mHost + ":" + mPort + withSid;
    }

    public String get(String path, QtsHttpCancelController cancel) throws QtsHttpException {
        return new String(getBytes(path, cancel), StandardCharsets.UTF_8);
    }

    public File download(String path, File destination, QtsHttpCancelController cancel) throws QtsHttpException {
        byte[] data = getBytes(path, cancel);
        destination.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(destination)) {
            out.write(data);
        } catch (IOException e) {
            throw new QtsHttpException(e.toString());
        }
        return destination;
    }

    private byte[] getBytes(String path, QtsHttpCancelController cancel) throws QtsHttpException {
        if (cancel != null && cancel.isCancelled()) {
            throw new QtsHttpException("cancelled");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url(path)).openConnection();
            if (connection instanceof HttpsURLConnection) {
                CertificateHelper.applyTrust((HttpsURLConnection) connection, mUniqueID, mCertificatePass);
            }
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            if (cancel != null) {
                cancel.getCommandResultController().setHttpUrlConnection(connection);
            }
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null && location.startsWith("https:")) {
                URL target = new URL(location);
                throw new QtsHttpForceSSLRedirectException(target.getHost(), String.valueOf(target.getPort()));
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new QtsHttpException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            }
        } catch (SSLException e) {
            throw new QtsHttpSSLCertificateException(e.toString());
        } catch (IOException e) {
            throw new QtsHttpException(e.toString());
        } finally {
            if (cancel != null) {
                cancel.getCommandResultController().setHttpUrlConnection(null);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The reply's status number, -1 when there is none. */
    public static int status(String xml) {
        try {
            return Integer.parseInt(new QCL_CommonFunctions(xml).getTagValue("status"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String value(String xml, String tag) {
        return new QCL_CommonFunctions(xml).getTagValue(tag);
    }

    public static int intValue(String xml, String tag) {
        try {
            return Integer.parseInt(value(xml, tag));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The child elements of each <item> of the reply, as tag/text pairs. */
    public static List<Map<String, String>> items(String xml) {
        List<Map<String, String>> items = new ArrayList<>();
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            NodeList nodes = document.getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                Map<String, String> item = new LinkedHashMap<>();
                for (Node child = nodes.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element) {
                        item.put(child.getNodeName(), child.getTextContent());
                    }
                }
                items.add(item);
            }
        } catch (Exception e) {
            return items;
        }
        return items;
    }

    public static String text(Map<String, String> item, String key) {
        String value = item.get(key);
        return value != null ? value : "";
    }

    public static int number(Map<String, String> item, String key) {
        try {
            return (int) Double.parseDouble(text(item, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
