/*
 * Stand-in for the maker's NAS request failure: the NAS's certificate is not trusted.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpSSLCertificateException extends QtsHttpException {
    public QtsHttpSSLCertificateException(String message) {
        super(message);
    }
}
