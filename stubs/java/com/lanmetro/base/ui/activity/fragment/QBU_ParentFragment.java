/*
 * Stand-in for the maker's parent fragment: hosts child fragments in a container view.
 */
package com.lanmetro.base.ui.activity.fragment;

import androidx.fragment.app.Fragment;

public class QBU_ParentFragment extends QBU_BaseFragment {
    protected int mContainerViewId = -1;

    public void setContainerViewId(int containerViewId) {
        mContainerViewId = containerViewId;
    }

    public Fragment getVisibleChildFragment() {
        if (mContainerViewId <= 0 || !isAdded()) {
            return null;
        }
        return getChildFragmentManager().findFragmentById(mContainerViewId);
    }

    public boolean processBackPressed() {
        if (isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
