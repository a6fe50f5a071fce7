/*
 * Stand-in for the maker's NAS request failure.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpException extends Exception {
    public QtsHttpException(String message) {
        super(message);
    }
}
