/*
 * Shows the video detail screen by handing static state to a fragment. Callers set the static
 * fields through the static setters before the activity starts. onCreate then packs those fields
 * into a Bundle of arguments for a new VideoDetailViewFragment placed in R.id.detail_main. The
 * fields are static, so they are shared by every instance and keep the last values set until a
 * setter replaces them. Activity results are passed on to that fragment.
 */
package com.zendavel.qmediatv.DetailPageTv.Video;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.R;

import java.util.ArrayList;

public class VideoDetailViewActivity extends BaseActivity
{
    /**
     * These fields are read only in onCreate, so the setters must be called before the activity is
     * created for their values to reach the fragment.
     */
    private static VideoEntry mVideoEntry = null;
    private static TVshowEntry mTVshowEntry = null;
    private static ArrayList<VideoEntry> mCurrentMoviesList = null;
    private static ArrayList<VideoEntry> mTVshowSeasonList = null;
    private static boolean mIsShowPosterMode = false;
    public static final String VS_MEDIA_ENTRY = "VideoEntry";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If the base class's onCreate has already ended the activity, no layout or fragment is
        // built.
        if (isFinishing())
            return;

        setContentView(R.layout.activity_detail_video);

        VideoDetailViewFragment detailsFragment = new VideoDetailViewFragment();

        Bundle bd = new Bundle();
        bd.putParcelable(VS_MEDIA_ENTRY, mVideoEntry);
        bd.putSerializable("tvShow", mTVshowEntry);
        bd.putBoolean("isPoster", mIsShowPosterMode);
        bd.putSerializable("currentMoviesList", mCurrentMoviesList);
        bd.putSerializable("tvShowSeasonList", mTVshowSeasonList);
        detailsFragment.setArguments(bd);


        // A fragment is added only when the container is empty. When the activity is recreated,
        // the fragment manager restores the existing fragment, and the one built above is
        // discarded.
        if (null == getFragmentManager().findFragmentById(R.id.detail_main)) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.detail_main, detailsFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getFragmentManager().findFragmentById(R.id.detail_main);
        // The instanceof check also covers the case where no fragment is attached, so a null
        // lookup passes nothing on.
        if (fragment instanceof VideoDetailViewFragment) {
            ((VideoDetailViewFragment) fragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void setVideoEntry(VideoEntry videoEntry)
    {
        mVideoEntry = videoEntry;
    }

    public static void isShowPosterMode(boolean isShowPosterMode)
    {
        mIsShowPosterMode = isShowPosterMode;
    }

    public static void setTVshowEntry(TVshowEntry tvShowEntry)
    {
        mTVshowEntry = tvShowEntry;
    }

    public static void setCurrentMoviesList(ArrayList<VideoEntry> currentMoviesList)
    {
        mCurrentMoviesList = currentMoviesList;
    }

    public static void setTVshowSeasonList(ArrayList<VideoEntry> tvShowSeasonList)
    {
        mTVshowSeasonList = tvShowSeasonList;
    }
}
