/*
 * Shows two tabs of music playlists, regular and smart, and opens a playlist's contents when one
 * is clicked. A click on a card whose entry type is playlist or smartlist starts
 * ContentGridActivity. The intent carries the playlist name, station 2, the entry's link id and a
 * grid api index derived from the tab currently shown. Clicks on other card types do nothing.
 * Button 2 opens the sort screen with the single sort id 100.
 */
package com.zendavel.qmediatv.ContentPageTv.Music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayListFragment extends MusicTabsFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(this.getActivity().getString(R.string.tv_music_playlist));
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        MediaCard mediaCard = (MediaCard) item;
        if(mediaCard != null && (((QCL_AudioEntry) mediaCard.getMedia()).getFileType().equals("playlist")||
                ((QCL_AudioEntry) mediaCard.getMedia()).getFileType().equals("smartlist"))) {
            String title = ((QCL_AudioEntry) mediaCard.getMedia()).getName();
            // A blank playlist name is replaced by the unknown-title string before it is sent as
            // key_title_res.
            if (title.isEmpty()) {
                title = mActivity.getString(R.string.str_unknown);
            }
            Intent intent = new Intent();
            intent.setClass(mActivity, ContentGridActivity.class);
            intent.putExtra("key_title_res", title);
            intent.putExtra("key_station", 2);
            // The grid api index follows the tab, not the card type: tab api 10 gives 28 and tab
            // api 18 gives 29; under any other tab, the intent is sent without key_api_index.
            if (mContentProvider.getApiIndex() == 10) {
                intent.putExtra("key_api_index", 28);
                intent.putExtra("key_api_subdata", "");
            } else if (mContentProvider.getApiIndex() == 18) {
                intent.putExtra("key_api_index", 29);
                intent.putExtra("key_api_subdata", "");
            }
            intent.putExtra("key_link_id", ((QCL_AudioEntry) mediaCard.getMedia()).getLinkID());
            startActivity(intent);
        }
    }

    @Override
    protected Map createTabsMap() {
        Map tabsMap = new LinkedHashMap<>();
        // Insertion order puts the regular playlist tab (api 10) before the smart playlist tab
        // (api 18); these are the two api values the click handler maps.
        tabsMap.put(mActivity.getString(R.string.tv_music_playlist), new TabInfo(10, ""));
        tabsMap.put(mActivity.getString(R.string.music_smart_playlist), new TabInfo(18, ""));
        return tabsMap;
    }

    @Override
    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_playlist_music);
    }

    @Override
    protected int getNoFileImageRes() {
        return R.drawable.ic_no_file_music;
    }

    @Override
    protected int getNoSetFilePathImageRes() {
        return R.drawable.ic_no_file_music;
    }

    @Override
    protected void onTitleButtonClickedEvent(int buttonId) {
        if (buttonId == 2) {
            // A fresh one-element list is built on each click, so each sort screen gets its own
            // list.
            ArrayList<Integer> sortIndex = new ArrayList<>();
            sortIndex.add(100);
            startSortActivity(sortIndex);
        }
    }
}
