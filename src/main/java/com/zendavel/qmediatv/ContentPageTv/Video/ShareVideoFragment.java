/*
 * Video grid preset to tab type 3 with the shared-video menu title, set when the fragment
 * attaches.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;

public class ShareVideoFragment extends VideoGridFragment {
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        setData(new TabInfo(3,""), getActivity().getString(R.string.tv_video_menu_share_video));
    }
    @Override
    public void onAttach(Activity activity)
    {
        // Below API 23 setData runs here; from 23 on it is left to onAttach(Context).
        if (Build.VERSION.SDK_INT < 23)
        {
            setData(new TabInfo(3,""), getActivity().getString(R.string.tv_video_menu_share_video));
        }
        super.onAttach(activity);
    }
}
