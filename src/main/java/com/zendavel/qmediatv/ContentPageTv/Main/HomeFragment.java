/*
 * Builds the TV home screen as a list of rows: a "now playing" row for the audio player, two video
 * rows, two photo rows and five music rows. initUI first fills the shared rows adapter with
 * loading placeholders. loadDataAndUpdateUI then checks the station sessions on a worker thread
 * and starts one content provider per row; each provider fills its row in mRowsAdapter and reports
 * to mLoadRowFinishHandler. Player status callbacks and worker threads change mNowPlayingCard, and
 * all presenter updates go through handler messages. The selection listener slides a station panel
 * in beside the first card of a media row, and the click listener opens the matching player or
 * grid screen by card type.
 */
package com.zendavel.qmediatv.ContentPageTv.Main;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderView;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qmediatv.AppShareData.ConvertRowToFileList;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseRowsFragment;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.Search.SearchMediaActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.ListRowPresenterSelectItemViewHolderTask;
import com.zendavel.qmediatv.ContentPageTv.componet.SlideRowPresenterSelector;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.MusicListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerStatusListener;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.Widget.CustomOrbView;
import com.zendavel.qmediatv.card.presenter.LoadingCardPresenter;
import com.zendavel.qmediatv.card.presenter.NoFileCardViewPresenter;
import com.zendavel.qmediatv.card.presenter.NoSetFilePathCardViewPresenter;
import com.zendavel.qmediatv.card.presenter.NowPlayingCardViewPresenter;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.CardRow;
import com.zendavel.qmediatv.model.LinkCard;
import com.zendavel.qmediatv.model.MediaCard;
import com.zendavel.qmediatv.model.NowPlayingCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseRowsFragment {

    /**
     * Row ids, set as each ListRow's id in initUI and passed to the providers. The click and
     * selection listeners compare row.getId() against them. NOW_PLAYING_INDEX is the id of the
     * now-playing row, which no switch in this class handles.
     */
    public static final int NOW_PLAYING_INDEX = 0;
    public static final int VIDEO_RECENTLY_WATCHED_INDEX = 1;
    public static final int VIDEO_RECENTLY_IMPORT_INDEX = 2;
    public static final int PHOTO_RECENTLY_IMPORT_INDEX = 3;
    public static final int PHOTO_RECENT_PHOTO_SHOOT_INDEX = 4;
    public static final int MUSIC_RANDOM_100_INDEX = 5;
    public static final int MUSIC_RECENTLY_IMPORT_INDEX = 6;
    public static final int MUSIC_FREQUENTLY_PLAY_INDEX = 7;
    public static final int MUSIC_FAVORITE_INDEX = 8;
    public static final int MUSIC_NEVER_PLAY_INDEX = 9;

    /**
     * Values stored in mTitleButtonIdMap against each title button's view id;
     * mTitleButtonClickListener switches on them.
     */
    public final int TITLE_BUTTON_SEARCH_INDEX = 0;
    public final int TITLE_BUTTON_REFRESH_INDEX = 1;

    /**
     * onActivityResult checks for this code to clear the content handed to PhotoPlayerActivity
     * before it started.
     */
    private final int REQUEST_CODE_PHOTO_PLAYER = 1;

    /**
     * Created once in onCreate. Many now-playing helpers check it for null;
     * updateNowPlayingCardInfo's thread and the music click branch use it without a check.
     */
    private AudioPlayerManager mPlayerManager = null;

    /**
     * The last Card that got focus. Its id decides whether the slide panel shows (id 0) and
     * whether back moves focus to the row start.
     */
    private Card mCurrentSelectedCard = null;
    private NowPlayingCardViewPresenter mNowPlayingPresenter = null;
    /**
     * The single card in the now-playing row. createNowplayingRow replaces it. Worker threads and
     * player callbacks write its fields, and the presenter reads them when
     * mUpdateNowPlayingCardHandler runs.
     */
    private NowPlayingCard mNowPlayingCard = new NowPlayingCard();
    private CardListRow mNowPlayingCardRow = null;
    /**
     * Maps a title button's view id to its TITLE_BUTTON_* index. initBrowseTitleButton fills it;
     * the title click listener reads it.
     */
    private Map<Integer, Integer> mTitleButtonIdMap = null;

    /**
     * The audio entry the presenter last drew. It lets the update handler skip a full card-info
     * redraw when only status or progress changed.
     */
    private QCL_AudioEntry mShowingAudioEntry = null;

    /**
     * Written by the load thread before any provider starts and read by mLoadRowFinishHandler to
     * pick the empty-screen card. It starts true, so the no-file card is chosen unless the session
     * check has ruled otherwise.
     */
    private boolean anyStationHasSourcePath = true;

    /**
     * Sends a click to a screen by item class and card type. LinkCards open the grid; other cards
     * go to the photo player, video playback, music player, a toast or nothing.
     */
    private OnItemViewClickedListener mOnHomeItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Held in a final local so the photo worker thread below can read the clicked row.
            final Row finalRow = row;
            if (item instanceof LinkCard) {
                // The row's header text becomes the grid screen's title. The link index picks the
                // station and query extras in startContentGridActivity.
                String szRowTitle = row.getHeaderItem().getName();
                LinkCard linkCard = (LinkCard) item;
                startContentGridActivity(linkCard.getLinkIndex(), szRowTitle, linkCard.getFullList());
            } else if (item instanceof Card) {

                final Card curCard = (Card) item;
                // The row's items are turned into a photo list and the photo session is fetched on
                // a worker thread, so neither step runs on the UI thread. The player is given the
                // list, the session and the clicked card's id, then started for a result.
                if (curCard.getType() == Card.Type.PHOTO) {
                    Thread getPhotoThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            ConvertRowToFileList converter = new ConvertRowToFileList<>();
                            ArrayList photoList = converter.convert(finalRow);
                            QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                            // Content goes to the player through a static setter instead of the
                            // intent; onActivityResult clears it when the player returns.
                            PhotoPlayerActivity.setPlayContent(session, photoList, curCard.getId());
                            Intent intent = new Intent(mActivity, PhotoPlayerActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_PHOTO_PLAYER);

                        }
                    };
                    getPhotoThread.start();

                } else if (curCard.getType() == Card.Type.VIDEO) {
                    if (curCard instanceof MediaCard) {
                        // Only MediaCards play. Their media object is cast to VideoEntry, so a
                        // video row must hold VideoEntry media.
                        Object video = ((MediaCard) item).getMedia();
                        VideoEntry videoEntry = (VideoEntry) video;
                        VideoCommonResource.playVideo(mActivity, videoEntry, null);
                    }
                } else if (curCard.getType() == Card.Type.MUSIC) {
                    ConvertRowToFileList<QCL_AudioEntry> converter = new ConvertRowToFileList<>();
                    // The whole row becomes the playlist, and the clicked card's id is the start
                    // position in it. The player screen opens once playback has been requested.
                    ArrayList<QCL_AudioEntry> audioList = converter.convert(finalRow);

                    ArrayList<QCL_AudioEntry> playList = MusicCommonResource.copyAudioList(audioList);

                    mPlayerManager.playbackFileList(mActivity, playList,curCard.getId(),null,true);
                    Intent intent = new Intent(mActivity, MusicPlayerActivity.class);
                    mActivity.startActivity(intent);

                } else if (curCard.getType().equals(Card.Type.TEXT)) {
                    QCL_HelperUtil.toastMessage(mActivity,mActivity.getString(R.string.no_files_or_folders),1);
                } else if (curCard.getType().equals(Card.Type.NOW_PLAYING)) {
                    Intent intent = new Intent(mActivity, MusicPlayerActivity.class);
                    startActivity(intent);
                } else if (curCard.getType().equals(Card.Type.DEFAULT)) {
                    // DEFAULT cards only respond in the three "recently imported" rows and show a
                    // fixed toast there; in any other row the click does nothing.
                    int rowId = (int) finalRow.getId();
                    switch(rowId) {
                        case HomeFragment.VIDEO_RECENTLY_IMPORT_INDEX:
                        case HomeFragment.PHOTO_RECENTLY_IMPORT_INDEX:
                        case HomeFragment.MUSIC_RECENTLY_IMPORT_INDEX:
                            QCL_HelperUtil.toastMessage(mActivity, "Music Recently import is clicked", Toast.LENGTH_SHORT);
                            break;
                    }
                }


            }
        }
    };

    /**
     * Every provider posts here when it finishes. If no row is left in the adapter at that moment,
     * one placeholder row is added. It holds a "no file" card when some station has a source path,
     * and a "no source path" card otherwise. Returning true marks the message as handled.
     */
    private Handler mLoadRowFinishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(mRowsAdapter != null &&
                    mRowsAdapter.size() == 0) {

                if(anyStationHasSourcePath) {
                    ArrayObjectAdapter cardAdapter = new ArrayObjectAdapter(new NoFileCardViewPresenter(mActivity));
                    cardAdapter.add(new Card(Card.Type.NO_FILE));
                    mRowsAdapter.add(new ListRow(cardAdapter));
                } else {
                    ArrayObjectAdapter cardAdapter = new ArrayObjectAdapter(new NoSetFilePathCardViewPresenter(mActivity));
                    cardAdapter.add(new Card(Card.Type.NO_SOURCE_PATH));
                    mRowsAdapter.add(new ListRow(cardAdapter));
                }
            }

            return true;
        }
    });

    /**
     * Posted by the load thread when no session has a source path. It clears every row, including
     * loading and now-playing rows, so the "no source path" card is the only row shown.
     */
    private Handler mNoSourcePathHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (mRowsAdapter != null) {
                if(mRowsAdapter.size() != 0) {
                    mRowsAdapter.clear();
                }
                ArrayObjectAdapter cardAdapter = new ArrayObjectAdapter(new NoSetFilePathCardViewPresenter(mActivity));
                cardAdapter.add(new Card(Card.Type.NO_SOURCE_PATH));
                mRowsAdapter.add(new ListRow(cardAdapter));
            }

            return true;
        }
    });


    /**
     * Drives the slide-in station panel for media rows. The three fields remember the panel, row
     * view and header view currently moved, so the next selection can put them back.
     */
    private OnItemViewSelectedListener mOnItemViewSelectedListener = new OnItemViewSelectedListener() {

        // The slide item view inside the selected row's layout; null after leaving media rows.
        private View additionView;

        private ListRowView crtSelectedRowView;
        private View crtSelectedHeaderView = null;

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Card) {
                mCurrentSelectedCard = (Card)item;
                // The panel applies only to media cards, other than the now-playing card, in a
                // ListRowView. Any other selection falls to the else branch, which resets
                // everything.
                if (rowViewHolder != null && rowViewHolder.view instanceof ListRowView && item instanceof MediaCard && !(item instanceof NowPlayingCard)) {
                    ListRowView listRowView = (((ListRowView) rowViewHolder.view));
                    View rowHeaderView = rowViewHolder.getHeaderViewHolder().view;
                    RowHeaderView rowHeaderTitle = (RowHeaderView)rowHeaderView.findViewById(R.id.row_header);

                    Context context = listRowView.getContext();
                    int slideItemResId = R.id.home_slide_item_layout;

                    // When focus moves to another row, the previous row is put back: the panel
                    // fades, the grid and header slide back, and the background clears. The header
                    // gets its text from the panel title, which always holds that row's own name
                    // (set below).
                    if (crtSelectedRowView != listRowView) {
                        if (additionView != null) {
                            additionView.animate().alpha(0.0f);
                            crtSelectedRowView.getGridView().animate().translationX(0);
                            ((View)crtSelectedRowView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                            if (crtSelectedHeaderView != null) {
                                //restore title.
                                TextView additionRowTitle = additionView.findViewById(R.id.home_slide_title);
                                RowHeaderView rowHeaderViewTitle = (RowHeaderView) crtSelectedHeaderView.findViewById(R.id.row_header);
                                rowHeaderViewTitle.setText(additionRowTitle.getText());
                                crtSelectedHeaderView.animate().translationX(0);
                            }
                        }
                    }

                    // Looked up in the newly selected row. Rows whose layout lacks the slide item
                    // return null, and the panel steps are skipped for them.
                    additionView = listRowView.findViewById(slideItemResId);
                    if (additionView != null) {
                        int slideRowId = (int) row.getId();
                        int imageResId = 0;
                        int titleResId = 0;

                        // Picks the station icon, station label and row background from the row
                        // id. A row id not listed leaves both resource ids at 0 and the background
                        // unchanged.
                        switch (slideRowId) {
                            case VIDEO_RECENTLY_WATCHED_INDEX:
                            case VIDEO_RECENTLY_IMPORT_INDEX:
                                imageResId = R.drawable.main_page_video;
                                titleResId = R.string.video_station;
                                ((View)listRowView.getParent()).setBackgroundResource(R.color.home_slide_background_video);
                                break;

                            case PHOTO_RECENTLY_IMPORT_INDEX:
                            case PHOTO_RECENT_PHOTO_SHOOT_INDEX:
                                imageResId = R.drawable.main_page_photo;
                                titleResId = R.string.photo_station;
                                ((View)listRowView.getParent()).setBackgroundResource(R.color.home_slide_background_photo);
                                break;

                            case MUSIC_RANDOM_100_INDEX:
                            case MUSIC_RECENTLY_IMPORT_INDEX:
                            case MUSIC_FREQUENTLY_PLAY_INDEX:
                            case MUSIC_FAVORITE_INDEX:
                            case MUSIC_NEVER_PLAY_INDEX:
                                imageResId = R.drawable.main_page_music;
                                titleResId = R.string.music_station;
                                ((View)listRowView.getParent()).setBackgroundResource(R.color.home_slide_background_music);
                                break;
                        }
                        // Card id 0 is the first card of the row. Here the panel fades in and the
                        // grid and header slide right by the browse start padding plus one music
                        // card width. For example, 48 px padding plus a 200 px card moves both 248
                        // px. The header then shows the station label, while the panel shows the
                        // row's real name.
                        if (mCurrentSelectedCard.getId() == 0) {
                            ImageView imageView = additionView.findViewById(R.id.home_slide_image_view);
                            TextView additionRowTitle = additionView.findViewById(R.id.home_slide_title);
                            additionRowTitle.setText(row.getHeaderItem().getName());
                            additionView.setVisibility(View.VISIBLE);
                            additionView.animate().alpha(1.0f);
                            int offsetHeaderX = context.getResources().getDimensionPixelSize(R.dimen.lb_browse_padding_start) + context.getResources().getDimensionPixelSize(R.dimen.music_image_card_width);
                            listRowView.getGridView().animate().translationX(offsetHeaderX);
                            rowHeaderView.animate().translationX(offsetHeaderX);
                            imageView.setImageResource(imageResId);
                            rowHeaderTitle.setText(titleResId);
                            //force update rows;
                            mForceUpdateRows.sendEmptyMessage(0);
                        } else {
                            // A later card in the same row: panel hidden, offsets reset and the
                            // header gets the row name back.
                            additionView.animate().alpha(0.0f);
                            listRowView.getGridView().animate().translationX(0);
                            rowHeaderView.animate().translationX(0);
                            rowHeaderTitle.setText(row.getHeaderItem().getName());
                            // The panel keeps this row's title too, which leaving the row puts back.
                            ((TextView) additionView.findViewById(R.id.home_slide_title)).setText(row.getHeaderItem().getName());
                        }
                    }
                    crtSelectedRowView = listRowView;
                    crtSelectedHeaderView = rowHeaderView;
                } else {
                    if (additionView != null) {
                        additionView.animate().alpha(0.0f).setListener(onAnimationCanceledListener);
                        additionView = null;
                    }
                    if (crtSelectedHeaderView != null) {
                        crtSelectedHeaderView.animate().translationX(0).setListener(onAnimationCanceledListener);
                        crtSelectedHeaderView = null;
                    }
                    if (crtSelectedRowView != null) {
                        crtSelectedRowView.getGridView().animate().translationX(0).setListener(onAnimationCanceledListener);
                        ((View)crtSelectedRowView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                        crtSelectedRowView = null;
                    }
                }
            }
            // Each item view gets one click listener that forwards to the row's item-click
            // listener. The hasOnClickListeners check stops a second listener being set when the
            // same view is selected again.
            if (itemViewHolder != null && itemViewHolder.view != null && !itemViewHolder.view.hasOnClickListeners()) {
                itemViewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rowViewHolder.getOnItemViewClickedListener() != null) {
                            rowViewHolder.getOnItemViewClickedListener().onItemClicked(itemViewHolder, item, rowViewHolder, row);
                        }
                    }
                });
            }
        }
    };

    private View.OnClickListener mTitleButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views whose id was never registered in initBrowseTitleButton are ignored.
            if (mTitleButtonIdMap.containsKey(v.getId())) {
                int buttonIndex = mTitleButtonIdMap.get(v.getId());
                switch (buttonIndex) {
                    case TITLE_BUTTON_SEARCH_INDEX:
                        Intent intent = new Intent(mActivity, SearchMediaActivity.class);
                        startActivity(intent);
                        break;
                    case TITLE_BUTTON_REFRESH_INDEX:
                        // initUI must run first: it clears the adapter and puts loading rows back
                        // before the load thread's providers write into those rows.
                        initUI();
                        loadDataAndUpdateUI();
                        break;
                    default:
                        QCL_HelperUtil.toastMessage(mActivity, "Unknown TitleButton", Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    };

    /**
     * Runs on the looper of the thread that built the fragment, so worker threads post here
     * instead of touching the presenter. Status and progress are pushed on every message. Full
     * card info is pushed only when the media differs from mShowingAudioEntry; the first message
     * after creation always pushes it, because that field starts null.
     */
    private Handler mUpdateNowPlayingCardHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mNowPlayingPresenter != null && mNowPlayingCard != null) {
                mNowPlayingPresenter.updateNowPlayingStatus(mNowPlayingCard);

                if (mShowingAudioEntry == null || !((QCL_AudioEntry)mNowPlayingCard.getMedia()).equals(mShowingAudioEntry)) {
                    mNowPlayingPresenter.updateNowPlayingCardInfo(mNowPlayingCard);
                }
                mShowingAudioEntry = (QCL_AudioEntry)mNowPlayingCard.getMedia();
            }
            return true;
        }
    });

    private Handler mForceUpdateRows = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Adding and then removing a throwaway item makes the adapter fire insert and remove
            // notices, so the list lays out again with no real change to its contents.
            View temp = new View(mActivity);
            mRowsAdapter.add(temp);
            mRowsAdapter.remove(temp);
            return true;
        }
    });

    /**
     * Only cancellation is handled: calling end() sets the final value at once, so a reset
     * animation cut short by a newer one does not leave a view partly moved.
     */
    private Animator.AnimatorListener onAnimationCanceledListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animation.end();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Turns player status codes into now-playing card updates. updateNowPlayingCardStatus gets 1
     * or 2, the same values initUI uses for playing and not playing. For code 3 the progress is
     * read and then reset, so the card ends at position 0 and duration 0. Codes not listed are
     * ignored.
     */
    private AudioPlayerStatusListener mPlayerStatusChangeListener = new AudioPlayerStatusListener() {
        @Override
        public void onPlayerStatusChanged(int playerStatus) {
            switch (playerStatus) {
                case 0:
                    resetProgress();
                    checkNowPlayingCardShowHide();
                    updateNowPlayingCardStatus(0);
                    break;
                case 1:
                    updateNowPlayingCardStatus(1);
                    break;
                case 2:
                    updateNowPlayingCardStatus(2);
                    break;
                case 3:
                    updateNowPlayingCardInfo();
                    updateNowPlayingCardStatus(2);
                    updatePlaybackProgressPos();
                    resetProgress();
                    checkNowPlayingCardShowHide();
                    break;
                case 4:
                    updateNowPlayingCardInfo();
                    updateNowPlayingCardStatus(1);
                    updatePlaybackProgressPos();
                    checkNowPlayingCardShowHide();
                    break;
                case 8:
                    updateNowPlayingCardInfo();
                    updatePlaybackProgressPos();
                    break;
                case 11:
                    checkNowPlayingCardShowHide();
                    updatePlaybackProgressPos();
                    break;
                case 12:
                    updateNowPlayingCardInfo();
                    updatePlaybackProgressPos();
                    break;
                case 13:
                    updatePlaybackProgressPos();
                    break;
                case 14:
                    hideNowPlayingCard();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void notifyChange(int whatChanged) {
            // Only change code 65536 is handled here. It can show the card when the now-playing
            // list has entries, but never hides it.
            if (whatChanged == 65536) {
                if (mPlayerManager != null &&
                        mPlayerManager.getNowPlayingList() != null &&
                        mPlayerManager.getNowPlayingList().size() > 0) {
                    showNowPlayingCard();
                }
            }
        }
    };

    /**
     * The adapter and button map exist before any lifecycle callback. The handler and listener
     * fields, which refer to them, are set up earlier by the field initializers.
     */
    public HomeFragment () {
        super();
        mRowsAdapter = new ArrayObjectAdapter(new SlideRowPresenterSelector());
        mTitleButtonIdMap = new HashMap<>();
        setAdapter(mRowsAdapter);
    }

    /**
     * One adapter for every row, given to each provider and used in all indexOf checks. Because it
     * is never replaced, those checks keep matching the rows the providers write to.
     */
    private final ArrayObjectAdapter mRowsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set only once per instance; the status listener registered here is removed again in
        // onDestroy.
        if (mPlayerManager == null) {
            mPlayerManager = AudioPlayerManager.initialize(mActivity.getApplicationContext(), null);
            mPlayerManager.setOnPlayerStatusChangeListener(mPlayerStatusChangeListener);
        }

        // Rows are built only when the adapter is empty, so a second onCreate on an instance that
        // already has rows does not load again. The now-playing row must be built before initUI,
        // because initUI shows, hides and updates it.
        if (mRowsAdapter.size() == 0) {
            mNowPlayingCardRow = createNowplayingRow();
            initUI();
            loadDataAndUpdateUI();
            this.setOnItemViewClickedListener(mOnHomeItemViewClickedListener);
            this.setOnItemViewSelectedListener(mOnItemViewSelectedListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The background is set before super.onViewCreated runs.
        QmediaShareResource.setBackgroundImage(mActivity,view, R.drawable.bg_main_page);

        super.onViewCreated(view, savedInstanceState);

        // Tells the browse host this fragment's data is ready, if the fragment is hosted through a
        // main fragment adapter.
        if (getMainFragmentAdapter() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this removal, the player manager would keep calling into a destroyed fragment.
        if (mPlayerManager != null) {
            mPlayerManager.removePlayerStatusChangeListener(mPlayerStatusChangeListener);
        }
        if (mNowPlayingPresenter != null) {
            mNowPlayingPresenter.releaseNowPlayingCardView();
        }
    }




    /**
     * Back from any card but the first moves focus to card 0 of the current row and consumes the
     * event. Only from the first card, or with nothing selected, does the default back handling
     * run.
     */
    @Override
    public boolean onBackPressed() {
        boolean callSuper = true;
        if(mCurrentSelectedCard != null) {
            if(mCurrentSelectedCard.getId() != 0)  //not the first card of the row
            {
                callSuper = false;
                setSelectedPosition(getSelectedPosition(), true, new ListRowPresenterSelectItemViewHolderTask(0));
            }
        }
       if(callSuper)
       {
           return super.onBackPressed();
       }
        return true;
    }

    /**
     * Wires the search orb and adds a refresh orb. Both send clicks to mTitleButtonClickListener,
     * which uses their view ids to tell them apart.
     */
    @Override
    public void initBrowseTitleButton(Context context, LinearLayout titleMenuLayout, SearchOrbView searchButton) {
        searchButton.setOnClickListener(mTitleButtonClickListener);
        searchButton.setOrbColor(context.getResources().getColor(R.color.title_button_color_home));
        mTitleButtonIdMap.put(searchButton.getId(), TITLE_BUTTON_SEARCH_INDEX);

        CustomOrbView refreshButton = new CustomOrbView(context, R.drawable.qbu_ic_action_refresh, mTitleButtonClickListener);
        titleMenuLayout.addView(refreshButton);
        mTitleButtonIdMap.put(refreshButton.getId(), TITLE_BUTTON_REFRESH_INDEX);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PHOTO_PLAYER) {
            PhotoPlayerActivity.clearPlayContent();
        }
    }

    /**
     * Clears the screen and shows loading rows. All nine rows share one adapter holding a single
     * loading card until their providers fill them. The now-playing check runs after clear(), so
     * its row, if shown, goes in at index 0, ahead of the rows added after it.
     */
    private void initUI() {
        mRowsAdapter.clear();

        ArrayObjectAdapter cardAdapter = new ArrayObjectAdapter(new LoadingCardPresenter(mActivity));
        cardAdapter.add(new Card(Card.Type.LOADING));

        //for now playing row
        checkNowPlayingCardShowHide();
        if (mPlayerManager != null &&
                mPlayerManager.isPlaying()) {
            updateNowPlayingCardStatus(1);
        }else {
            updateNowPlayingCardStatus(2);
        }

        mRowsAdapter.add(new ListRow(VIDEO_RECENTLY_WATCHED_INDEX, new HeaderItem(mActivity.getString(R.string.tv_recently_watched_video)), cardAdapter));
        mRowsAdapter.add(new ListRow( VIDEO_RECENTLY_IMPORT_INDEX, new HeaderItem(mActivity.getString(R.string.tv_recently_imported_video)), cardAdapter));


        mRowsAdapter.add(new ListRow(PHOTO_RECENTLY_IMPORT_INDEX, new HeaderItem(mActivity.getString(R.string.tv_recently_imported_photo)), cardAdapter));

        mRowsAdapter.add(new ListRow(PHOTO_RECENT_PHOTO_SHOOT_INDEX, new HeaderItem(mActivity.getString(R.string.tv_recent_photo_shoot)), cardAdapter));


        mRowsAdapter.add(new ListRow(MUSIC_RANDOM_100_INDEX, new HeaderItem(mActivity.getString(R.string.tv_random_music_100)), cardAdapter));
        mRowsAdapter.add(new ListRow(MUSIC_RECENTLY_IMPORT_INDEX, new HeaderItem(mActivity.getString(R.string.tv_recently_imported_music)), cardAdapter));
        mRowsAdapter.add(new ListRow(MUSIC_FREQUENTLY_PLAY_INDEX, new HeaderItem(mActivity.getString(R.string.tv_frequently_play_music)), cardAdapter));
        mRowsAdapter.add(new ListRow(MUSIC_FAVORITE_INDEX, new HeaderItem(mActivity.getString(R.string.tv_favorite_music)), cardAdapter));
        mRowsAdapter.add(new ListRow(MUSIC_NEVER_PLAY_INDEX, new HeaderItem(mActivity.getString(R.string.tv_never_play_music)), cardAdapter));

    }

    /**
     * True only for a session with a non-empty sid and a non-empty share string: video shares when
     * isVideo is set, photo shares otherwise. A null session gives false.
     */
    private boolean hasSourcePath (QCL_Session qclSession , boolean isVideo){

        if(qclSession != null && !TextUtils.isEmpty(qclSession.getSid())) {

            if(isVideo) {
                return !TextUtils.isEmpty(qclSession.getVideoShares());
            } else {
                return !TextUtils.isEmpty(qclSession.getPhotoShares());
            }

        } else {
            return false;
        }
    }

    private void loadDataAndUpdateUI() {
        // The missing-network toast is only a warning; loading still goes ahead.
        if(!QCL_NetworkCheck.checkNetwork()) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_SHORT).show();
        }
        Thread loadDataThread = new Thread() {
            @Override
            public void run() {
                super.run();
                {
                    // The three sessions are fetched on the worker thread. If none reports a
                    // source path, the no-source handler replaces every row and no provider
                    // starts.
                    QCL_Session photoSession = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                    QCL_Session musicSession = QmediaConnectionHelper.getSingletonObject().getMusicSession(new QBW_CommandResultController());
                    QCL_Session videoSession = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
                    //check if no source path

                    if( hasSourcePath(photoSession,false) ||
                            hasSourcePath(musicSession,false) ||
                            hasSourcePath(videoSession,true) ) {

                        anyStationHasSourcePath = true;

                    }else {
                        anyStationHasSourcePath = false;
                        mNoSourcePathHandler.sendEmptyMessage(0);
                        return;
                    }

                }
                loadVideoRow();
                loadPhotoRow();
                loadMusicRow();
            }
        };
        loadDataThread.start();
    }

    /**
     * Each block below makes one provider tied to a row id in mRowsAdapter. It uses 20 items per
     * page, and its link-card index equals that row id, which is the index
     * startContentGridActivity switches on. Each provider also gets the row's title and link icon,
     * and posts to mLoadRowFinishHandler when done. The TabInfo number matches the key_api_index
     * that startContentGridActivity sends for the same row; for example, the video "recently
     * watched" row uses 1 in both places.
     */
    private void loadVideoRow() {

        {
            VideoListContentProvider provider = new VideoListContentProvider(mActivity, new TabInfo(1, ""),getMainFragmentAdapter(),mRowsAdapter, VIDEO_RECENTLY_WATCHED_INDEX);
            provider.setItemPrePage(20);
            provider.setRowTitleRes(R.string.tv_recently_watched_video);
            provider.setContentPageLinkCard(1, R.drawable.main_page_watched_video);
            provider.setLoadFinishedHandler(mLoadRowFinishHandler);
            provider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
        }

        {
            VideoListContentProvider provider = new VideoListContentProvider(mActivity, new TabInfo(2, ""),getMainFragmentAdapter(),mRowsAdapter, VIDEO_RECENTLY_IMPORT_INDEX);
            provider.setItemPrePage(20);
            provider.setRowTitleRes(R.string.tv_recently_imported_video);
            provider.setContentPageLinkCard(2, R.drawable.main_page_added_video);
            provider.setLoadFinishedHandler(mLoadRowFinishHandler);
            provider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
        }
    }

    /**
     * Same setup as the video rows, for the two photo rows (link indexes 3 and 4).
     */
    private void loadPhotoRow() {

        {
            PhotoListContentProvider provider = new PhotoListContentProvider(mActivity, new TabInfo(1, ""),getMainFragmentAdapter(),mRowsAdapter, PHOTO_RECENTLY_IMPORT_INDEX);
            provider.setItemPrePage(20);
            provider.setRowTitleRes(R.string.tv_recently_imported_photo);
            provider.setContentPageLinkCard(3, R.drawable.main_page_added_photo);
            provider.setLoadFinishedHandler(mLoadRowFinishHandler);
            provider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
        }

        {
            PhotoListContentProvider provider = new PhotoListContentProvider(mActivity, new TabInfo(2, ""),getMainFragmentAdapter(),mRowsAdapter, PHOTO_RECENT_PHOTO_SHOOT_INDEX);
            provider.setItemPrePage(20);
            provider.setRowTitleRes(R.string.tv_recent_photo_shoot);
            provider.setContentPageLinkCard(4, R.drawable.main_page_taken_photo);
            provider.setLoadFinishedHandler(mLoadRowFinishHandler);
            provider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
        }
    }

    /**
     * Same setup for the five music rows. TabInfo numbers 20 to 24 match the key_api_index values
     * for link indexes 5 to 9.
     */
    private void loadMusicRow() {

        {
            MusicListContentProvider provider = new MusicListContentProvider(mActivity, new TabInfo(20, ""),getMainFragmentAdapter(),mRowsAdapter, MUSIC_RANDOM_100_INDEX);
            provider.setItemPrePage(20);
            provider.setRowTitleRes(R.string.tv_random_music_100);
            provider.setContentPageLinkCard(5, R.drawable.main_page_random100_music);
            provider.setLoadFinishedHandler(mLoadRowFinishHandler);
            provider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
        }

        {
            MusicListContentProvider provider = new MusicListContentProvider(mActivity, new TabInfo(21, ""),getMainFragmentAdapter(),mRowsAdapter, MUSIC_RECENTLY_IMPORT_INDEX);
            provider.setItemPrePage(20);
            provider.setRowTitleRes(R.string.tv_recently_imported_music);
            provider.setContentPageLinkCard(6, R.drawable.main_page_added_music);
            provider.setLoadFinishedHandler(mLoadRowFinishHandler);
            provider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
        }

        {
            MusicListContentProvider provider = new MusicListContentProvider(mActivity, new TabInfo(22, ""),getMainFragmentAdapter(),mRowsAdapter, MUSIC_FREQUENTLY_PLAY_INDEX);
            provider.setItemPrePage(20);
            provider.setRowTitleRes(R.string.tv_frequently_play_music);
            provider.setContentPageLinkCard(7, R.drawable.main_page_frequently_play_music);
            provider.setLoadFinishedHandler(mLoadRowFinishHandler);
            provider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
        }

        {
            MusicListContentProvider provider = new MusicListContentProvider(mActivity, new TabInfo(23, ""),getMainFragmentAdapter(),mRowsAdapter, MUSIC_FAVORITE_INDEX);
            provider.setItemPrePage(20);
            provider.setRowTitleRes(R.string.tv_favorite_music);
            provider.setContentPageLinkCard(8, R.drawable.main_page_favorite_music);
            provider.setLoadFinishedHandler(mLoadRowFinishHandler);
            provider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
        }

        {
            MusicListContentProvider provider = new MusicListContentProvider(mActivity, new TabInfo(24, ""),getMainFragmentAdapter(),mRowsAdapter, MUSIC_NEVER_PLAY_INDEX);
            provider.setItemPrePage(20);
            provider.setRowTitleRes(R.string.tv_never_play_music);
            provider.setContentPageLinkCard(9, R.drawable.main_page_new_music);
            provider.setLoadFinishedHandler(mLoadRowFinishHandler);
            provider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
        }
    }


    /**
     * Builds the grid screen intent from the link index. Indexes 1 and 2 use station 0, 3 and 4
     * use station 1, and 5 to 9 use station 2, each with its api index. For example, link 6 sends
     * station 2 with api index 21. Only index 5 also passes the card's full list. Any other index
     * sends just the title and the sorting flag.
     */
    private void startContentGridActivity(int linkIndex, String szTitle, ArrayList<Parcelable> arrayList) {
        Intent intent = new Intent();
        intent.setClass(mActivity, ContentGridActivity.class);
        intent.putExtra("key_title_res", szTitle);
        intent.putExtra("show_sorting", false);
        switch (linkIndex) {
            case 1:
                intent.putExtra("key_station", 0);
                intent.putExtra("key_api_index", 1);
                intent.putExtra("key_api_subdata", "");
                break;
            case 2:
                intent.putExtra("key_station", 0);
                intent.putExtra("key_api_index", 2);
                intent.putExtra("key_api_subdata", "");
                break;
            case 3 :
                intent.putExtra("key_station",1);
                intent.putExtra("key_api_index",1);
                intent.putExtra("key_api_subdata","");
                break;
            case 4:
                intent.putExtra("key_station",1);
                intent.putExtra("key_api_index",2);
                intent.putExtra("key_api_subdata","");
                break;
            case 5 :
                intent.putExtra("key_station",2);
                intent.putExtra("key_api_index",20);
                intent.putExtra("key_api_subdata","");
                intent.putParcelableArrayListExtra("key_full_list",arrayList);
                break;
            case 6 :
                intent.putExtra("key_station",2);
                intent.putExtra("key_api_index",21);
                intent.putExtra("key_api_subdata","");
                break;
            case 7 :
                intent.putExtra("key_station",2);
                intent.putExtra("key_api_index",22);
                intent.putExtra("key_api_subdata","");
                break;
            case 8 :
                intent.putExtra("key_station",2);
                intent.putExtra("key_api_index",23);
                intent.putExtra("key_api_subdata","");
                break;
            case 9:
                intent.putExtra("key_station",2);
                intent.putExtra("key_api_index",24);
                intent.putExtra("key_api_subdata","");
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    /**
     * Builds the one-card now-playing row with id NOW_PLAYING_INDEX. Its card info is loaded on a
     * thread; that thread posts to the update handler only once the row is in the adapter.
     */
    private CardListRow createNowplayingRow() {
        mNowPlayingPresenter = QmediaShareResource.getCardPresenterSelector(mActivity).getNowPlayingCardViewPresenter();
        ArrayObjectAdapter cardAdapter = new ArrayObjectAdapter(mNowPlayingPresenter);
        List<MediaCard> cardList = new ArrayList<MediaCard>();
        CardRow cardRow = new CardRow();
        cardRow.enableShadow(false);

        // A new card replaces the field here, so the presenter and the row share this one
        // instance.
        mNowPlayingCard = new NowPlayingCard();
        updateNowPlayingCardInfo();
        cardAdapter.add(mNowPlayingCard);
        cardList.add(mNowPlayingCard);


        HeaderItem header = new HeaderItem(cardRow.getTitle());
        CardListRow row = new CardListRow(header, cardAdapter, cardRow);

        row.setId(NOW_PLAYING_INDEX);
        return row;
    }

    /**
     * Reloads the current track and its cover on a worker thread. With no current file, an empty
     * entry stands in. An empty image URL shows the default song drawable, and a real URL clears
     * the local resource id so the URL is used.
     */
    private void updateNowPlayingCardInfo() {

        Thread updateThread = new Thread() {
            @Override
            public void run() {
                super.run();
                QCL_AudioEntry audioEntry = mPlayerManager.getCurrentPlaybackFile();
                if (audioEntry == null) {
                    audioEntry = new QCL_AudioEntry();
                }

                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getMusicSession(new QBW_CommandResultController());
                mNowPlayingCard.setMedia(audioEntry);
                String imageUrl = ImageDisplayHelper.getMS_ImageUrl(session, audioEntry, true);
                if (imageUrl.equals("")) {
                    mNowPlayingCard.setImageUrl(null);
                    mNowPlayingCard.setLocalImageResourceId(R.drawable.ic_music_default_songs);
                } else {
                    mNowPlayingCard.setImageUrl(imageUrl);
                    mNowPlayingCard.setLocalImageResourceId(0);
                }

                // The presenter is only updated while the row is on screen; otherwise the card is
                // just changed quietly.
                if (mRowsAdapter.indexOf(mNowPlayingCardRow) != -1) {
                    mUpdateNowPlayingCardHandler.sendEmptyMessage(0);
                }
            }
        };
        updateThread.start();
    }

    /**
     * Sets the play status on the card and, if the row is shown, posts a redraw.
     */
    private void updateNowPlayingCardStatus(int status) {

        mNowPlayingCard.setPlayStatus(status);
        if (mRowsAdapter.indexOf(mNowPlayingCardRow) != -1) {
            mUpdateNowPlayingCardHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Copies the player's position and duration into the card. Both stay 0 when the manager has no
     * list or no current file. A duration of 0 with a position of 0 or more sets both to -1; for
     * example, position 1500 and duration 0 become -1 and -1.
     */
    private void updatePlaybackProgressPos() {
        int duration = 0;
        int currentPos = 0;

        if (mPlayerManager == null) {
            return;
        }

        if (mPlayerManager.getNowPlayingList() != null &&
                mPlayerManager.getNowPlayingList().size() > 0 &&
                mPlayerManager.getCurrentPlaybackFile() != null) {
            currentPos = mPlayerManager.getCurrentPosition();
            duration = mPlayerManager.getDuration();
            if (duration == 0 && currentPos >= 0) {
                duration = currentPos = -1;
            }
        }

        mNowPlayingCard.setCurrentPosition(currentPos);
        mNowPlayingCard.setDuration(duration);
        if (mRowsAdapter.indexOf(mNowPlayingCardRow) != -1) {
            mUpdateNowPlayingCardHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Sets the card's progress to 0/0 and posts a redraw if the row is shown.
     */
    private void resetProgress() {
        mNowPlayingCard.setCurrentPosition(0);
        mNowPlayingCard.setDuration(0);
        if (mRowsAdapter.indexOf(mNowPlayingCardRow) != -1) {
            mUpdateNowPlayingCardHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The row's visibility follows the now-playing list only: shown when it has entries, hidden
     * when it is empty or missing.
     */
    private void checkNowPlayingCardShowHide() {
        if (mPlayerManager != null &&
                mPlayerManager.getNowPlayingList() != null &&
                mPlayerManager.getNowPlayingList().size() > 0) {
            showNowPlayingCard();
        } else {
            hideNowPlayingCard();
        }
    }

    /**
     * Inserted at index 0 only if absent, so repeated calls never add it twice.
     */
    private void showNowPlayingCard() {
        if (mRowsAdapter.indexOf(mNowPlayingCardRow) == -1) {
            mRowsAdapter.add(0, mNowPlayingCardRow);
        }
    }

    /**
     * Removed only if present, so hiding twice does nothing.
     */
    private void hideNowPlayingCard() {
        if (mRowsAdapter.indexOf(mNowPlayingCardRow) != -1) {
            mRowsAdapter.remove(mNowPlayingCardRow);
        }
    }
}
