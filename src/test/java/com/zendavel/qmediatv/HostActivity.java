package com.zendavel.qmediatv;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back as the system handles it: an activity first pops its own fragment back stack, and only
 * finishes when there is nothing to pop (Robolectric's own shadow always finishes).
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {
    @RealObject
    private Activity mActivity;

    @Implementation
    @Override
    protected void onBackPressed() {
        FragmentManager fragments = mActivity.getFragmentManager();
        if (!fragments.isStateSaved() && fragments.popBackStackImmediate()) {
            return;
        }
        super.onBackPressed();
    }
}
