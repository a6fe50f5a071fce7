/*
 * Shows two tabs, regular and smart video collections, in a four-column grid. Clicking a
 * collection card opens ContentGridActivity with api index 6, passing the collection's title and
 * its id as the link id. The sort button offers two sort types, and the chosen order and type are
 * saved per api index in the default shared preferences.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.AppShareData.Video.VideoCollectionEntry;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.MediaCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoCollectionFragment extends VideoTabFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getActivity().getString(R.string.tv_video_menu_collection));
        getGridPresenter().setNumberOfColumns(4);
    }
    @Override
    protected Map createTabsMap()
    {
        Map tabsMap = new LinkedHashMap();
        // Tab types 4 and 5; the map's insertion order puts regular collections first.
        tabsMap.put(mActivity.getString(R.string.tv_video_menu_collection), new TabInfo(4,""));
        tabsMap.put(mActivity.getString(R.string.tv_video_menu_smart_collection), new TabInfo(5,""));
        return tabsMap;
    }
    @Override
    protected String getNoFileString(Context context)
    {
        return context.getString(R.string.tv_no_collection_video);
    }
    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
    {
        if (item instanceof MediaCard)
        {
            MediaCard  card = (MediaCard) item;
            Intent intent = new Intent();
            intent.setClass(mActivity, ContentGridActivity.class);
            // Every MediaCard here is cast to VideoCollectionEntry; its title becomes the grid
            // title and its id the link id, alongside station 0, api index 6 and an empty
            // sub-type.
            intent.putExtra("key_title_res", ((VideoCollectionEntry) card.getMedia()).getCollectionTitle());
            intent.putExtra("key_station", 0);
            intent.putExtra("key_api_index", 6);
            intent.putExtra("key_api_subdata", "");
            intent.putExtra("key_link_id", ((VideoCollectionEntry) card.getMedia()).getCollecionId());
            startActivity(intent);
        }
    }
    @Override
    protected void onTitleButtonClickedEvent(int mSelId)
    {
        // Only button id 2, sort, is handled, and the base class handler is not called.
        switch (mSelId)
        {
            case 2:
                ArrayList sortTypeList = new ArrayList<>();
                // The sort dialog offers sort types 100 and 114 only.
                sortTypeList.addAll(Arrays.asList(new Integer[]{100, 114}));
                startSortActivity(sortTypeList);
                break;
        }
    }
    @Override
    protected void saveSortPreference(int sortOrder, int sortType)
    {
        SharedPreferences.Editor sortPrefEditor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
        // Keys carry the api index, e.g. mApiIndex 5 gives "VideoSortOrderPref-api5", so each api
        // index keeps its own sort; apply writes asynchronously.
        sortPrefEditor.putInt("VideoSortOrderPref-api" + String.valueOf(mApiIndex), sortOrder);
        sortPrefEditor.putInt("VideoSortTypePref-api" + String.valueOf(mApiIndex), sortType);
        sortPrefEditor.apply();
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
}
