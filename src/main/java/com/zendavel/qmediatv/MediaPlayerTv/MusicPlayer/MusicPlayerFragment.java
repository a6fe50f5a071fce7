/*
 * Shows the shared audio queue as a Leanback playback screen: a controls row, a playlist header
 * row, then one numbered row per song. On create it checks the AudioPlayerManager queue, builds a
 * MusicPlayerGlue, wraps each glue entry in a SongRow and picks presenters by row class, and for
 * songs by favorite flag. Clicking a song's details starts that entry through the glue and
 * refreshes the row of the song that was playing. The glue's service callback is released before
 * the glue is replaced and on destroy, and progress updates stop on stop.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.app.PlaybackSupportFragmentGlueHost;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Splash.SplashActivity;
import com.zendavel.qmediatv.model.SongRow;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * @addtogroup MusicPlayerTv
 * @{
 */
public class MusicPlayerFragment extends PlaybackSupportFragment {
    private static final String TAG = "MusicPlayerFragment";
    /**
     * Set by SongPresenter to the name view of the row numbered 1, only while it is null, and
     * cleared in onDestroy; being static, it is shared by every instance of this fragment.
     */
    private static TextView firstRowView = null;

    private ArrayObjectAdapter mRowsAdapter;
    private static final int PLAYLIST_ACTION_ID = 0;
    private static final int FAVORITE_ACTION_ID = 1;
    private MusicPlayerGlue mGlue;
    private List<SongRow> mSongRowList;

