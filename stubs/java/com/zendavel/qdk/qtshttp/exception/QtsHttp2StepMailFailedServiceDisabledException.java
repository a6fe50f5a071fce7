/*
 * Stand-in for the maker's NAS request failure: the NAS's mail service is turned off.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttp2StepMailFailedServiceDisabledException extends QtsHttpException {
    public QtsHttp2StepMailFailedServiceDisabledException(String message) {
        super(message);
    }
}
