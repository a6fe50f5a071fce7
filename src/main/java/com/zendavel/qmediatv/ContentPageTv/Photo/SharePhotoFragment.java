/*
 * Configures the inherited photo grid with a TabInfo of 3 and the share-photo menu string when the
 * fragment attaches.
 */
package com.zendavel.qmediatv.ContentPageTv.Photo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;

public class SharePhotoFragment extends PhotoGridFragment {
    public SharePhotoFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setData(new TabInfo(3, ""), getActivity().getString(R.string.tv_photo_menu_share_photo));
    }

    @Override
    public void onAttach(Activity activity) {
        // Below API level M this overload calls setData before super.onAttach; from M on, the
        // Context overload sets it after its own super call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setData(new TabInfo(3, ""), activity.getString(R.string.tv_photo_menu_share_photo));
        }
        super.onAttach(activity);
    }
}