    /**
     * Reacts only to SongRow rows, and only when no item is passed, then hands the row to
     * onSongDetailsClicked.
     */
    private BaseOnItemViewClickedListener mOnItemViewClickedListener = new BaseOnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
            if (row instanceof SongRow) {
                SongRow songRow = (SongRow) row;
                AbstractMediaItemPresenter.ViewHolder viewHolder = (AbstractMediaItemPresenter.ViewHolder) rowViewHolder;
                if (item == null) {
                    // clicked single song's name view or play status view
                    MusicPlayerFragment.this.onSongDetailsClicked(songRow);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    /**
     * With no manager or an empty queue it starts SplashActivity and finishes the host activity;
     * the glue and rows are still built afterwards in that case.
     */
    public void initUi() {
        AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance();
        if(audioPlayerManager == null || audioPlayerManager.getNowPlayingList() == null || audioPlayerManager.getNowPlayingList().isEmpty()){
            Intent intent = new Intent(getContext(), SplashActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
        // Releasing the old glue's callback before creating a new one keeps a repeated initUi call
        // from leaving two glues attached to the service.
        if (mGlue != null) {
            mGlue.releaseServiceCallback();
        }
        mGlue = new MusicPlayerGlue(getActivity(), this);
        mSongRowList = initSongRowList(mGlue.getNowPlayingList());

        addPlaybackControlsRow();
        mGlue.setHost(new PlaybackSupportFragmentGlueHost(this));
    }

    /**
     * Rows keep the queue order and are numbered from 1, so the entry at index 0 becomes row
     * number 1 and is shown as "01"; a null list gives an empty list.
     */
    private List<SongRow> initSongRowList(List<QCL_AudioEntry> songList) {
        List<SongRow> list = new ArrayList<>();
        if (songList == null)
            return list;

        for (int i = 0; i < songList.size(); i++) {
            SongRow row = new SongRow();
            row.setAudioEntry(songList.get(i));
            row.setNumber(i + 1);
            list.add(row);
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mGlue is always set by initUi during onCreate, so it is non-null here.
        mGlue.releaseServiceCallback();
        firstRowView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("MusicService", "onStart called.");
    }

    @Override
    public void onStop() {
        Log.d("MusicService", "onStop called.");
        super.onStop();
        mGlue.enableProgressUpdating(false);
    }

    /**
     * Adapter positions are fixed: 0 is the controls row, 1 the header, and the song at list index
     * i sits at position i + 2, so the third song (index 2) is at position 4.
     */
    private void addPlaybackControlsRow() {
        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
        SongPresenterSelector songPresenterSelector = new SongPresenterSelector();
        songPresenterSelector.setSongPresenterRegular(new SongPresenter(getActivity(), mGlue, R.style.Theme_Qmedia_LeanbackMusic_RegularSongNumbers));
        songPresenterSelector.setSongPresenterFavorite(new SongPresenter(getActivity(), mGlue, R.style.Theme_Qmedia_LeanbackMusic_FavoriteSongNumbers));
        classPresenterSelector.addClassPresenterSelector(SongRow.class, songPresenterSelector);
        classPresenterSelector.addClassPresenter(TrackListHeader.class, new TrackListHeaderPresenter());
        classPresenterSelector.addClassPresenter(PlaybackControlsRow.class, mGlue.getPlaybackRowPresenter());
        mRowsAdapter = new ArrayObjectAdapter(classPresenterSelector);
        mRowsAdapter.add(mGlue.getControlsRow());
        mRowsAdapter.add(new TrackListHeader());
        // song rows follow the controls row and the header
        mRowsAdapter.addAll(2, mSongRowList);
        setAdapter(mRowsAdapter);
        setOnItemViewClickedListener(mOnItemViewClickedListener);
    }


    /**
     * The current index is read before startPlayback so it still names the song that was playing;
     * e.g. with index 0 playing and the fourth row clicked, entry 3 is prepared and adapter
     * position 2 is redrawn. The manager's index is treated as a position in mSongRowList.
     */
    public void onSongDetailsClicked(SongRow item) {
        int clickIndex = mSongRowList.indexOf(item);
        int playIndex = AudioPlayerManager.getInstance().getCurrentAudioIndex();
        startPlayback(clickIndex);
        // refresh the previously playing song row (offset by controls row and header)
        mRowsAdapter.notifyItemRangeChanged(playIndex + 2, 1);
    }

    /**
     * index must be a valid position in mSongRowList; indexOf gives -1 for a row not in the list,
     * and get then throws.
     */
    private void startPlayback(int index) {
        SongRow songRow = mSongRowList.get(index);
        mGlue.prepareAndPlay(songRow.getAudioEntry());
    }

    /**
     * Binds fixed content: the playlist title, a header background color and opaque white text
     * (ARGB 0xFFFFFFFF).
     */
    static class TrackListHeaderPresenter extends AbstractMediaListHeaderPresenter {

        @Override
        protected void onBindMediaListHeaderViewHolder(ViewHolder vh, Object item) {
            Context context = vh.getHeaderView().getContext();
            vh.getHeaderView().setText(context.getString(R.string.tv_music_playlist));
            vh.getHeaderView().setBackgroundColor(context.getResources().getColor(R.color.player_playlist_header_bg_color));
            vh.getHeaderView().setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Both setters must run before rows are bound, or getPresenter can return null; getPresenters
     * lists both so the adapter knows every presenter this selector can return.
     */
    static class SongPresenterSelector extends PresenterSelector {
        Presenter mRegularPresenter;
        Presenter mFavoritePresenter;

        public SongPresenterSelector setSongPresenterRegular(Presenter p) {
            mRegularPresenter = p;
            return this;
        }

        public SongPresenterSelector setSongPresenterFavorite(Presenter p) {
            mFavoritePresenter = p;
            return this;
        }

        @Override
        public Presenter[] getPresenters() {
            return new Presenter[]{
                    mRegularPresenter, mFavoritePresenter
            };
        }

        @Override
        public Presenter getPresenter(Object item) {
            // The cast holds because this selector is registered only for SongRow.class.
            SongRow row = (SongRow) item;
            if (row.isFavorite()) {
                return mFavoritePresenter;
            } else {
                return mRegularPresenter;
            }
        }
    }

    /**
     * Draws one song row; built with the no-argument constructor it has no glue, and every row
     * then reports play state 0.
     */
    static class SongPresenter extends AbstractMediaItemPresenter {
        SongPresenter() {
        }

        ;
        private MusicPlayerGlue m_glue = null;

        SongPresenter(Context context, MusicPlayerGlue glue, int themeResId) {
            super(themeResId);
            setHasMediaRowSeparator(true);
            m_glue = glue;
        }

        /**
         * The glue decides the play-status icon state for the row's audio entry; anything that is
         * not a SongRow, or a missing glue, gives 0.
         */
        @Override
        protected int getMediaPlayState(Object item) {
            if (m_glue != null && item instanceof SongRow) {
                QCL_AudioEntry info = ((SongRow) item).getAudioEntry();
                return m_glue.checkItemPlayStatus(info);
            }
            return 0;
        }

        ;

        @Override
        protected void onBindMediaDetails(final ViewHolder finalVh, Object item) {
            Context context = finalVh.getMediaItemNumberView().getContext();
            int favoriteColor = finalVh.view.getContext().getResources().getColor(R.color.song_row_favorite_color);
            SongRow row = (SongRow) item;
            if (row.getNumber() == 1 && MusicPlayerFragment.firstRowView == null) {
                MusicPlayerFragment.firstRowView = finalVh.getMediaItemNameView();
            }
            String number = String.format("%02d", row.getNumber());
            finalVh.getMediaItemNumberView().setText(number);
            String name = "";
            String abName = row.getTitle().isEmpty() ? context.getString(R.string.str_unknown) : row.getTitle();
            String info = row.getDescription().isEmpty() ? context.getString(R.string.str_unknown) : row.getDescription();
            name = abName + " / " + info;
            finalVh.getMediaItemNameView().setText(name);

            // Marquee makes a long name scroll rather than be cut off.
            finalVh.getMediaItemNameView().setEllipsize(TextUtils.TruncateAt.MARQUEE);
            finalVh.getMediaItemNameView().setOnFocusChangeListener(new View.OnFocusChangeListener() {

                // The forwarded listener receives the name view with the whole row's left and
                // right edges; restoring the saved edges afterwards leaves the name view's layout
                // as it was.
                public void onFocusChange(View view, boolean hasFocus) {
                    // temporarily stretch the name view to the whole row while forwarding the focus change
                    int rightSave = view.getRight();
                    int leftSave = view.getLeft();
                    view.setRight(finalVh.view.getRight());
                    view.setLeft(finalVh.view.getLeft());
                    finalVh.getMediaItemDetailsView().getOnFocusChangeListener().onFocusChange(view, hasFocus);
                    view.setRight(rightSave);
                    view.setLeft(leftSave);
                }
            });
            finalVh.getMediaItemNameView().setOnClickListener(new View.OnClickListener() {
                // A click on the name is handled as a click on the details view.
                public void onClick(View view) {
                    finalVh.getMediaItemDetailsView().performClick();
                }
            });
            finalVh.getMediaItemDurationView().setText(row.getDisplayDuration());
            // View holders are recycled, so the regular branch must reset the Leanback text
            // appearances; otherwise a view once colored for a favorite would keep that color on a
            // regular row.
            if (row.isFavorite()) {
                finalVh.getMediaItemNumberView().setTextColor(favoriteColor);
                finalVh.getMediaItemNameView().setTextColor(favoriteColor);
                finalVh.getMediaItemDurationView().setTextColor(favoriteColor);
            } else {
                finalVh.getMediaItemNumberView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
                finalVh.getMediaItemNameView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemName);
                finalVh.getMediaItemDurationView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
            }
        }
    }

}
/** @} */
