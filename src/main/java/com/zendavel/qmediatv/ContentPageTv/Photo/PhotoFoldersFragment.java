/*
 * Photo folder browser that starts at the folder tab (TabInfo api 4) and goes deeper one folder
 * per click. Opening a folder pushes its title onto mFolderPathTitleList, creates a new adapter
 * and a PhotoListContentProvider for the folder's prefix, and appends that provider to
 * mProviderList. A photo card hands the current provider to PhotoPlayerActivity through a static
 * setter, and onActivityResult clears it once the player returns. The slideshow button goes
 * through OptionsActivity under request code 1. A result code of 2 from it starts the player in
 * auto-play mode from index 0. Sort choices are saved per api index.
 */
package com.zendavel.qmediatv.ContentPageTv.Photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseFoldersFragment;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.Widget.CustomOrbView;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;

import java.io.File;
import java.util.ArrayList;

public class PhotoFoldersFragment extends BaseFoldersFragment {
    /**
     * Lets onActivityResult tell a return from the player apart from the options screen, which
     * uses request code 1.
     */
    private final int REQUEST_CODE_PHOTO_PLAYER = 100;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets the root tab (api 4, empty subdata) and its folder title before the base class
        // builds content.
        setData(new TabInfo(4, ""), context.getString(R.string.tv_menu_folder));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        // This overload sets the data only below Android M (API 23); on later versions the Context
        // overload above does it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            setData(new TabInfo(4, ""), activity.getString(R.string.tv_menu_folder));
        }
        super.onAttach(activity);
    }

    @Override
    protected CardRowListContentProvider initContentProvider(){
        // An empty path means the root listing. Otherwise getPath rebuilds the path from the
        // folder titles the user has opened.
        String path = "";
        if(mFolderPathTitleList != null && !mFolderPathTitleList.isEmpty()){
            path = getPath();
        }
        mContentProvider = new PhotoListContentProvider(mActivity, mTabinfo, path, mAdapter);
        // This root provider reports completion to mfolderLoadFinishedHandler, which does nothing
        // further.
        mContentProvider.setLoadFinishedHandler(mfolderLoadFinishedHandler);
        // Clearing first leaves this provider as the only entry in mProviderList, dropping any
        // subfolder providers added by earlier clicks.
        mProviderList.clear();
        mProviderList.add(mContentProvider);
        return mContentProvider;
    }

    @Override
    protected int getDefaultColumnNum(){
        return 5;
    }
    @Override
    protected int getBackgroundResource() { return R.drawable.bg_content_page_photo; }
    @Override
    protected int getTabBgDrawableRes() {
        return R.color.header_tab_title_bg_selected_color_photo;
    }
    @Override
    protected int getTabTitleColorRes() {
        return R.color.header_tab_title_unselected_color_photo;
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
        return context.getString(R.string.tv_no_file_photo);
    }
    @Override
    protected int getResultControllerIndex(){
        return 1;
    }
    @Override
    protected String getStationString(Context context){
        return context.getString(R.string.photo_station);
    }
    // Root folder load completion needs no extra handling; the message is just consumed.
    protected Handler mfolderLoadFinishedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });
    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row){
        if(item instanceof MediaCard){
            MediaCard mediaCard = (MediaCard)item;
            QCL_MediaEntry mediaEntry = (QCL_MediaEntry)mediaCard.getMedia();
            if(mediaEntry.getMediaType().equals("folder")){
                // Stores the selected card position under the provider being left, before
                // mContentProvider is replaced below.
                mContentSelectedPosMap.put(mContentProvider, mSelectedCardPos);
                // Setting mApiIndex to 4 means later sort choices are saved under the "-api4"
                // keys.
                mApiIndex = 4;
                mFolderPathTitleList.add(mediaCard.getTitle());

                String path = mediaEntry.getPrefix();

                // The subfolder gets a fresh adapter, so its cards do not mix with the parent's.
                // The parent's provider keeps the adapter it was built with.
                mAdapter = new ArrayObjectAdapter(QmediaShareResource.getCardPresenterSelector(mActivity));
                mContentProvider = new PhotoListContentProvider(mActivity, mTabinfo, path, mAdapter);
                mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
                // Subfolder loads report to mSubfolderLoadFinishedHandler instead of the root
                // handler set in initContentProvider.
                mContentProvider.setLoadFinishedHandler(mSubfolderLoadFinishedHandler);
                // Loading starts at once with CONTENT_REFRESH, and the provider is then pushed
                // onto mProviderList as the newest level.
                mContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
                mProviderList.add(mContentProvider);
            }else if(mediaEntry.getMediaType().equals("photo")){
                // The player receives the session, the current provider and the card id as its
                // starting item through a static setter. onActivityResult clears that static state
                // when the player returns.
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                Intent i = new Intent();
                i.setClass(mActivity, PhotoPlayerActivity.class);
                PhotoPlayerActivity.setPlayContent(session, (PhotoListContentProvider)mContentProvider, mediaCard.getId());
                startActivityForResult(i, REQUEST_CODE_PHOTO_PLAYER);
            }else if(mediaEntry.getMediaType().equals("video")){
                // A video only shows a short toast; entries of any other type are ignored.
                QCL_HelperUtil.toastMessage(mActivity, "It is a video", Toast.LENGTH_SHORT);
            }
        }
    }
    @Override
    protected Card createFolderCard(int selectedCardPos, String labelTitle){
        // Folder cards use the one-line photo layout with the folder icon, and take their id from
        // the selected position.
        Card card = new Card(Card.Type.PHOTO_ONE_LINE);
        card.setId(selectedCardPos);
        card.setTitle(labelTitle);
        card.setLocalImageResourceId(R.drawable.ic_photo_folder);

        return card;
    }
    @Override
    protected void initBrowseTitleButton(Context context, LinearLayout buttonLayout, SearchOrbView searchOrbView) {
        super.initBrowseTitleButton(context, buttonLayout, searchOrbView);

        int colorId = mActivity.getResources().getColor(getTitleButtonColorRes());
        CustomOrbView slideshow = new CustomOrbView(context, R.drawable.action_icon_slideshow,colorId,this);
        buttonLayout.addView(slideshow);
        // Maps the orb's view id to logical button 3, which onTitleButtonClickedEvent turns into
        // startSlideshowActivity.
        mTitleButtonIdMap.put(slideshow.getId(), 3);
    }
    @Override
    protected void onTitleButtonClickedEvent(int id){
        switch (id) {
            case 2:
                ArrayList<Integer> sortTypeList = new ArrayList<>();
                sortTypeList.addAll(PhotoCommonResource.DEFAULT_SORT_LIST);
                startSortActivity(sortTypeList);
                break;

            case 3:
                startSlideshowActivity();
                break;
        }
    }
    @Override
    protected void saveSortPreference(int sortOrder, int sortType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PhotoSortOrderPref-api" + mApiIndex, sortOrder);
        editor.putInt("PhotoSortTypePref-api" + mApiIndex, sortType);
        editor.apply();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the options screen opened by startSlideshowActivity. Result code 2 from it
        // plays the current provider from index 0 in auto-play mode.
        if(requestCode == 1){
            if(resultCode == 2){
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                Intent i = new Intent(mActivity.getBaseContext(), PhotoPlayerActivity.class);
                i.putExtra("auto_play", true);
                PhotoPlayerActivity.setPlayContent(session, (PhotoListContentProvider) mContentProvider, 0);
                startActivityForResult(i, REQUEST_CODE_PHOTO_PLAYER);
            }
        }else if(requestCode == REQUEST_CODE_PHOTO_PLAYER){
            // Releases the static play content set before the player started.
            PhotoPlayerActivity.clearPlayContent();
        }
    }
    @Override
    protected void updateTitleButtonVisibility(){
        super.updateTitleButtonVisibility();

        // Looks up the view id registered for logical button 3 in initBrowseTitleButton.
        int slideshowBtnId = QmediaShareResource.getKeyByValue(mTitleButtonIdMap, 3);

        // The slideshow button is hidden at the root, when the title list is empty, even if the
        // root has entries. It is also hidden when the current folder returned no entries;
        // otherwise it is shown.
        if((mFolderPathTitleList.isEmpty()) || (mContentProvider.getDataList().isEmpty())){
            View v = mButtonLayout.findViewById(slideshowBtnId);
            v.setVisibility(View.GONE);
        }else{
            mButtonLayout.findViewById(slideshowBtnId).setVisibility(View.VISIBLE);
        }
        // Focus is refreshed after the visibility change.
        updateTitleButtonFocus(mRootView);
    }
    public boolean hasImage(){
        ArrayList dataList = mContentProvider.getDataList();
        if(dataList == null)
            return false;

        // Scans from the last entry and returns on the first "photo" entry, so folders and videos
        // alone give false. Every element is cast to QCL_MediaEntry.
        for(int i = dataList.size()-1 ; i > -1 ; i--){
            if(((QCL_MediaEntry) dataList.get(i)).getMediaType().equals("photo")){
                return true;
            }
        }

        return false;
    }
    protected void startSlideshowActivity(){
        if(hasImage()){
            Intent i = new Intent(mActivity.getBaseContext(), OptionsActivity.class);
            i.putExtra("option_index", 1);
            // Opens the options screen under request code 1 with a scene transition;
            // onActivityResult handles its answer.
            startActivityForResult(i, 1
                    , ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
        }else{
            QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.tv_no_file_photo), Toast.LENGTH_LONG);
        }
    }
    private String getPath(){
        // Joins the opened folder titles with File.separator, each followed by a separator; for
        // example, ["Trips", "Beach"] gives "Trips/Beach/".
        String path = "";

        for(String folderName : mFolderPathTitleList) {
            // The private collection title becomes "homes/<username>/" from the photo session. If
            // there is no session, the title itself is appended like any other folder.
            if(folderName.equals(mActivity.getString(R.string.private_collection))){
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                if(session != null){
                    path = path + "homes/" + session.getUsername() + File.separator;
                    continue;
                }

            }else if(folderName.equals(mActivity.getString(R.string.qsync))){
                // The qsync title becomes "homes/<username>/.Qsync/"; without a session it also
                // falls through and the title is appended as is.
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                if(session != null) {
                    path = path + "homes/" + session.getUsername() + File.separator + ".Qsync/";
                    continue;
                }
            }
            path = path + folderName + File.separator;
        }
        return path;
    }
}
