/*
 * Shows the user's music library as four tabs, songs, artists, albums and genres, and reacts to
 * clicks on their cards. A song card starts playback of the current tab's list and opens
 * MusicPlayerActivity. An artist, album or genre card opens ContentGridActivity with the entry's
 * name, its link id and an api index chosen by its file type. The sort button offers sort ids
 * chosen by the api of the tab currently shown, which createTabsMap sets to 4, 1, 2 and 3.
 */
package com.zendavel.qmediatv.ContentPageTv.Music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyMusicFragment  extends MusicTabsFragment {

    /**
     * Sort option ids passed to the sort screen for the album tab; the artist and genre lists
     * below each hold a single id.
     */
    public final List<Integer> ALBUM_SORT_LIST = Arrays.asList(
            102,
            103
    );

    public final List<Integer> ARTIST_SORT_LIST = Arrays.asList(
            100
    );

    public final List<Integer> GENRE_SORT_LIST = Arrays.asList(
            105
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(mActivity.getString(R.string.tv_music_menu_my_music));

    }


    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        MediaCard mediaCard = (MediaCard) item;
        // Songs are played from the clicked card's id using the existing AudioPlayerManager
        // instance; unlike the folder page, this code does not call initialize.
        if(mediaCard != null && ((QCL_AudioEntry) mediaCard.getMedia()).getFileType().equals("music")) {
            AudioPlayerManager manager = AudioPlayerManager.getInstance();
            ArrayList<QCL_AudioEntry> copyList = MusicCommonResource.copyAudioList(mContentProvider.getDataList());
            manager.playbackFileList(mActivity, copyList, mediaCard.getId(), null, true);
            Intent intent = new Intent();
            intent.setClass(mActivity, MusicPlayerActivity.class);
            mActivity.startActivity(intent);
        }else {
            // An entry with an empty name gets the unknown-title string as its key_title_res.
            String title = ((QCL_AudioEntry) mediaCard.getMedia()).getName();
            if (title.isEmpty()) {
                title = mActivity.getString(R.string.str_unknown);
            }

            Intent intent = new Intent();
            intent.setClass(mActivity, ContentGridActivity.class);
            intent.putExtra("key_title_res", title);
            intent.putExtra("key_station", 2);
            intent.putExtra("key_link_id", ((QCL_AudioEntry) mediaCard.getMedia()).getLinkID());
            // The file type picks the grid api index: artist 25, album 26, genre 27, each sent
            // with an empty key_api_subdata; for any other type the intent is built but no
            // activity is started.
            if (((QCL_AudioEntry) mediaCard.getMedia()).getFileType().equals("artist")) {
                intent.putExtra("key_api_index", 25);
                intent.putExtra("key_api_subdata", "");
                startActivity(intent);
            } else if (((QCL_AudioEntry) mediaCard.getMedia()).getFileType().equals("album")) {
                intent.putExtra("key_api_index", 26);
                intent.putExtra("key_api_subdata", "");
                startActivity(intent);
            } else if (((QCL_AudioEntry) mediaCard.getMedia()).getFileType().equals("genre")) {
                intent.putExtra("key_api_index", 27);
                intent.putExtra("key_api_subdata", "");
                startActivity(intent);
            }
        }
    }

    @Override
    protected Map createTabsMap() {
        // LinkedHashMap keeps insertion order, so the tabs are iterated song, artist, album,
        // genre, mapped to TabInfo api 4, 1, 2 and 3.
        Map tabsMap = new LinkedHashMap<>();
        tabsMap.put(mActivity.getString(R.string.tv_music_menu_song), new TabInfo(4, ""));
        tabsMap.put(mActivity.getString(R.string.tv_music_artist), new TabInfo(1, ""));
        tabsMap.put(mActivity.getString(R.string.tv_music_album), new TabInfo(2, ""));
        tabsMap.put(mActivity.getString(R.string.tv_music_genre), new TabInfo(3, ""));
        return tabsMap;
    }

    @Override
    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_file_music);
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
            // Each tab gets its own sort ids: api 4 a copy of DEFAULT_SORT_LIST, 1 the artist
            // list, 2 the album list and 3 the genre list; any other api index opens the sort
            // screen with an empty list.
            int tabApi = mContentProvider.getApiIndex();
            ArrayList<Integer> sortIndex = new ArrayList<>();
            switch (tabApi) {
                case 4:
                    sortIndex = new ArrayList<>(MusicCommonResource.DEFAULT_SORT_LIST);
                    break;
                case 1:
                    sortIndex.addAll(ARTIST_SORT_LIST);
                    break;
                case 2:
                    sortIndex.addAll(ALBUM_SORT_LIST);
                    break;
                case 3:
                    sortIndex.addAll(GENRE_SORT_LIST);
                    break;
            }
            startSortActivity(sortIndex);
        }
    }
}
