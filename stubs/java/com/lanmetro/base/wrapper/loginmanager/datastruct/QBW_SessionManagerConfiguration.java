/*
 * Stand-in for the maker's session manager settings: the login implementation to call.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;

public class QBW_SessionManagerConfiguration {
    private Context mContext;
    private QBW_AuthenticationAPI mAuthenticationAPI;

    public Context getContext() { return mContext; }
    public QBW_AuthenticationAPI getAuthenticationAPI() { return mAuthenticationAPI; }

    public static class Builder {
        private final QBW_SessionManagerConfiguration mConfiguration = new QBW_SessionManagerConfiguration();

        public Builder(Context context) {
            mConfiguration.mContext = context.getApplicationContext();
        }

        public Builder setAuthenticationAPI(QBW_AuthenticationAPI api) { mConfiguration.mAuthenticationAPI = api; return this; }
        /** Redirects reach the app as error 129 either way. */
        public Builder setSupportRedirect(boolean supportRedirect) { return this; }
        public QBW_SessionManagerConfiguration build() { return mConfiguration; }
    }
}
