/*
 * Hosts the photo player screen and passes it content that callers set in static fields through
 * setPlayContent before the activity starts. When the PhotoPlayerFragment attaches, it receives
 * the session, the start index and either the content provider or the plain list, with the
 * provider taking precedence. onDestroy resets that shared state. Key events go to the base class
 * first and reach the player fragment only when no info panel is open and the base class left them
 * unhandled.
 */
package com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.MediaPlayerTv.Base.BasePlayerActivity;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class PhotoPlayerActivity extends BasePlayerActivity {
    public static final String KEY_AUTO_PLAY = "auto_play";
    /**
     * Static so the caller can set them before launch; every instance reads the same values until
     * clearPlayContent or setPlayContent replaces them.
     */
    private static QCL_Session mSession = null;
    private static PhotoListContentProvider mContentProvider = null;
    private static ArrayList<QCL_MediaEntry> mDataList = new ArrayList<QCL_MediaEntry>();
    private static int mCurrentIndex = 0;
    
    private PhotoPlayerFragment mPlayerFragment = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// If the base class already chose to finish, the layout is skipped.
	if(isFinishing())
	    return;
	setContentView(R.layout.activity_photo_player);
    }
    
    @Override
    protected Fragment createFileInfoFragment(Object data){
	PhotoFileInfoFragment fragment = new PhotoFileInfoFragment();
	fragment.setData((QCL_MediaEntry)data);
	return fragment;
    }
    
    @Override
    protected void onDestroy() {
	super.onDestroy();
	clearPlayContent();
    }
    
    /**
     * Resets to an empty list with index 0, so a later attach with no new content gets nothing to
     * play.
     */
    public static void clearPlayContent(){
	mSession = null;
	mContentProvider = null;
	mDataList = new ArrayList<QCL_MediaEntry>();
	mCurrentIndex = 0;
    }
    
    /**
     * Clears the provider so onAttachFragment takes the list branch; the caller's list object
     * itself is stored.
     */
    public static void setPlayContent(QCL_Session session, ArrayList<QCL_MediaEntry> dataList, int position){
	mSession = session;
	mContentProvider = null;
	mDataList = dataList;
	mCurrentIndex = position;
    }
    
    /**
     * Replaces the list with an empty one; the provider branch wins in onAttachFragment whenever
     * the provider is non-null.
     */
    public static void setPlayContent(QCL_Session session, PhotoListContentProvider contentProvider, int position){
	mSession = session;
	mContentProvider = contentProvider;
	mDataList = new ArrayList<QCL_MediaEntry>();
	mCurrentIndex = position;
    }
    
    @Override
    public void onAttachFragment(Fragment fragment) {
	if(fragment instanceof PhotoPlayerFragment){
	    // Auto-play defaults to false when the intent lacks the extra.
	    boolean autoPlay = getIntent().getBooleanExtra(KEY_AUTO_PLAY, false);
	    mPlayerFragment = (PhotoPlayerFragment)fragment;
	    mPlayerFragment.setAutoPlay(autoPlay);
	    if(mContentProvider != null){
		mPlayerFragment.setPlayContent(mSession, mContentProvider, mCurrentIndex);
	    }else{
		mPlayerFragment.setPlayContent(mSession, mDataList, mCurrentIndex);
	    }
	}
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent motionEvent) {
	// While the info panel is shown, only the base class sees keys, so the player cannot react
	// behind the panel.
	if(mFileInfoFragment != null){
	    return super.dispatchKeyEvent(motionEvent);
	}else{
	    if(!super.dispatchKeyEvent(motionEvent)){
		if(mPlayerFragment != null){
		    return mPlayerFragment.dispatchKeyEvent(motionEvent);
		}
	    }else{
		return true;
	    }
	}
	// Reached when the base class ignored the key and no player fragment is attached.
	return false;
    }

    public void onFileInfoShowHide(boolean isShow){
	// Each view is null-checked, so layouts without one of these buttons still work.
	ImageView infoBtn = findViewById(R.id.photo_player_info_btn);
	ImageView slideShowBtn = findViewById(R.id.photo_player_slideshow_btn);
	View playerInvisibleBtn = findViewById(R.id.photo_player_invisible_btn);
	if(isShow){
	    if(infoBtn != null)
		infoBtn.setFocusable(false);
	    if(slideShowBtn != null)
	        slideShowBtn.setFocusable(false);
	    if(playerInvisibleBtn != null)
		playerInvisibleBtn.setFocusable(false);
	}else{
	    // On hide, only the info button takes focus, so the user returns to the control that
	    // opened the panel.
	    if(infoBtn != null){
		infoBtn.setFocusable(true);
		infoBtn.requestFocus();
	    }
	    if(slideShowBtn != null)
		slideShowBtn.setFocusable(true);
	    if(playerInvisibleBtn != null)
		playerInvisibleBtn.setFocusable(true);
	}
    }
}
