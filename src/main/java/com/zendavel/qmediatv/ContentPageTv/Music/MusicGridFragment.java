/*
 * Shows a flat grid of songs for the music station and starts playback from the clicked card.
 * createRows builds the provider through initContentProvider and attaches the loading handler. It
 * then either fills the provider from a song list passed in the launching intent under
 * key_full_list, or starts a CONTENT_REFRESH load. A click queues the provider's whole list in
 * AudioPlayerManager and opens MusicPlayerActivity. The sort button and saveSortPreference work
 * per api index, as in the other music fragments.
 */
package com.zendavel.qmediatv.ContentPageTv.Music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGridFragment;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.MusicListContentProvider;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

import java.util.ArrayList;

public class MusicGridFragment extends BaseGridFragment {

    @Override
    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_file_music);
    }

    @Override
    protected String getStationString(Context context) {
        return context.getString(R.string.music_station);
    }

    @Override
    protected int getResultControllerIndex() {
        return 2;
    }

    @Override
    protected CardRowListContentProvider initContentProvider() {
        // The provider is built with the current mLinkId and mAdapter; among these music
        // fragments, it is the only one given setItemPrePage(100).
        CardRowListContentProvider musicList = new MusicListContentProvider(mActivity, mTabinfo, mLinkId, mAdapter);
        musicList.setItemPrePage(100);
        return musicList;
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if(item instanceof Card) {
            // The card id is taken directly as the start position, with no lookup by linkID, so
            // the fifth card starts playback at index 4 only if its id is 4.
            AudioPlayerManager manager = AudioPlayerManager.initialize(mActivity.getApplicationContext(), null);
            ArrayList<QCL_AudioEntry> copyList = MusicCommonResource.copyAudioList(mContentProvider.getDataList());
            manager.playbackFileList(mActivity, copyList, ((Card)item).getId(), null, true);
            Intent intent = new Intent();
            intent.setClass(mActivity, MusicPlayerActivity.class);
            mActivity.startActivity(intent);

        }
    }

    @Override
    protected int getDefaultColumnNum() {
        return 4;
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
    protected int getNotLoginImageRes() {
        return R.drawable.install_music;
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_music;
    }

    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_music;
    }

    @Override
    protected void onTitleButtonClickedEvent(int buttonId) {
        if (buttonId == 2) {
            // Every tab api gets DEFAULT_SORT_LIST here, and a new list is built on each click, so
            // startSortActivity receives its own list.
            ArrayList<Integer> sortIndex = new ArrayList<>(MusicCommonResource.DEFAULT_SORT_LIST);
            startSortActivity(sortIndex);
        }
    }

    @Override
    protected void saveSortPreference(int sortingOrder, int sortingType){
        // The keys include mApiIndex, so sort settings saved while api 4 is shown are stored apart
        // from those for api 5.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("MusicSortOrderPref-api"+mApiIndex, sortingOrder);
        prefsEditor.putInt("MusicSortTypePref-api"+mApiIndex, sortingType);
        prefsEditor.apply();
    }

    @Override
    protected void createRows() {
        // Any exception while building the provider or loading is printed and swallowed, and the
        // grid is left without rows.
        try {
            mContentProvider = initContentProvider();
            mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
            // A list handed over in the intent takes the place of LoadData. Removing the extra
            // afterwards means that a later createRows on the same activity goes through LoadData
            // instead of reusing that list.
            if(mActivity.getIntent().hasExtra("key_full_list")){
                ArrayList<QCL_AudioEntry> entryList = mActivity.getIntent().getParcelableArrayListExtra("key_full_list");
                mContentProvider.updateDataList(entryList);
                mActivity.getIntent().removeExtra("key_full_list");
            }else {
                mContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
