/*
 * Shows the tags of one audio entry (artist, album, year, genre, disc, track, type, duration,
 * path, rating) in a scrollable page. setData stores the entry and refreshUI writes it into the
 * views. Because refreshUI does nothing until both the view and the entry exist, data set before
 * the view is created is drawn by onCreateView, and data set later needs an explicit refreshUI
 * call.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaPlayerTv.Base.PlayerKeyEvent;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

public class MusicFileInfoFragment extends Fragment implements PlayerKeyEvent {

    protected View mRootView = null;
    protected QCL_AudioEntry mFileItem = null;
    private ScrollView mScrollView = null;

    public MusicFileInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_music_file_info, container, false);
        // mScrollView is looked up here but is not used elsewhere in this class.
        mScrollView = (ScrollView) mRootView.findViewById(R.id.file_info_scrollview);
        LinearLayout mItemsLayout = (LinearLayout) mRootView.findViewById(R.id.file_info_items_layout);
        // Gives focus to the first row so remote navigation starts at the top of the list.
        if (mItemsLayout != null)
            if (mItemsLayout.getChildAt(0) != null)
                mItemsLayout.getChildAt(0).requestFocus();
        // Fills in any entry set through setData before the view existed.
        refreshUI();
        return mRootView;
    }

    public void setData(QCL_AudioEntry item) {
        mFileItem = item;
    }

    public void refreshUI() {
        if (mRootView != null && mFileItem != null) {
            TextView mArtist = (TextView) mRootView.findViewById(R.id.file_info_artist);
            TextView mAlbum = (TextView) mRootView.findViewById(R.id.file_info_album);
            TextView mAlbumArtist = (TextView) mRootView.findViewById(R.id.file_info_album_artist);
            TextView mYear = (TextView) mRootView.findViewById(R.id.file_info_year);
            TextView mGenre = (TextView) mRootView.findViewById(R.id.file_info_genre);
            TextView mDisc = (TextView) mRootView.findViewById(R.id.file_info_disc);
            TextView mTrack = (TextView) mRootView.findViewById(R.id.file_info_track);
            TextView mType = (TextView) mRootView.findViewById(R.id.file_info_file_type);
            TextView mDuration = (TextView) mRootView.findViewById(R.id.file_info_duration);
            TextView mPath = (TextView) mRootView.findViewById(R.id.file_info_path);
            ImageView mRating = (ImageView) mRootView.findViewById(R.id.file_info_rating);

            // Null or empty tags show as "--".
            mArtist.setText(mFileItem.getArtist() != null && !mFileItem.getArtist().equals("") ? mFileItem.getArtist() : "--");
            mAlbum.setText(mFileItem.getAlbum() != null && !mFileItem.getAlbum().equals("") ? mFileItem.getAlbum() : "--");
            mAlbumArtist.setText(mFileItem.getAlbumArtist() != null && !mFileItem.getAlbumArtist().equals("") ? mFileItem.getAlbumArtist() : "--");
            // Year, disc and track also treat "0" as missing, so a year of "0" shows "--".
            mYear.setText(mFileItem.getYear() != null && !mFileItem.getYear().equals("") && !mFileItem.getYear().equals("0") ? mFileItem.getYear() : "--");
            mGenre.setText(mFileItem.getGenre() != null && !mFileItem.getGenre().equals("") ? mFileItem.getGenre() : "--");
            mDisc.setText(mFileItem.getDisc() != null && !mFileItem.getDisc().equals("") && !mFileItem.getDisc().equals("0") ? mFileItem.getDisc() : "--");
            mTrack.setText(mFileItem.getTrackNumber() != null && !mFileItem.getTrackNumber().equals("") && !mFileItem.getTrackNumber().equals("0") ? mFileItem.getTrackNumber() : "--");
            mType.setText(mFileItem.getExtension() != null && !mFileItem.getExtension().equals("") ? mFileItem.getExtension() : "--");
            // The play time is used when present, otherwise getDuration() is passed on as is, even
            // if null or empty.
            String duration = mFileItem.getAudioPlayTime() != null && !mFileItem.getAudioPlayTime().equals("") ? mFileItem.getAudioPlayTime() : mFileItem.getDuration();
            mDuration.setText(MusicCommonResource.getTransformAudioDuration(duration));
            mPath.setText(mFileItem.getFilePath() != null && !mFileItem.getFilePath().equals("") ? mFileItem.getFilePath() : "--");
            // A missing rating becomes "0". The value is rounded and scaled by 20: for example
            // "3.6" rounds to 4, and 80 is passed to getRatingImageResource.
            String ratingStr = mFileItem.getRating() != null && !mFileItem.getRating().isEmpty() ? mFileItem.getRating() : "0";
            int rating = Math.round(Float.parseFloat(ratingStr));
            mRating.setImageResource(QmediaShareResource.getRatingImageResource(rating * 20));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Always returns false, so this page never reports a key as handled.
        return false;
    }
}
