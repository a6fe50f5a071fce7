/*
 * Stand-in for the maker's NAS request failure: the NAS refused a parameter.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpParameterInvalidException extends QtsHttpException {
    public QtsHttpParameterInvalidException(String message) {
        super(message);
    }
}
