/*
 * Stand-in for the maker's NAS request failure: the NAS could not send the mail.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttp2StepMailFailedToSendException extends QtsHttpException {
    public QtsHttp2StepMailFailedToSendException(String message) {
        super(message);
    }
}
