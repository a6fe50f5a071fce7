/*
 * Shows a five-column grid of videos that match filter ids passed in the hosting activity's
 * intent, reusing the shared grid base class. initContentProvider builds a
 * VideoListContentProvider and hands it the genre, year, director and cast ids, and these shape
 * what the grid loads. Title buttons and the search orb are hidden, and no sort choice is stored.
 * Clicking a card hands the chosen video or TV show to VideoDetailViewActivity through its static
 * setters, then starts that activity.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGridFragment;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.DetailPageTv.Video.VideoDetailViewActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.util.QCL_HelperUtil;

public class FilterResultFragment extends BaseGridFragment
{
    /**
     * Intent extra keys read by initContentProvider; a caller that leaves one out passes null for
     * that filter to setFilterIds.
     */
    final static public  String KEY_GENRE_IDS = "GENRE_IDS";
    final static public  String KEY_YEAR_IDS = "YEAR_IDS";
    final static public  String KEY_DIRECTOR_IDS = "DIRECTOR_IDS";
    final static public  String KEY_CAST_IDS = "CAST_IDS";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base layout supplies the title_image view; only its picture is swapped for the
        // filter artwork.
        View root =  super.onCreateView(inflater, container, savedInstanceState);
        ImageView imageView = (ImageView) root.findViewById(R.id.title_image);
        imageView.setImageResource(R.drawable.setting_background_fliter);
        return root;
    }
    @Override
    protected int getDefaultColumnNum()
    {
        // Column count for the grid; five matches the poster layout that
        // VideoClassificationFragment also uses for its movie and TV-show tabs.
        return 5;
    }
    @Override
    protected CardRowListContentProvider initContentProvider()
    {
        VideoListContentProvider contentProvider = new VideoListContentProvider(mActivity, mTabinfo, mLinkId, mAdapter);
        Intent intent = mActivity.getIntent();
        // When there is no intent, the provider is returned with no filter ids set.
        if (intent != null)
        {
            String extra_genre_id = intent.getStringExtra(KEY_GENRE_IDS);
            String extra_year_id = intent.getStringExtra(KEY_YEAR_IDS);
            String extra_director_id = intent.getStringExtra(KEY_DIRECTOR_IDS);
            String extra_cast_id = intent.getStringExtra(KEY_CAST_IDS);
            contentProvider.setFilterIds(extra_genre_id, extra_year_id, extra_director_id, extra_cast_id);
        }
        return contentProvider;
    }

    /**
     * Left empty, so sort choices made on this page are not written to preferences.
     */
    @Override
    protected void saveSortPreference(int sortOrder, int sortType)
    {

    }

    @Override
    protected void initBrowseTitleButton(Context context, LinearLayout buttonLayout, SearchOrbView searchOrbView)
    {
        // Both are hidden, so onTitleButtonClickedEvent has no buttons to answer and stays empty.
        buttonLayout.setVisibility(View.GONE);
        searchOrbView.setVisibility(View.GONE);
    }

    @Override
    protected void onTitleButtonClickedEvent(int mSelId)
    {

    }
    @Override
    protected int getBackgroundResource()
    {
        return R.drawable.bg_content_page_video;
    }
    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
    {
        if (item instanceof MediaCard)
        {
            MediaCard card = (MediaCard) item;
            if (card.getMedia() instanceof VideoEntry)
            {
                VideoEntry entry = (VideoEntry) card.getMedia();
                // Movie check: classification tabs use the id plus 50 as the api index, so 51
                // matches classification id 1, the movies tab, and sub-type "1" matches it too.
                // Only then does the poster detail page open, along with the provider's whole data
                // list.
                if ((mApiIndex == 51 || mSubType.equals("1")) && mContentProvider instanceof VideoListContentProvider)
                {
                    Intent intent = new Intent(mActivity, VideoDetailViewActivity.class);
                    // The detail page gets its data from static setters, not intent extras, so
                    // these calls must come before startActivity; the TV-show and season values
                    // are set to null for a movie.
                    VideoDetailViewActivity.setVideoEntry(entry);
                    VideoDetailViewActivity.setTVshowEntry(null);
                    VideoDetailViewActivity.setCurrentMoviesList(mContentProvider.getDataList());
                    VideoDetailViewActivity.setTVshowSeasonList(null);
                    VideoDetailViewActivity.isShowPosterMode(true);
                    startActivity(intent);
                } else
                {
                    QCL_HelperUtil.toastMessage(mActivity, "Play video to be implement", Toast.LENGTH_SHORT);
                }
            } else if (card.getMedia() instanceof TVshowEntry)
            {
                // TV shows open the same detail page in poster mode, with the video entry and both
                // lists set to null.
                TVshowEntry entry = (TVshowEntry) card.getMedia();
                Intent intent = new Intent();
                intent.setClass(mActivity, VideoDetailViewActivity.class);
                VideoDetailViewActivity.setTVshowEntry(entry);
                VideoDetailViewActivity.setVideoEntry(null);
                VideoDetailViewActivity.setCurrentMoviesList(null);
                VideoDetailViewActivity.setTVshowSeasonList(null);
                VideoDetailViewActivity.isShowPosterMode(true);
                startActivity(intent);
            }
        }
    }

    @Override
    protected String getStationString(Context context)
    {
        return context.getString(R.string.video_station);
    }

    @Override
    protected int getNotLoginImageRes()
    {
        return R.drawable.install_video;
    }

    @Override
    protected int getNoSetFilePathImageRes()
    {
        return R.drawable.ic_search_no_file;
    }

    @Override
    protected int getNoFileImageRes()
    {
        return R.drawable.ic_search_no_file;
    }

    @Override
    protected String getNoFileString(Context context)
    {
        return context.getString(R.string.there_is_no_matched_result);
    }

    @Override
    protected int getResultControllerIndex()
    {
        return 0;
    }

    @Override
    protected int getTitleButtonColorRes()
    {
        return R.color.title_button_color_video;
    }
}
