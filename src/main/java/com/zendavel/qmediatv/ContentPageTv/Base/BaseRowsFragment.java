/*
 * Base rows fragment that reads a server from its arguments under the key "server" and keeps the
 * host activity and root view for subclasses. It releases the root view's background when the view
 * is destroyed. Subclasses must provide their title and browse title buttons. The default back
 * handling reports the key as not consumed.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qmediatv.ContentPageTv.componet.FragmentCallback;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

public abstract class BaseRowsFragment extends RowsSupportFragment implements FragmentCallback {

    protected Activity mActivity = null;
    protected QCL_Server mServer = null;
    protected View mRootView = null;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arguments = getArguments();
        // mServer stays null when the fragment has no arguments.
        if (arguments != null) {
            mServer = arguments.getParcelable("server");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is assigned here, not in onAttach, so it is null in any code that runs before
        // onCreate.
        mActivity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses look up their views through mRootView, so they must call this super method
        // before using it.
        mRootView = view;
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the background of the root view that was stored in onViewCreated.
        QCL_QNAPCommonResource.recycleBackground(mRootView);
    }

    public abstract void initBrowseTitleButton(Context context, LinearLayout layout, SearchOrbView searchOrv);

    public abstract String getTitle(Context context);


    @Override
    public boolean onBackPressed() {
        // false means not consumed, which leaves the host to perform its normal back action.
        return false;
    }
}
