/*
 * Shows the bookmark layout with a loading overlay whose visibility other code reads and sets. A
 * static active flag is shared by all instances: callers set it with setActiveStatus, and onStop
 * clears it.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.os.Bundle;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.LoadingLinearLayout;

public class VideoBookmarkActivity extends BaseActivity {
    public static final String KEY_MEDIA = "media";

    /**
     * Static, so isActive can be queried without an instance reference; one flag covers every
     * instance.
     */
    private static boolean mIsActive = false;
    private LoadingLinearLayout mLoadingLinearLayout = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before inflating the layout if the activity is already finishing;
        // mLoadingLinearLayout then stays null, and setLoadingVisibility ignores calls.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_bookmark);

        mLoadingLinearLayout = findViewById(R.id.linearLayout_loading);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsActive = false;
    }

    public static void setActiveStatus(boolean isActive) {
        mIsActive = isActive;
    }

    public static boolean isActive() {
        return mIsActive;
    }

    public int getLoadingVisibility() {
        return mLoadingLinearLayout.getVisibility();
    }

    public void setLoadingVisibility(int visibility) {
        if (mLoadingLinearLayout != null) {
            mLoadingLinearLayout.setVisibility(visibility);
        }
    }
}
