/*
 * Base for video tabs sharing one look and data source: a five-column grid fed by a
 * VideoListContentProvider built from the tab info and adapter, with video strings, images and
 * colours. Subclasses supply the remaining hooks.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.content.Context;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseTabsFragment;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.R;

public abstract class VideoTabFragment extends BaseTabsFragment {
    @Override
    protected CardRowListContentProvider initContentProvider() {
        // No path or link id is passed, so the provider loads by tab info alone.
        return new VideoListContentProvider(mActivity,mTabinfo,mAdapter);
    }

    @Override
    protected String getStationString(Context context) {
        return context.getString(R.string.video_station);
    }

    @Override
    protected int getDefaultColumnNum() {
        return 5;
    }

    @Override
    protected void onTitleButtonClickedEvent(int buttonId) {
    }

    @Override
    protected int getResultControllerIndex() {
        return 0;
    }

    @Override
    protected int getNotLoginImageRes() {
        return R.drawable.install_video;
    }

    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_video;
    }

    @Override
    protected int getTabBgDrawableRes() {
        return R.drawable.header_tab_bg_effect_video;
    }

    @Override
    protected int getTabTitleColorRes() {
        return R.color.header_tab_title_color_effect_video;
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_video;
    }
}
