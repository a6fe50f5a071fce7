/*
 * Stand-in for the maker's base fragment: reports its view and activity creation to the listener
 * the hosting activity sets.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class QBU_BaseFragment extends Fragment {
    public interface OnFragmentListener {
        void onFragmentViewCreated(Fragment fragment, View fragmentRootView, Bundle savedInstanceState);

        void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState);
    }

    private OnFragmentListener mOnFragmentListener = null;

    public void setOnFragmentListener(OnFragmentListener listener) {
        mOnFragmentListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mOnFragmentListener != null) {
            mOnFragmentListener.onFragmentViewCreated(this, view, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mOnFragmentListener != null) {
            mOnFragmentListener.onFragmentActivityCreated(this, savedInstanceState);
        }
    }
}
