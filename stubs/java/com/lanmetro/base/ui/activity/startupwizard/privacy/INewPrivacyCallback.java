/*
 * Stand-in for the maker's start-up wizard callback.
 */
package com.lanmetro.base.ui.activity.startupwizard.privacy;

public interface INewPrivacyCallback {
    void gotoNextPage();

    void bringAPPtoHome();
}
