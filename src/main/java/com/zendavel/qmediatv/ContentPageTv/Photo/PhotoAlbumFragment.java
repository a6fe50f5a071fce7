/*
 * Photo album tab page that fills in the photo look for the base tabs screen: four columns,
 * background, tab colours, and empty-state images and strings. createTabsMap builds two tabs, an
 * album tab (TabInfo api 5) and a smart-album tab (api 8). initContentProvider backs the page with
 * a PhotoListContentProvider built from the current mApiIndex and mSubType. Clicking an album card
 * opens ContentGridActivity for that album's id. Sort choices made through title button 2 are
 * stored in default shared preferences under keys that end in the current api index.
 */
package com.zendavel.qmediatv.ContentPageTv.Photo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.preference.PreferenceManager;

import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumEntry;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseTabsFragment;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.MediaCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class PhotoAlbumFragment extends BaseTabsFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same string resource as the first tab key in createTabsMap, so the page title
        // matches the album tab label.
        setTitle(getActivity().getString(R.string.tv_photo_menu_album));
    }
    @Override
    protected int getDefaultColumnNum(){
        return 4;
    }
    @Override
    protected int getBackgroundResource() { return R.drawable.bg_content_page_photo; }
    @Override
    protected int getTabBgDrawableRes() {
        return R.drawable.header_tab_bg_effect_photo;
    }
    @Override
    protected int getTabTitleColorRes() {
        return R.color.header_tab_title_color_effect_photo;
    }
    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_photo;
    }
    @Override
    protected int getNoFileImageRes(){
        return R.drawable.ic_no_file_photo;
    }
    @Override
    protected int getNoSetFilePathImageRes(){
        return R.drawable.ic_no_file_photo;
    }
    @Override
    protected int getNotLoginImageRes() { return R.drawable.install_photo; }
    @Override
    protected String getNoFileString(Context context){
        return context.getString(R.string.tv_no_alnum_photo);
    }
    @Override
    protected int getResultControllerIndex(){
        return 1;
    }
    @Override
    protected String getStationString(Context context){
        return context.getString(R.string.photo_station);
    }
    @Override
    protected CardRowListContentProvider initContentProvider(){
        // Reads mApiIndex and mSubType as they stand when this is called, so the provider follows
        // whichever tab values were set last.
        CardRowListContentProvider contentProvider = new PhotoListContentProvider(mActivity, new TabInfo(mApiIndex, mSubType), mAdapter);
        return contentProvider;
    }
    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row){
        // A click on a card that is not a MediaCard, or whose media is not a PhotoAlbumEntry,
        // throws ClassCastException. The exception is caught below, so the click only prints a
        // stack trace.
        try{
            MediaCard card = (MediaCard) item;
            PhotoAlbumEntry photoAlbumEntry = (PhotoAlbumEntry)card.getMedia();
            if (photoAlbumEntry != null) {
                Intent i = new Intent();
                i.setClass(mActivity, ContentGridActivity.class);
                // The extras open the grid with the album title, station 1, api index 6, an empty
                // subdata and the album id as link id. PhotoGridFragment later forwards
                // "key_link_id" from its host intent to the timeline.
                i.putExtra("key_title_res", photoAlbumEntry.getAlbumTitle());
                i.putExtra("key_station", 1);
                i.putExtra("key_api_index", 6);
                i.putExtra("key_api_subdata", "");
                i.putExtra("key_link_id", photoAlbumEntry.getPhotoAlbumId());
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onTitleButtonClickedEvent(int id){
        switch (id) {
            // Only logical button id 2 is handled here; any other id does nothing.
            case 2:
                ArrayList<Integer> sortTypeList = new ArrayList<>();
                // Arrays.asList(100) gives a one-element list, so the sort screen offers a single
                // sort type.
                sortTypeList.addAll(Arrays.asList(100));
                startSortActivity(sortTypeList);
                break;
        }
    }
    @Override
    protected void saveSortPreference(int sortOrder, int sortType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = prefs.edit();
        // Each api index keeps its own sort settings. For example, with mApiIndex 5 the keys are
        // "PhotoSortOrderPref-api5" and "PhotoSortTypePref-api5". apply() writes them
        // asynchronously.
        editor.putInt("PhotoSortOrderPref-api" + mApiIndex, sortOrder);
        editor.putInt("PhotoSortTypePref-api" + mApiIndex, sortType);
        editor.apply();
    }
    @Override
    protected Map createTabsMap() {
        // LinkedHashMap keeps insertion order, so iteration yields the album entry before the
        // smart-album entry.
        Map tabInfoMap = new LinkedHashMap<>();
        tabInfoMap.put(mActivity.getString(R.string.tv_photo_menu_album), new TabInfo(5, ""));
        tabInfoMap.put(mActivity.getString(R.string.tv_photo_menu_smart_album), new TabInfo(8, ""));
        return tabInfoMap;
    }
}
