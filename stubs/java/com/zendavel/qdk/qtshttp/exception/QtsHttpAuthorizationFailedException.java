/*
 * Stand-in for the maker's NAS request failure: the login was refused. On a system login with
 * 2-step verification it carries the lost-phone state and the emergency tries.
 */
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpAuthorizationFailedException extends QtsHttpException {
    private final int mLostPhone;
    private final int mEmergencyTryCount;
    private final int mEmergencyTryLimit;

    public QtsHttpAuthorizationFailedException(String message, int lostPhone, int emergencyTryCount, int emergencyTryLimit) {
        super(message);
        mLostPhone = lostPhone;
        mEmergencyTryCount = emergencyTryCount;
        mEmergencyTryLimit = emergencyTryLimit;
    }

    public int getLostPhone() { return mLostPhone; }
    public int getEmergencyTryCount() { return mEmergencyTryCount; }
    public int getEmergencyTryLimit() { return mEmergencyTryLimit; }
}
