/*
 * Stand-in for the maker's NAS request failure: the account may not use the station.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpPermissionDeniedException extends QtsHttpException {
    public QtsHttpPermissionDeniedException(String message) {
        super(message);
    }
}
