/*
 * Builds one tab for each visible video classification from VideoCommonResource and shows each
 * tab's videos in a grid. createTabsMap turns the classification list into ordered tab titles and
 * TabInfo values, with the uncategorized tab moved to the end. Before each tab loads,
 * beforeLoadContent picks five poster columns and a filter button for movies and TV shows, or
 * three columns otherwise, and shifts the grid dock to match. Card clicks either open
 * VideoDetailViewActivity with a JPEG of the card's cover or play the video directly, and the
 * title buttons open the sort and filter screens.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.DetailPageTv.Video.VideoDetailViewActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.CustomOrbView;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoClassificationFragment extends VideoTabFragment
{
    /**
     * Filter button added in initBrowseTitleButton; beforeLoadContent shows it only on movie and
     * TV-show tabs, and checks for null in case it has not been created yet.
     */
    protected CustomOrbView mFilterOrbView = null;
    /**
     * Grid container found in onCreateView; its top margin is reset on every tab load.
     */
    protected ViewGroup       mGridDock= null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getActivity().getString(R.string.tv_video_menu_classification));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root =  super.onCreateView(inflater, container, savedInstanceState);
        mGridDock = (ViewGroup) root.findViewById(R.id.browse_grid_dock);
        return root;
    }
    @Override
    protected int getNoSetFilePathImageRes()
    {
        return R.drawable.ic_no_file_video;
    }

    @Override
    protected int getNoFileImageRes()
    {
        return R.drawable.ic_no_file_video;
    }

    @Override
    protected Map createTabsMap()
    {
        Context context = mActivity.getApplicationContext();
        ArrayList<VSClassificationEntry> classificationList = VideoCommonResource.getClassificationList(context,false ,null);
        // LinkedHashMap keeps insertion order, so tabs appear in list order with uncategorized
        // last; a repeated title replaces the earlier tab's TabInfo but keeps its place.
        Map tabsMap = new LinkedHashMap();

        if(classificationList != null && classificationList.size() > 0)
        {
            boolean isUncategorizedTabShow = false;
            int uncategorizedSubTypePosition = 0;
            for (int i = 0; i < classificationList.size(); i++)
            {
                // Only the exact string "1" hides a tab; null or any other value leaves it shown.
                boolean isTabHidden = "1".equals(classificationList.get(i).getIsHidden());
                // The api index is the classification id plus 50, e.g. id "2" gives 52; a
                // non-numeric id makes parseInt throw.
                int apiIndex = Integer.parseInt(classificationList.get(i).getId()) + 50;

                //Move uncategorized tab to last position.
                if(classificationList.get(i).getId().equals("0") && !isTabHidden)
                {
                    isUncategorizedTabShow = true;
                    uncategorizedSubTypePosition = i;
                }
                else if(!isTabHidden)
                {
                    String stationTitle = classificationList.get(i).getName();
                    // Ids 1 to 5 get localized titles; any other id keeps the name from the entry.
                    if(classificationList.get(i).getId().equals("1"))
                        stationTitle = getActivity().getResources().getString(R.string.classification_movies);
                    else if(classificationList.get(i).getId().equals("2"))
                        stationTitle = getActivity().getResources().getString(R.string.classification_tv_shows);
                    else if(classificationList.get(i).getId().equals("3"))
                        stationTitle = getActivity().getResources().getString(R.string.classification_music_videos);
                    else if(classificationList.get(i).getId().equals("4"))
                        stationTitle = getActivity().getResources().getString(R.string.classification_home_videos);
                    else if(classificationList.get(i).getId().equals("5"))
                        stationTitle = getActivity().getResources().getString(R.string.classification_karaoke);
                    tabsMap.put(stationTitle, new TabInfo(apiIndex,classificationList.get(i).getInternalSubType()));
                }

            }
            // Added after the loop so the uncategorized tab, id 0 and api index 50, lands at the
            // end unless its title already exists as a key.
            if(isUncategorizedTabShow)
            {
                int apiIndex = Integer.parseInt(classificationList.get(uncategorizedSubTypePosition).getId()) + 50;
                String stationTitle = getActivity().getResources().getString(R.string.classification_uncategorized);
                tabsMap.put(stationTitle, new TabInfo(apiIndex,classificationList.get(uncategorizedSubTypePosition).getInternalSubType()));
            }
        }
        return tabsMap;
    }
    @Override
    protected void beforeLoadContent(String tabTitle)
    {
        int topMargin = 0;
        // Movies and TV shows are recognised either by the tab title or by sub-type "1" or "2",
        // and either match is enough.
        if(tabTitle.equals(mActivity.getString(R.string.classification_tv_shows)) || tabTitle.equals(mActivity.getString(R.string.classification_movies))||mTabinfo.getSubType().equals("1")||mTabinfo.getSubType().equals("2"))
        {
            topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.video_poster_top_space);
            setAdapter(mAdapter);
            // mColumnNum is kept in step with the presenter's column count; both become 5 here and
            // 3 below.
            mColumnNum = 5;
            getGridPresenter().setNumberOfColumns(5);
            if(mFilterOrbView != null)
            {
                mFilterOrbView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            setAdapter(mAdapter);
            mColumnNum = 3;
            getGridPresenter().setNumberOfColumns(3);
            if(mFilterOrbView != null)
            {
                mFilterOrbView.setVisibility(View.GONE);
            }
        }
        // topMargin stays 0 for non-poster tabs, which undoes a poster margin left from the
        // previous tab.
        if(mGridDock != null)
        {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mGridDock.getLayoutParams();
            margin.topMargin = topMargin;
            mGridDock.setLayoutParams(margin);
        }
    }

    @Override
    protected String getNoFileString(Context context)
    {
        return context.getString(R.string.tv_no_file_video);
    }

    @Override
    protected void initBrowseTitleButton(Context context, LinearLayout buttonLayout, SearchOrbView searchOrbView)
    {
        super.initBrowseTitleButton(context, buttonLayout, searchOrbView);
        int color = mActivity.getResources().getColor(getTitleButtonColorRes());
        mFilterOrbView = new CustomOrbView(context, R.drawable.action_icon_filter, color, this);
        buttonLayout.addView(mFilterOrbView);

        // Maps the button's view id to 5, the value onTitleButtonClickedEvent handles by opening
        // the filter options.
        mTitleButtonIdMap.put(mFilterOrbView.getId(), 5);
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
    {
        DebugLog.log("onItemClickedEvent: " + item.getClass());
        if (item instanceof MediaCard)
        {
            MediaCard  card = (MediaCard) item;
            if (card.getMedia() instanceof VideoEntry)
            {
                VideoEntry entry = (VideoEntry) card.getMedia();

                // Same movie test as the sort code: only movies with a VideoListContentProvider
                // get the detail page, and other videos go straight to playVideo.
                if((mSelTabTitle.equals(mActivity.getResources().getString(R.string.classification_movies)) || mTabinfo.getSubType().equals("1")) && mContentProvider instanceof VideoListContentProvider)
                {
                    // Static setters feed the detail page, so they run before startActivity; the
                    // cover is also passed as JPEG bytes under "COVER IMAGE", or null when the
                    // card shows no image.
                    VideoDetailViewActivity.setVideoEntry(entry);
                    VideoDetailViewActivity.setTVshowEntry(null);
                    VideoDetailViewActivity.setCurrentMoviesList(mContentProvider.getDataList());
                    VideoDetailViewActivity.setTVshowSeasonList(null);
                    VideoDetailViewActivity.isShowPosterMode(true);
                    Intent intent = new Intent(mActivity, VideoDetailViewActivity.class);
                    intent.putExtra("COVER IMAGE",getByteArray(itemViewHolder.view));
                    startActivity(intent);
                }
                else
                {
                    VideoCommonResource.playVideo(mActivity,entry,null);
                }

            }
            else if (card.getMedia() instanceof TVshowEntry)
            {
                // TV shows always open the detail page, with the video entry and both lists set to
                // null.
                VideoDetailViewActivity.setTVshowEntry((TVshowEntry) card.getMedia());
                VideoDetailViewActivity.setVideoEntry(null);
                VideoDetailViewActivity.setCurrentMoviesList(null);
                VideoDetailViewActivity.setTVshowSeasonList(null);
                VideoDetailViewActivity.isShowPosterMode(true);
                Intent intent = new Intent();
                intent.setClass(mActivity, VideoDetailViewActivity.class);
                intent.putExtra("COVER IMAGE",getByteArray(itemViewHolder.view));
                startActivity(intent);
            }
        }
    }
    @Override
    protected void onTitleButtonClickedEvent(int mSelId)
    {
        super.onTitleButtonClickedEvent(mSelId);
        switch (mSelId)
        {
            // Sort options depend on the tab: movie, TV-show or default lists, tested the same way
            // as in beforeLoadContent.
            case 2:
                ArrayList sortTypeList = new ArrayList<>();
                if(mSelTabTitle.equals(mActivity.getString(R.string.classification_movies)) ||mTabinfo.getSubType().equals("1"))
                {
                    sortTypeList.addAll(VideoCommonResource.MOVIE_SORT_LIST);
                }
                else if(mSelTabTitle.equals(mActivity.getString(R.string.classification_tv_shows))||mTabinfo.getSubType().equals("2"))
                {
                    sortTypeList.addAll(VideoCommonResource.TVSHOW_SORT_LIST);
                }
                else
                {
                    sortTypeList.addAll(VideoCommonResource.DEFAULT_SORT_LIST);
                }
                startSortActivity(sortTypeList);
                break;
            // Filter button: opens OptionsActivity at option index 2 with the current tab's type
            // id and sub-type; the empty Pair array gives a scene transition with no shared
            // elements.
            case 5:
                Intent intent = new Intent(mActivity.getBaseContext(), OptionsActivity.class);
                intent.putExtra("option_index", 2);
                intent.putExtra("key_api_index", mTabinfo.getTypeId());
                intent.putExtra("key_api_subdata", mTabinfo.getSubType());
                ActivityOptionsCompat activityOptions=ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        new Pair[] {});
                startActivity(intent, activityOptions.toBundle());
                break;
        }
    }
    @Override
    protected void saveSortPreference(int sortOrder, int sortType)
    {
        VideoCommonResource.updateSortPreference(mActivity, sortOrder, sortType);
    }
    /**
     * Compresses the card's main image to JPEG at quality 100; returns null when the view is not
     * an ImageCardView or has no image, and expects a BitmapDrawable otherwise.
     */
    private byte[] getByteArray(View view)
    {
        Drawable cover = null;
        if(view instanceof ImageCardView)
        {
            cover = ((ImageCardView) view).getMainImage();
        }
        if(cover != null)
        {
            Bitmap bitmapCover = ((BitmapDrawable)cover).getBitmap();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmapCover.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            return outputStream.toByteArray();
        }
        return null;
    }
}
