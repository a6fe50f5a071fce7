/*
 * Photo grid whose content comes from a PhotoListContentProvider built from mTabinfo and mLinkId.
 * Clicking a photo card opens PhotoPlayerActivity at that card's id, and the player's return
 * clears the static play content. Two extra title buttons are added: slideshow (logical id 3)
 * opens OptionsActivity under request code 1, and a result code of 2 from it starts auto-play from
 * index 0. The timeline button (logical id 4) opens ContentTimelineActivity and forwards
 * "key_link_id" from the host intent. Both buttons first check hasImage and show a toast when the
 * list holds no photo. Sort choices are saved per api index.
 */
package com.zendavel.qmediatv.ContentPageTv.Photo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGridFragment;
import com.zendavel.qmediatv.ContentPageTv.ContentTimelineActivity;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.Widget.CustomOrbView;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;

import java.util.ArrayList;

public class PhotoGridFragment extends BaseGridFragment {
    /**
     * Lets onActivityResult tell a return from the player apart from the options screen, which
     * uses request code 1.
     */
    private final int REQUEST_CODE_PHOTO_PLAYER = 100;

    @Override
    protected int getDefaultColumnNum(){
        return 5;
    }
    @Override
    protected int getBackgroundResource() { return R.drawable.bg_content_page_photo; }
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
    @Override
    protected CardRowListContentProvider initContentProvider(){
        PhotoListContentProvider contentProvider = new PhotoListContentProvider(mActivity, mTabinfo, mLinkId, mAdapter);
        // Passes 99 to setItemPrePage before the provider is returned to the base class.
        contentProvider.setItemPrePage(99);
        return contentProvider;
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row){
        if(item instanceof Card){
            Card card = (Card)item;
            // Only PHOTO cards react to a click; other card types are ignored.
            if(card.getType() == Card.Type.PHOTO){
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                Intent i = new Intent();
                i.setClass(mActivity, PhotoPlayerActivity.class);
                // The card id becomes the player's starting position, and the provider itself
                // supplies the rest of the list.
                PhotoPlayerActivity.setPlayContent(session, (PhotoListContentProvider)mContentProvider, card.getId());
                startActivityForResult(i, REQUEST_CODE_PHOTO_PLAYER);
            }
        }
    }

    @Override
    public void initBrowseTitleButton(Context context, LinearLayout linearLayout, SearchOrbView searchOrbView) {
        super.initBrowseTitleButton(context, linearLayout, searchOrbView);
        // getColor resolves the colour resource to an int, which both orbs share.
        int colorId = mActivity.getResources().getColor(getTitleButtonColorRes());
        CustomOrbView slideShow = new CustomOrbView(context, R.drawable.action_icon_slideshow,colorId,this);
        linearLayout.addView(slideShow);
        // Registers the slideshow orb under logical id 3, which onTitleButtonClickedEvent routes
        // to startSlideshowActivity.
        mTitleButtonIdMap.put(slideShow.getId(), 3);

        CustomOrbView timeline = new CustomOrbView(context, R.drawable.action_icon_timeline,colorId,this);
        linearLayout.addView(timeline);
        // Registers the timeline orb under logical id 4, which routes to startTimelineActivity.
        mTitleButtonIdMap.put(timeline.getId(), 4);
    }

    @Override
    protected void onTitleButtonClickedEvent(int id){
        switch (id) {
            // Any logical id other than 2, 3 or 4 is ignored.
            case 2:
                ArrayList<Integer> sortTypeList = new ArrayList<>();
                sortTypeList.addAll(PhotoCommonResource.DEFAULT_SORT_LIST);
                startSortActivity(sortTypeList);
                break;

            case 3:
                startSlideshowActivity();
                break;
            case 4:
                startTimelineActivity();
                break;
        }
    }
    @Override
    protected void saveSortPreference(int sortOrder, int sortType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = prefs.edit();
        // Keys end with mApiIndex, so each api index keeps separate sort settings; with mApiIndex
        // 6 the order key is "PhotoSortOrderPref-api6".
        editor.putInt("PhotoSortOrderPref-api" + mApiIndex, sortOrder);
        editor.putInt("PhotoSortTypePref-api" + mApiIndex, sortType);
        editor.apply();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the options screen. Result code 2 plays the whole provider from index 0
        // with "auto_play" set.
        if(requestCode == 1){
            if(resultCode == 2){
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                Intent i = new Intent(mActivity.getBaseContext(), PhotoPlayerActivity.class);
                i.putExtra("auto_play", true);
                PhotoPlayerActivity.setPlayContent(session, (PhotoListContentProvider) mContentProvider, 0);
                startActivityForResult(i, REQUEST_CODE_PHOTO_PLAYER);
            }
        }else if(requestCode == REQUEST_CODE_PHOTO_PLAYER){
            // Releases the static play content once the player returns.
            PhotoPlayerActivity.clearPlayContent();
        }
    }
    protected void startSlideshowActivity(){
        if(hasImage()) {
            Intent i = new Intent(mActivity.getBaseContext(), OptionsActivity.class);
            i.putExtra("option_index", 1);
            // Request code 1 is what routes the options screen's answer to the auto-play branch in
            // onActivityResult.
            startActivityForResult(i, 1
                    , ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
        }else{
            QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.tv_no_file_photo), Toast.LENGTH_LONG);
        }

    }

    protected void startTimelineActivity(){
        if (hasImage())
        {
            // Reads the host activity's intent, which carries "key_link_id" when the grid was
            // opened from an album.
            Intent intent = mActivity.getIntent();
            Intent i = new Intent(getActivity().getBaseContext(), ContentTimelineActivity.class);
            // The link id is copied only when the host intent has it; otherwise the timeline opens
            // without one.
            if(intent != null && intent.hasExtra("key_link_id")) {
                String linkId = intent.getStringExtra("key_link_id");
                i.putExtra("key_link_id", linkId);
            }
            // Started without a request code, so no result comes back to this fragment.
            getActivity().startActivity(i);
        }else
        {
            QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.tv_no_file_photo), Toast.LENGTH_LONG);
        }
    }

    public boolean hasImage(){
        ArrayList dataList = mContentProvider.getDataList();
        if(dataList == null)
            return false;

        // Scans from the end and stops at the first "photo" entry; a null list or a list without
        // photos gives false. Each element is cast to QCL_MediaEntry.
        for(int i = dataList.size()-1 ; i > -1 ; i--){
            if(((QCL_MediaEntry) dataList.get(i)).getMediaType().equals("photo")){
                return true;
            }
        }
        return false;
    }

}
