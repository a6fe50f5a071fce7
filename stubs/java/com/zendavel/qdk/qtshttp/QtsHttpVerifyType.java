/*
 * Stand-in for the maker's second-step kinds of a 2-step login.
 */
package com.zendavel.qdk.qtshttp;

public class QtsHttpVerifyType {
    public static final int QTS_HTTP_VERIFY_TYPE_CODE = 0;
    public static final int QTS_HTTP_VERIFY_TYPE_ANSWER = 1;
}
