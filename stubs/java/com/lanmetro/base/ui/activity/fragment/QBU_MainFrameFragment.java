/*
 * Stand-in for the maker's main frame fragment: a plain frame that the activity's main content
 * layout is inflated into.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBU_MainFrameFragment extends QBU_ParentFragment {
    private FrameLayout mContainer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = new FrameLayout(inflater.getContext());
        return mContainer;
    }

    public void addViewToFragmentContainer(int layoutId) {
        if (layoutId > 0 && mContainer != null) {
            LayoutInflater.from(mContainer.getContext()).inflate(layoutId, mContainer, true);
        }
    }
}
