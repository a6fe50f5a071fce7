/*
 * Stand-in for the maker's NAS request failure: the station is not installed or not enabled.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpStationNotEnabledException extends QtsHttpException {
    public QtsHttpStationNotEnabledException(String message) {
        super(message);
    }
}
