/*
 * Shows the music station's folder browser and drills into subfolders as the user clicks them.
 * Each click on a folder or link card builds a fresh adapter and MusicListContentProvider, wires
 * the base class's loading and subfolder-finished handlers, and starts a CONTENT_REFRESH load. It
 * then pushes the provider onto mProviderList and the folder title onto mFolderPathTitleList, so
 * the two lists grow together by one level per click. Clicking a song hands the current provider's
 * list to AudioPlayerManager and opens MusicPlayerActivity. The fields mApiIndex, mLinkId,
 * mAdapter and mContentProvider belong to the base class and are overwritten on every drill-down.
 */
package com.zendavel.qmediatv.ContentPageTv.Music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseFoldersFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.MusicListContentProvider;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

import java.util.ArrayList;

public class MusicFoldersFragment extends BaseFoldersFragment {
    @Override
    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_file_music);
    }

    @Override
    protected String getStationString(Context context) {
        return context.getString(R.string.music_station);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This overload sets the tab data after the superclass attach, using TabInfo api 5 and the
        // folder menu title; the Activity overload below repeats it only below Android M.
        setData(new TabInfo(5, ""),
                context.getString(R.string.tv_menu_folder));
    }

    @Override
    public void onAttach(Activity activity) {
        // Below Android M this overload sets the same TabInfo(5) and title before calling the
        // superclass; from M on, that is left to the Context overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setData(new TabInfo(5, ""),
                    activity.getString(R.string.tv_menu_folder));
        }
        super.onAttach(activity);
    }

    @Override
    protected CardRowListContentProvider initContentProvider() {
        // The root provider is built with the current mLinkId, and the list is cleared first so
        // that this root provider becomes its only entry, the first level of the folder path.
        mContentProvider = new MusicListContentProvider(mActivity, mTabinfo, mLinkId, mAdapter);
        mProviderList.clear();
        mProviderList.add(mContentProvider);
        return mContentProvider;
    }

    @Override
    protected int getResultControllerIndex() {
        return 2;
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if(item instanceof MediaCard) {
            QCL_AudioEntry audioinfo =  (QCL_AudioEntry) ((MediaCard) item).getMedia();
            if(audioinfo.getFileType().equals("folder")){
                // Remembers the card selected at this level, keyed by the provider being left,
                // before mContentProvider is replaced below.
                mContentSelectedPosMap.put(mContentProvider, mSelectedCardPos);
                mAdapter = new ArrayObjectAdapter(QmediaShareResource.getCardPresenterSelector(mActivity));
                mLinkId = audioinfo.getLinkID();
                // The two special link ids get their own api index and a provider built without a
                // link id. Any other folder uses api index 5 and passes its link id, so a folder
                // whose linkID is "abc" yields MusicListContentProvider(mActivity, mTabinfo,
                // "abc", mAdapter).
                if(mLinkId.equals("link_private_collection")) {
                    mApiIndex = 16;
                    mContentProvider = new MusicListContentProvider(mActivity, mTabinfo, mAdapter);
                } else if(mLinkId.equals("link_qsync")) {
                    mApiIndex = 15;
                    mContentProvider = new MusicListContentProvider(mActivity, mTabinfo, mAdapter);
                }else{
                    mApiIndex = 5;
                    mContentProvider = new MusicListContentProvider(mActivity, mTabinfo, mLinkId, mAdapter);
                }
                mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
                mContentProvider.setLoadFinishedHandler(mSubfolderLoadFinishedHandler);
                mContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
                // Adding the provider and the title together keeps mProviderList and
                // mFolderPathTitleList at one entry per folder level.
                mProviderList.add(mContentProvider);
                mFolderPathTitleList.add(audioinfo.getTitle());


            }else if(audioinfo.getFileType().equals("music")){

                // initialize is called with the application context on each song click, and the
                // whole current list is queued, not just the clicked song.
                AudioPlayerManager manager = AudioPlayerManager.initialize(mActivity.getApplicationContext(), null);
                ArrayList<QCL_AudioEntry> copyList = MusicCommonResource.copyAudioList(mContentProvider.getDataList());
                // Start at the clicked song's position in the list, or the card id if it is not found
                int position = ((Card) item).getId();
                // Linear scan by linkID: if the clicked song's linkID matches the entry at index
                // 3, playback starts at 3; with no match, the card id is kept.
                for (int i = 0; i < copyList.size(); i++) {
                    if(copyList.get(i).getLinkID().equals(audioinfo.getLinkID())){
                        position = i;
                        break;
                    }
                }
                manager.playbackFileList(mActivity, copyList, position, null, true);
                Intent intent = new Intent();
                intent.setClass(mActivity, MusicPlayerActivity.class);
                mActivity.startActivity(intent);
            }
        }else if(item instanceof Card) {
            mContentSelectedPosMap.put(mContentProvider, mSelectedCardPos);
            Card linkCard = (Card)item;
            // Card ids here are the apiIndex values stored by createFolderCard, so matching
            // PRIVATE_COLLECTION_ID or QSYNC_ID selects api index 16 or 15; any other id leaves
            // mApiIndex as it was.
            if(linkCard.getId() == PRIVATE_COLLECTION_ID){
                mApiIndex = 16;
            }else if(linkCard.getId() == QSYNC_ID){
                mApiIndex = 15;
            }
            mAdapter = new ArrayObjectAdapter(QmediaShareResource.getCardPresenterSelector(mActivity));
            // Unlike the folder branch, the provider in this branch is built without a link id.
            mContentProvider = new MusicListContentProvider(mActivity, mTabinfo, mAdapter);
            mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
            mContentProvider.setLoadFinishedHandler(mSubfolderLoadFinishedHandler);
            mContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
            mProviderList.add(mContentProvider);
            mFolderPathTitleList.add(linkCard.getTitle());
        }
    }

    @Override
    protected Card createFolderCard(int apiIndex, String link_id) {
        // Builds a music-typed link card whose id carries the api index and whose title carries
        // link_id; onItemClickedEvent later reads that id to choose mApiIndex.
        Card linkCard = new Card(Card.Type.MUSIC);
        linkCard.setId(apiIndex);
        linkCard.setTitle(link_id);
        linkCard.setLocalImageResourceId(R.drawable.ic_music_folder);
        return linkCard;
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
    protected int getDefaultColumnNum() {
        return 4;
    }

    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_music;
    }

    @Override
    protected int getTabBgDrawableRes() {
        return R.color.header_tab_title_bg_selected_color_music;
    }

    @Override
    protected int getTabTitleColorRes() {
        return R.color.header_tab_title_unselected_color_music;
    }

    @Override
    protected void onTitleButtonClickedEvent(int buttonId) {
        if (buttonId == 2) {
            // Sorting options depend on the provider currently shown: api 4 or 5 gets a copy of
            // DEFAULT_SORT_LIST, while any other api, such as 16, opens the sort screen with an
            // empty list.
            int tabApi = mContentProvider.getApiIndex();
            ArrayList<Integer> sortIndex = new ArrayList<Integer>();
            if(tabApi==4 || tabApi==5) {
                sortIndex = new ArrayList<>(MusicCommonResource.DEFAULT_SORT_LIST);
            }
            startSortActivity(sortIndex);
        }
    }

    @Override
    protected void saveSortPreference(int sortingOrder, int sortingType){
        // Each api index has its own pair of keys, so mApiIndex 5 writes MusicSortOrderPref-api5
        // and MusicSortTypePref-api5; apply() updates the in-memory preferences at once and writes
        // to disk in the background.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("MusicSortOrderPref-api"+mApiIndex, sortingOrder);
        prefsEditor.putInt("MusicSortTypePref-api"+mApiIndex, sortingType);
        prefsEditor.apply();
    }
}
