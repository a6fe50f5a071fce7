/*
 * Shows a list of photos one at a time in a view flipper and can run a timed slideshow with
 * animated transitions and background music. Callers pass the photos through one of the
 * setPlayContent overloads, either as a plain list or from a content provider. onViewCreated then
 * builds a small window of preloaded frames around the current index. When the flipper moves, it
 * calls back into showNextPhoto and showPreviousPhoto. These move mCurrentIndex, update the footer
 * and info page, preload the frame at the edge of the window and trim it back to 2 * mPreloadRange
 * + 1 children. Slideshow settings are read from shared preferences, and the timer is a
 * self-reposting handler message that onPause and stopFlipper cancel.
 */
package com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zendavel.common.imagezoom.TagableImageViewMatrix;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.DefaultImageOptions;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.MediaPlayerTv.Base.BasePlayerActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.Widget.PhotoFrameLayout;
import com.zendavel.qmediatv.Widget.PhotoViewFlipper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class PhotoPlayerFragment extends Fragment implements TagableImageViewMatrix.PostOnTouchListener,
                                                             PhotoViewFlipper.CallBack {

    ///////////////////////////////////////////////////////////////////////////////////
    ///// Need save
    ///////////////////////////////////////////////////////////////////////////////////
    private final String KEY_TEMP_SAVE_DATA_LIST = "temp_save_data_list";


    ///////////////////////////////////////////////////////////////////////////////////
    ///// Slide Show
    ///////////////////////////////////////////////////////////////////////////////////
    private final int MSG_SLIDESHOW_FLIPPER = 42;
    /**
     * Slideshow delays in milliseconds. operateSlideShow maps the "slow", "medium" and "fast"
     * settings to these, and any other value falls back to the slow one.
     */
    private final int INTERVAL_SLOW = 10000;
    private final int INTERVAL_MEDIUM = 5000;
    private final int INTERVAL_FAST = 2000;

    /**
     * Delay in milliseconds before the footer and arrow bars hide themselves once the invisible
     * button holds focus.
     */
    private final int UI_TIME_OUT = 2000;

    /**
     * Request code for the slideshow settings screen. onActivityResult reacts to it only when the
     * result code is 2.
     */
    private final int REQUEST_CODE_SLIDE_SHOW = 1;
    protected Activity mActivity = null;
    protected View mRootView = null;

    private RelativeLayout mFooterBarLayout = null;
    private RelativeLayout mPreviourBtnLayout = null;
    private RelativeLayout mNextBtnLayout = null;
    private LinearLayout mThumbnailLayout = null;
    private TextView mImageTittle = null;
    private TextView mNumberCountCurrent = null;
    private TextView mNumberCountTotal = null;
    /**
     * Focus target while the photo fills the screen. D-pad left and right move the flipper only
     * while this view has focus.
     */
    private View mInvisibleBtn = null;
    private ImageView mInfoBtn = null;
    private ImageView mSlideShowBtn = null;
    private PhotoViewFlipper mViewFlipper = null;
    /**
     * Guards runFlipper against queuing a second timer chain. It is cleared only by stopFlipper.
     */
    private boolean mIsSlideShowStarted = false;

    //Data
    private QCL_Session mSession = null;
    /**
     * Photos being played. The provider overload of setPlayContent replaces this reference with
     * the provider's own photo list, so the list is not always owned by this fragment.
     */
    private ArrayList<QCL_MediaEntry> mDataList = new ArrayList<>();
    private PhotoListContentProvider mContentProvider = null;
    /**
     * Position in mDataList of the displayed photo, kept in step with the flipper's displayed
     * child by the next and previous callbacks.
     */
    private int mCurrentIndex = 0;
    /**
     * Set only by updateFooterBar when it gets a real total. showNextPhoto uses it to allow moving
     * past the loaded part of the list.
     */
    private int mTotalPhotoNum = 0;
    private boolean mIsPlay = false;
    /**
     * When true, onResume starts the slideshow instead of resuming paused music.
     */
    private boolean mIsAutoPlay = false;

    /**
     * Recreated each time a hide is scheduled and set to null by hideUI, so showUI only cancels a
     * hide that is still pending.
     */
    private Handler mUiTimeOutHandler = null;

    //Slide Show Setting
    private String mSlideShowEffect = "slide";
    /**
     * These defaults match the fallbacks used when reading the preferences.
     */
    private String mSlideShowMusic = "none";
    private String mSlideShowTime = "slow";

    // Background Music
    private BackgroundMusicManager mBgMusicManager = null;

    ///////////////////////////////////////////////////////////////////////////////////
    ///// Original Image
    ///////////////////////////////////////////////////////////////////////////////////
    private int mQualityValue = 0;
    /**
     * Frames kept loaded on each side of the current one. With original quality (0) it is 1,
     * otherwise 2, so the flipper holds at most 3 or 5 children.
     */
    private int mPreloadRange = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mBgMusicManager = new BackgroundMusicManager(mActivity.getApplicationContext());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Example: a stored quality of 0 loads original images and gives a preload range of 1. Any
        // other value loads thumbnails and gives a range of 2.
        mQualityValue = sharedPreferences.getInt("pref_photo_quality", 0);
        mPreloadRange = (mQualityValue == 0 ? 1 : 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_photo_player, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        // init must run first, because preloadPhoto and updateFooterBar use the views it looks up,
        // and mViewFlipper is used without a null check.
        init(mRootView);
        initViewFlipperData();
        // The bars start shown. If the invisible button already has focus, showUI also schedules
        // the auto-hide.
        showUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are read again on every resume, so changes saved on the settings screen apply
        // when returning.
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (mSharedPreferences != null){
            mSlideShowEffect = mSharedPreferences.getString("prefs_photo_slide_show_effect_key", "slide");
            mSlideShowMusic = mSharedPreferences.getString("prefs_photo_slide_show_music_key", "none");
            mSlideShowTime = mSharedPreferences.getString("prefs_photo_slide_show_time_key", "slow");
        }

        if (mIsAutoPlay){
            operateSlideShow(true);
        }else {
            // Without auto play, music resumes only if onPause left it paused. A stopped player
            // stays stopped.
            if (mBgMusicManager.getPlayerStatus().equals(BackgroundMusicManager.PlayerStates.PAUSED)){
                mBgMusicManager.resume();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Music is paused and the timer messages are removed, so the slideshow does not advance
        // while the fragment is hidden.
        if (mBgMusicManager.isPlaying()){
            mBgMusicManager.pause();
        }

        stopFlipper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The music player is released and the provider's load handler is detached, so loads
        // finishing later no longer refill mDataList. Pending image loads for each frame are
        // cancelled before the views are removed.
        mBgMusicManager.release();
        if (mContentProvider != null) {
            mContentProvider.setLoadFinishedHandler(null);
        }
        if (mViewFlipper != null) {
            View childView;
            for (int i = 0;i < mViewFlipper.getChildCount();i++) {
                childView = mViewFlipper.getChildAt(i);
                if (childView instanceof PhotoFrameLayout) {
                    QmediaShareResource.getImageLoader(getContext()).cancelDisplayTask(((PhotoFrameLayout) childView).getImageView());
                }
            }
            mViewFlipper.removeAllViews();
        }
    }

    /**
     * Toggles mIsPlay and passes it to changePlayLayout, which does nothing in this class.
     */
    public void onSingleTabConfirm(boolean isFocused, boolean isLongpress) {
        Log.i("PhotoContentFragment", "onSingleTabComfirm " + isFocused);
        mIsPlay = !mIsPlay;
        changePlayLayout(mIsPlay);
    }

    @Override
    public void showNextPhoto() {
        // Moves forward when a later entry is loaded, or when the index is within the last two of
        // the known total. Example: with 10 loaded and a total of 10, index 9 passes the second
        // test and wraps to 0. With 5 loaded and a total of 100, index 4 fails both tests, so the
        // call does nothing.
        if (mCurrentIndex < mDataList.size() - 1 || mCurrentIndex >= mTotalPhotoNum - 2) {
            mCurrentIndex++;
            // Wraps past the end of the list back to its start.
            if (mCurrentIndex >= mDataList.size()) {
                mCurrentIndex = mCurrentIndex - mDataList.size();
            }

            // The loading indicator is hidden on the frame being left and shown on the frame
            // arriving.
            setChildLoadingVisibility(mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild()), View.GONE);
            updateViewFlipperAnimation(false);
            // A frame ahead always exists, because the window keeps mPreloadRange frames after the
            // current one and preloadPhoto wraps indexes past the end.
            mViewFlipper.setDisplayedChild(mViewFlipper.getDisplayedChild() + 1);
            setChildLoadingVisibility(mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild()), View.VISIBLE);
            // Adds the frame at the new far edge of the window. preloadPhoto adds nothing if a
            // child already covers that slot.
            preloadPhoto(mCurrentIndex + mPreloadRange);
            updateFooterBar(mDataList.get(mCurrentIndex), mCurrentIndex, -1);

            if(mActivity instanceof BasePlayerActivity){
                ((BasePlayerActivity)mActivity).updateFileInfoPage(mDataList.get(mCurrentIndex));
            }

            if (mContentProvider != null) {
                QCL_MediaEntry mediaEntry = mDataList.get(mCurrentIndex);
                // Converts the list position into the provider's position with indexOf, which
                // gives -1 if the entry is absent.
                int photoId = mContentProvider.getDataList().indexOf(mediaEntry);
                mContentProvider.onItemSelected(photoId);
            }

            // check that mViewFlipper is not too long
            if (mViewFlipper.getChildCount() > mPreloadRange * 2 + 1) {
                // Drops the oldest frame, so every later child shifts down by one and the
                // displayed child index must be lowered too. Example with range 1: after moving to
                // child 2 of 4, child 0 is removed and the photo is shown as child 1 of 3.
                removeChildAt(0);
                mViewFlipper.setDisplayedChild(mViewFlipper.getDisplayedChild() - 1);
            }
        }
    }

    @Override
    public void showPreviousPhoto() {
        // Moving back stops at the first photo and does not wrap to the end.
        if (mCurrentIndex > 0) {
            mCurrentIndex--;
            if (mCurrentIndex < 0) {
                mCurrentIndex += mDataList.size();
            }

            setChildLoadingVisibility(mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild()), View.GONE);
            updateViewFlipperAnimation(true);
            mViewFlipper.setDisplayedChild(mViewFlipper.getDisplayedChild() - 1);
            setChildLoadingVisibility(mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild()), View.VISIBLE);
            // preloadPhoto refuses negative indexes, so no frame is added before the first photo.
            preloadPhoto(mCurrentIndex - mPreloadRange);
            // An empty entry stands in so the footer and info page still get an object when the
            // list is empty.
            QCL_MediaEntry entry = new QCL_MediaEntry();
            if (mDataList.size() != 0){
                entry = mDataList.get(mCurrentIndex);
            }

            updateFooterBar(entry, mCurrentIndex, -1);

            if(mActivity instanceof BasePlayerActivity){
                ((BasePlayerActivity)mActivity).updateFileInfoPage(entry);
            }
            if (mContentProvider != null) {
                QCL_MediaEntry mediaEntry = mDataList.get(mCurrentIndex);
                int photoId = mContentProvider.getDataList().indexOf(mediaEntry);
                mContentProvider.onItemSelected(photoId);
            }

            // check that mViewFlipper is not too long
            if (mViewFlipper.getChildCount() > mPreloadRange * 2 + 1) {
                // Trims from the far end. Removing a child after the displayed one leaves the
                // displayed index unchanged.
                removeChildAt(mViewFlipper.getChildCount() - 1);
            }
        }
    }

    /**
     * The library's display task for the frame's ImageView is cancelled before removal, so a
     * pending load does not finish into a removed view.
     */
    private void removeChildAt(int childIndex) {
        if (mViewFlipper != null) {
            View view = mViewFlipper.getChildAt(childIndex);
            if (view instanceof PhotoFrameLayout) {
                QmediaShareResource.getImageLoader(mActivity.getApplicationContext()).cancelDisplayTask(((PhotoFrameLayout) view).getImageView());
            }
            mViewFlipper.removeViewAt(childIndex);
        }
    }

    /**
     * Only PhotoFrameLayout children have a loading layout. Null and other views are ignored.
     */
    private void setChildLoadingVisibility(View view, int visibility) {
        if (view instanceof  PhotoFrameLayout) {
            ((PhotoFrameLayout) view).setLoadingLayoutVisibility(visibility);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SLIDE_SHOW){
            // The slideshow was stopped before the settings screen opened. It restarts only on
            // result code 2, after the new settings are loaded.
            if (resultCode == 2){
                SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
                if (mSharedPreferences != null){
                    mSlideShowEffect = mSharedPreferences.getString("prefs_photo_slide_show_effect_key", "slide");
                    mSlideShowMusic = mSharedPreferences.getString("prefs_photo_slide_show_music_key", "none");
                    mSlideShowTime = mSharedPreferences.getString("prefs_photo_slide_show_time_key", "slow");
                }
                operateSlideShow(true);
            }
        }
    }

    /**
     * The first advance waits one full interval. arg1 carries the interval so the handler can
     * re-post with the same delay. The screen is kept on while the slideshow runs.
     */
    private void runFlipper(int intervel) {
        if (!mIsSlideShowStarted) {
            Message msg = mSlideShowHandler.obtainMessage(MSG_SLIDESHOW_FLIPPER, intervel, 0);
            mSlideShowHandler.sendMessageDelayed(msg, intervel);
            mIsSlideShowStarted = true;
        }

        if (mRootView != null) {
            mRootView.setKeepScreenOn(true);
        }
    }

    /**
     * Removing every pending timer message breaks the chain in mSlideShowHandler and lets the
     * screen sleep again.
     */
    private void stopFlipper() {
        mSlideShowHandler.removeMessages(MSG_SLIDESHOW_FLIPPER);
        mIsSlideShowStarted = false;
        if (mRootView != null) {
            mRootView.setKeepScreenOn(false);
        }
    }

    /**
     * Each message advances the flipper and posts the next one with the same delay taken from
     * arg1. A new interval therefore applies only after a stop and restart.
     */
    private final Handler mSlideShowHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SLIDESHOW_FLIPPER) {
                android.util.Log.d("ImageFlipper", "Next picture...");
                mViewFlipper.showNext();
                Message message = mSlideShowHandler.obtainMessage(MSG_SLIDESHOW_FLIPPER, msg.arg1, msg.arg2);
                mSlideShowHandler.sendMessageDelayed(message, message.arg1);
            }

            return true;
        }
    });

    /**
     * Handles only ACTION_DOWN and returns true only for the keys it acts on, so key-up events and
     * other keys stay unconsumed.
     */
    public boolean dispatchKeyEvent(KeyEvent event){
        boolean consumed = false;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        DebugLog.log(" keyCode: "+keyCode+"| KeyEvent.getAction():"+event.getAction());
        if (action == KeyEvent.ACTION_DOWN){
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mInvisibleBtn != null && mInvisibleBtn.hasFocus()){
                        mViewFlipper.showNext();
                        consumed = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (mInvisibleBtn != null && mInvisibleBtn.hasFocus()){
                        mViewFlipper.showPrevious();
                        consumed = true;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    operateSlideShow(true);
                    changePlayLayout(true);
                    consumed = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    operateSlideShow(false);
                    changePlayLayout(false);
                    consumed = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Toggles based on whether the timer is running. Unlike the play and pause
                    // keys, it does not call changePlayLayout.
                    operateSlideShow(!mIsSlideShowStarted);
                    consumed = true;
                    break;
            }
        }
        return consumed;
    }
    public void operateSlideShow(boolean isPlay){
        if (isPlay) {
            // Example: "medium" gives a delay of 5000 ms, and an unknown value keeps 10000 ms.
            int intervel = INTERVAL_SLOW;
            if (mSlideShowTime.equals("fast")) {
                intervel = INTERVAL_FAST;
            } else if(mSlideShowTime.equals("medium")) {
                intervel = INTERVAL_MEDIUM;
            }
            runFlipper(intervel);
            hideUI();
            if (mInvisibleBtn != null) {
                mInvisibleBtn.requestFocus();
            }
            // "none" stops the music and "default" loads a playlist and plays it. Any other value
            // leaves the music as it is.
            if (mSlideShowMusic.equals("none")){
                mBgMusicManager.stop();
            }else if(mSlideShowMusic.equals("default")){
                mBgMusicManager.queryPlaylistAndPlay(mSlideShowMusic);
            }

        } else {
            stopFlipper();
            showUI();
            mBgMusicManager.stop();
        }
    }

    /**
     * Copies the entries into this fragment's own list. currentIndex is taken as given and is not
     * range-checked here.
     */
    public void setPlayContent(QCL_Session session, ArrayList<QCL_MediaEntry> dataList, int currentIndex){
        mSession = session;
        mDataList.clear();
        mDataList.addAll(dataList);
        mCurrentIndex = currentIndex;
    }

    /**
     * currentIndex counts positions in the provider's getDataList, which may differ from its photo
     * list. It is converted with indexOf, and an entry that is not found falls back to 0. The load
     * handler is registered so later loads refresh mDataList.
     */
    public void setPlayContent(QCL_Session session, PhotoListContentProvider provider, int currentIndex){
        mSession = session;
        mContentProvider = provider;
        mContentProvider.setLoadFinishedHandler(mLoadFinishedHandler);
        DebugLog.log("setPlayContent - Before clear, mDatalList.size="+mDataList.size());
        mDataList.clear();
        mDataList = mContentProvider.getPhotoList();
        DebugLog.log("setPlayContent - After clear and set data, mDatalList.size="+mDataList.size());
        QCL_MediaEntry entry = (QCL_MediaEntry) mContentProvider.getDataList().get(currentIndex);
        int newIndex = mDataList.indexOf(entry);
        if (newIndex < 0){
            newIndex = 0;
        }
        mCurrentIndex = newIndex;
    }

    public void setAutoPlay(boolean isAutoPlay){
        mIsAutoPlay = isAutoPlay;
    }
    /**
     * Shows crtPosition plus one. A totalCount of -1 keeps the shown total and mTotalPhotoNum
     * unchanged. The thumbnail layout is hidden when original quality is on and the entry's MIME
     * type supports original images.
     */
    public void updateFooterBar(QCL_MediaEntry mediaEntry, int crtPosition, int totalCount){
        if (mNumberCountCurrent != null){
            mNumberCountCurrent.setText(Integer.toString(crtPosition + 1));
        }

        if (mNumberCountTotal != null && totalCount != -1){
            mNumberCountTotal.setText(Integer.toString(totalCount));
            mTotalPhotoNum = totalCount;
        }

        if (mThumbnailLayout != null){
            boolean hideThumbnailFlag = ((mQualityValue == 0) && ImageDisplayHelper.isSupportOriginalImage(mediaEntry.getMime()));
            mThumbnailLayout.setVisibility(hideThumbnailFlag ? View.GONE : View.VISIBLE);
        }

        if (mImageTittle != null){
            mImageTittle.setText(mediaEntry.getPictureTitle());
        }
    }

    private Runnable mHideUiRunnable = new Runnable() {
        @Override
        public void run() {
            hideUI();
        }
    };

    /**
     * Both buttons stop the slideshow first. Info opens the file info page for the current entry,
     * or an empty entry if the list is empty. Slideshow opens the settings screen for a result.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.photo_player_info_btn:
                    operateSlideShow(false);
                    if (mActivity instanceof BasePlayerActivity){
                        QCL_MediaEntry clMediaEntry;
                        if (mDataList.size() !=0){
                            clMediaEntry = mDataList.get(mCurrentIndex);
                        }else{
                            clMediaEntry = new QCL_MediaEntry();
                        }
                        ((BasePlayerActivity)mActivity).openFileInfoPage(clMediaEntry);
                    }
                    break;
                case R.id.photo_player_slideshow_btn:
                    operateSlideShow(false);
                    Intent intent = new Intent();
                    intent.setClass(mActivity, SlideShowSettingsActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SLIDE_SHOW);
                    break;
            }
        }
    };

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus){
                // Focus on the info or slideshow button brings the bars back. Focus on the
                // invisible button schedules them to hide after UI_TIME_OUT.
                if (view.getId() == mInfoBtn.getId() || view.getId() == mSlideShowBtn.getId()){
                    showUI();
                }else if (view.getId() == mInvisibleBtn.getId()){
                    mUiTimeOutHandler = new Handler();
                    mUiTimeOutHandler.postDelayed(mHideUiRunnable, UI_TIME_OUT);
                }
            }
        }
    };

    /**
     * Animates the footer and both arrow layouts back to their resting position. It cancels any
     * pending hide, then schedules a new one if the invisible button holds focus.
     */
    public void showUI(){
        if (mFooterBarLayout != null){
            mFooterBarLayout.animate().translationY(0);
        }

        if (mPreviourBtnLayout != null){
            mPreviourBtnLayout.animate().translationX(0);
        }

        if (mNextBtnLayout != null){
            mNextBtnLayout.animate().translationX(0);
        }

        if (mUiTimeOutHandler != null){
            mUiTimeOutHandler.removeCallbacks(mHideUiRunnable);
        }

        if (mInvisibleBtn != null){
            if (mInvisibleBtn.hasFocus()){
                mUiTimeOutHandler = new Handler();
                mUiTimeOutHandler.postDelayed(mHideUiRunnable, UI_TIME_OUT);
            }
        }
    }

    /**
     * Slides the footer down by its own height and moves the arrow layouts 100 pixels outward on
     * each side. The handler is dropped, so showUI has nothing left to cancel.
     */
    public void hideUI(){
        if (mFooterBarLayout != null){
            int height = (int) mActivity.getResources().getDimension(R.dimen.photo_player_footer_height);
            mFooterBarLayout.animate().translationY(height);
        }

        if (mPreviourBtnLayout != null){
            mPreviourBtnLayout.animate().translationX(-100);
        }

        if (mNextBtnLayout != null){
            mNextBtnLayout.animate().translationX(100);
        }
        mUiTimeOutHandler = null;
    }
    /**
     * Looks up the player views and attaches the shared click and focus listeners to the three
     * buttons. The flipper is sent its callbacks, so its moves reach showNextPhoto and
     * showPreviousPhoto.
     */
    protected void init(View rootView){
        mFooterBarLayout = rootView.findViewById(R.id.photo_player_footer_bar_layout);
        mPreviourBtnLayout = rootView.findViewById(R.id.photo_player_prev_btn_parent);
        mNextBtnLayout = rootView.findViewById(R.id.photo_player_next_btn_parent);

        mViewFlipper = rootView.findViewById(R.id.photo_player_viewflipper);
        mViewFlipper.setCallback(this);
        mNumberCountCurrent = rootView.findViewById(R.id.photo_player_crt_position);
        mNumberCountTotal = rootView.findViewById(R.id.photo_player_total_num);
        mThumbnailLayout = rootView.findViewById(R.id.photo_player_thumbnail_layout);
        mImageTittle = rootView.findViewById(R.id.photo_player_photo_title);

        if (mImageTittle != null){
            mImageTittle.setEllipsize(TextUtils.TruncateAt.END);
            mImageTittle.setMaxLines(2);
        }
        mInvisibleBtn = rootView.findViewById(R.id.photo_player_invisible_btn);

        if (mInvisibleBtn != null){
            mInvisibleBtn.setOnClickListener(mOnClickListener);
            mInvisibleBtn.setOnFocusChangeListener(mOnFocusChangeListener);
        }

        mInfoBtn = rootView.findViewById(R.id.photo_player_info_btn);

        if (mInfoBtn != null){
            mInfoBtn.setOnClickListener(mOnClickListener);
            mInfoBtn.setOnFocusChangeListener(mOnFocusChangeListener);
        }

        mSlideShowBtn = rootView.findViewById(R.id.photo_player_slideshow_btn);

        if (mSlideShowBtn != null){
            mSlideShowBtn.setOnClickListener(mOnClickListener);
            mSlideShowBtn.setOnFocusChangeListener(mOnFocusChangeListener);
        }
    }

    /**
     * Loads the current photo, then up to mPreloadRange before it and mPreloadRange after it.
     * Frames added before it are counted to find the displayed child. Example with range 1 and
     * index 5: three frames for photos 4, 5 and 6 give a displayed child of 1. At index 0 the
     * earlier slot is refused, so the displayed child is 0.
     */
    protected void initViewFlipperData(){
        preloadPhoto(mCurrentIndex);
        int preIndex = 0;
        for (int i = 1;i <= mPreloadRange;i++) {
            if (preloadPhoto(mCurrentIndex - i)) {
                preIndex++;
            }
        }

        for (int i = 1;i <= mPreloadRange;i++) {
            preloadPhoto(mCurrentIndex + i);
        }
        mViewFlipper.setDisplayedChild(preIndex);
        QCL_MediaEntry entry = new QCL_MediaEntry();
        if (mDataList.size() != 0){
            entry = mDataList.get(mCurrentIndex);
        }
        if (mContentProvider != null) {
            // With a provider, the total comes from its item count rather than from the part of
            // the list loaded so far.
            updateFooterBar(entry, mCurrentIndex, mContentProvider.getTotalItemCount());
        } else {
            updateFooterBar(entry, mCurrentIndex, mDataList.size());
        }
    }

    /**
     * Returns true only if it added a frame. The slot for an index is the displayed child plus its
     * offset from mCurrentIndex, and a frame is created only when that slot falls outside the
     * existing children.
     */
    private boolean preloadPhoto(int index) {
        if (mDataList == null || mDataList.size() == 0 || index < 0) {
            return false;
        }

        int childIndex = mViewFlipper.getDisplayedChild() + index - mCurrentIndex;

        if (childIndex >= mViewFlipper.getChildCount() || childIndex < 0) {
            PhotoFrameLayout photoLayout = new PhotoFrameLayout(mActivity.getApplicationContext(), this);
            int arrayIndex = index;
            // Indexes past the end wrap around the list. Example: with 10 photos, index 10 loads
            // photo 0 and index 11 loads photo 1.
            while (arrayIndex >= mDataList.size()) {
                arrayIndex = arrayIndex - mDataList.size();
            }
            while (arrayIndex < 0) {
                arrayIndex = arrayIndex + mDataList.size();
            }
            QCL_MediaEntry dataItem = mDataList.get(arrayIndex);

            // At original quality, supported types load the full image without caching. Its
            // listener falls back to the thumbnail if that load fails. Everything else loads the
            // default thumbnail with the standard options.
            if (mQualityValue == 0 && ImageDisplayHelper.isSupportOriginalImage(dataItem.getMime())) {
                QmediaShareResource.getImageLoader(mActivity).displayImage(ImageDisplayHelper.getPS_OriImageUrl(mSession, dataItem),
                        ImageDisplayHelper.getPS_ImageUID(mSession.getServer().getUniqueID(), dataItem, ImageDisplayHelper.ThumbQuality.DEFALT, ImageDisplayHelper.ImageQuality.ORIGIN), photoLayout.getImageView(), DefaultImageOptions.optionsPhotoNoCache, new OriginalImageLoadingListener(dataItem, photoLayout));
            } else {
                QmediaShareResource.getImageLoader(mActivity).displayImage(ImageDisplayHelper.getPS_ImageUrl(mSession, dataItem, ImageDisplayHelper.ThumbQuality.DEFALT),
                        ImageDisplayHelper.getPS_ImageUID(mSession.getServer().getUniqueID(), dataItem, ImageDisplayHelper.ThumbQuality.DEFALT),
                        photoLayout.getImageView(), DefaultImageOptions.optionsPhoto,
                        new DefaultImageLoadingListener(dataItem, photoLayout));

            }
            // Frames for the current photo or later photos are appended. Earlier ones are inserted
            // at the front, which keeps the children in list order.
            if (mCurrentIndex <= index) {
                mViewFlipper.addView(photoLayout);
            } else {
                mViewFlipper.addView(photoLayout, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Chooses the in and out animations from the effect setting, and the direction flag picks the
     * mirrored variant. For "turn_left" going back there is no out animation. Unknown values use
     * the plain slide.
     */
    private void updateViewFlipperAnimation(boolean isShowPrevious) {
        Animation inAnim = null, outAnim = null;
        if (mSlideShowEffect.equals("fade")) {
            inAnim = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
            outAnim = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
        } else if (mSlideShowEffect.equals("scroll_vect")) {
            inAnim = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_in);
            outAnim = AnimationUtils.loadAnimation(mActivity, isShowPrevious ? R.anim.push_left_out : R.anim.push_right_out);
        } else if (mSlideShowEffect.equals("turn_down")) {
            inAnim = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
            outAnim = AnimationUtils.loadAnimation(mActivity, R.anim.push_down_out);
        } else if (mSlideShowEffect.equals("turn_right")) {
            inAnim = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
            outAnim = AnimationUtils.loadAnimation(mActivity, isShowPrevious ? R.anim.push_left_out : R.anim.push_right_out);
        } else if (mSlideShowEffect.equals("turn_left")) {
            inAnim = AnimationUtils.loadAnimation(mActivity, isShowPrevious ? R.anim.push_left_bounce_in : R.anim.push_right_bounce_in);
            outAnim = isShowPrevious ? null : AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
        } else if (mSlideShowEffect.equals("uncover")) {
            inAnim = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
            outAnim = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_out);
        } else { // AnimEffect equals to slide or other unknown value
            inAnim = AnimationUtils.loadAnimation(mActivity, isShowPrevious ? R.anim.push_right_in : R.anim.push_left_in);
            outAnim = AnimationUtils.loadAnimation(mActivity, isShowPrevious ? R.anim.push_right_out : R.anim.push_left_out);
        }
        mViewFlipper.setInAnimation(inAnim);
        mViewFlipper.setOutAnimation(outAnim);
    }

    /**
     * Does nothing in this class. It is public and non-final, so a subclass can react to the play
     * state here.
     */
    public void changePlayLayout(boolean isPlay){
    }

    ///////////////////////////////////////////////////////////////////////////////////
    ///// Other
    ///////////////////////////////////////////////////////////////////////////////////
    private Handler mLoadFinishedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 means the provider finished loading, so the whole list is refilled from
            // the provider's current photo list.
            if (msg.what == 0) {
                DebugLog.log("loadFinishedHandler - Before clear, mDatalList.size="+mDataList.size());
                mDataList.clear();
                mDataList.addAll(mContentProvider.getPhotoList());
                DebugLog.log("loadFinishedHandler - After clear, mDatalList.size="+mDataList.size());
            }
            return true;
        }
    });



    ///////////////////////////////////////////////////////////////////////////////////
    ///// Original Image
    ///////////////////////////////////////////////////////////////////////////////////
    private class DefaultImageLoadingListener implements ImageLoadingListener {

        protected PhotoFrameLayout photoFrameLayout = null;
        protected QCL_MediaEntry target = null;
        /**
         * When true, a failed load is tried once more with a freshly fetched session. The retry's
         * own listener has this flag false, so it cannot retry again. preloadPhoto always creates
         * this listener with the flag false.
         */
        protected boolean isRetry = false;

        public DefaultImageLoadingListener(QCL_MediaEntry target, PhotoFrameLayout photoFrameLayout) {
            this.target = target;
            this.photoFrameLayout = photoFrameLayout;
        }

        public DefaultImageLoadingListener(QCL_MediaEntry target, PhotoFrameLayout photoFrameLayout, boolean isRetry) {
            this(target, photoFrameLayout);
            this.isRetry = isRetry;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (photoFrameLayout != null) {
                // The frame's loading indicator is shown while the library fetches the image.
                photoFrameLayout.setLoadingLayoutVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (isRetry) {
                QBW_CommandResultController controller = new QBW_CommandResultController();
                // getPhotoSession may return null, in which case the previous session is kept.
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(controller);
                mSession = (session == null ? mSession : session);
                QmediaShareResource.getImageLoader(mActivity).displayImage(ImageDisplayHelper.getPS_ImageUrl(mSession, target, ImageDisplayHelper.ThumbQuality.DEFALT),
                        ImageDisplayHelper.getPS_ImageUID(mSession.getServer().getUniqueID(), target, ImageDisplayHelper.ThumbQuality.DEFALT),
                        (ImageView) view, DefaultImageOptions.optionsPhoto,
                        new DefaultImageLoadingListener(target, photoFrameLayout, false));
            } else {
                // With no retry left, the failed image view is set to centered scaling, but only
                // while the activity is present and not finishing.
                if ((view instanceof ImageView) && mActivity != null && !mActivity.isFinishing()) {
                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (photoFrameLayout != null) {
                // After a successful load the indicator is hidden and its layout removed from the
                // frame.
                photoFrameLayout.setLoadingLayoutVisibility(View.GONE);
                photoFrameLayout.removeLoadingLayout();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }

    /**
     * Used for original-quality loads. On failure it falls back once to the default thumbnail URL
     * with the standard options, using a fresh session if one can be fetched, through a listener
     * that does not retry.
     */
    private class OriginalImageLoadingListener extends DefaultImageLoadingListener {

        public OriginalImageLoadingListener(QCL_MediaEntry target, PhotoFrameLayout photoFrameLayout) {
            super(target, photoFrameLayout);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // The fallback is skipped when the view is not an ImageView or the activity is gone or
            // finishing.
            if ((view instanceof ImageView) && mActivity != null && !mActivity.isFinishing()) {
                QBW_CommandResultController controller = new QBW_CommandResultController();
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(controller);
                mSession = (session == null ? mSession : session);
                QmediaShareResource.getImageLoader(mActivity).displayImage(ImageDisplayHelper.getPS_ImageUrl(mSession, target, ImageDisplayHelper.ThumbQuality.DEFALT),
                        ImageDisplayHelper.getPS_ImageUID(mSession.getServer().getUniqueID(), target, ImageDisplayHelper.ThumbQuality.DEFALT),
                        (ImageView) view, DefaultImageOptions.optionsPhoto,
                        new DefaultImageLoadingListener(target, photoFrameLayout));
            }
        }
    }
}
