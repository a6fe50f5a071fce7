/*
 * Shows a flat grid of videos loaded for mLinkId and plays the one the user picks. It fills the
 * base grid's hooks with a video content provider, video strings, images and colours, a
 * three-column layout and the default sort list.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGridFragment;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.MediaCard;

import java.util.ArrayList;

public class VideoGridFragment extends BaseGridFragment {

    @Override
    protected CardRowListContentProvider initContentProvider() {
        // The link id, rather than a folder path, selects what the provider loads.
        return new VideoListContentProvider(mActivity, mTabinfo, mLinkId, mAdapter);
    }

    @Override
    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_file_video);
    }

    @Override
    protected String getStationString(Context context) {
        return context.getString(R.string.video_station);
    }

    @Override
    protected int getDefaultColumnNum() {
        return 3;
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if(item instanceof MediaCard) {
            VideoEntry video = (VideoEntry)((MediaCard) item).getMedia();
            // When mApiIndex is 6 the provider's whole list and the grid title go to the player
            // with the picked video; any other index plays that video alone.
            if(mApiIndex == 6) {
                VideoCommonResource.playVideo(mActivity, video, mContentProvider.getDataList(),mTitle);
            }else{
                VideoCommonResource.playVideo(mActivity, video,null);
            }
        }
    }

    @Override
    protected void onTitleButtonClickedEvent(int buttonId) {
        if (buttonId == 2) {
            // Button 2 opens sorting with a copy of DEFAULT_SORT_LIST, where the folder view uses
            // FOLDER_SORT_LIST; other ids are ignored.
            ArrayList<Integer> sortList = new ArrayList<>();
            sortList.addAll(VideoCommonResource.DEFAULT_SORT_LIST);
            startSortActivity(sortList);
        }
    }

    @Override
    protected int getResultControllerIndex() {
        return 0;
    }

    @Override
    protected void saveSortPreference(int sortOrder, int sortType) {
        VideoCommonResource.updateSortPreference(mActivity, sortOrder, sortType);
    }

    @Override
    protected int getNoSetFilePathImageRes() {
        return R.drawable.ic_no_file_video;
    }

    @Override
    protected int getNoFileImageRes() {
        return R.drawable.ic_no_file_video;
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
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_video;
    }
}
