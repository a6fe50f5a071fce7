/*
 * Stand-in for the maker's NAS request failure: wrong user name or password on a system login.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpNotAuthorizedException extends QtsHttpException {
    private final int mEmergencyTryCount;
    private final int mEmergencyTryLimit;

    public QtsHttpNotAuthorizedException(String message, int emergencyTryCount, int emergencyTryLimit) {
        super(message);
        mEmergencyTryCount = emergencyTryCount;
        mEmergencyTryLimit = emergencyTryLimit;
    }

    public int getEmergencyTryCount() { return mEmergencyTryCount; }
    public int getEmergencyTryLimit() { return mEmergencyTryLimit; }
}
