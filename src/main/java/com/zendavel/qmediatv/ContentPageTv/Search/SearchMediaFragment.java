/*
 * Runs a text or voice media search over video, photo and music content on a leanback search
 * screen. Submitting a query rebuilds three result rows through initUI, each row filled by its own
 * list provider, then startSearch gives each provider the query and starts a refresh. One
 * SearchFinishHandler per provider removes that provider's row on a message whose what is 2, and
 * the no-result hint shows once no rows remain. Clicks open the photo player, video playback or
 * the music player. onActivityResult clears the photo play content and applies recognized speech.
 */
package com.zendavel.qmediatv.ContentPageTv.Search;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchEditText;
import androidx.leanback.widget.SpeechRecognitionCallback;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CustomListRowPresenter;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.MusicListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.PSQueryStringHelper;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.Widget.FullScreenHintLayout;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

import java.util.ArrayList;

public class SearchMediaFragment extends SearchFragment {
    /**
     * These indices double as the ListRow ids and as the tag each SearchFinishHandler uses to pick
     * the row it removes.
     */
    private final int CONTENT_UNKNOWN_INDEX = -1;
    private final int CONTENT_VIDEO_INDEX = 0;
    private final int CONTENT_PHOTO_INDEX = 1;
    private final int CONTENT_MUSIC_INDEX = 2;

    private static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * The two request codes differ (16 and 256), so onActivityResult can tell the speech
     * recognizer's result apart from the photo player's return.
     */
    private static final int REQUEST_SPEECH = 0x00000010;
    private static final int REQUEST_PHOTO_PLAYER = 256;
    private Activity mActivity = null;
    private ArrayObjectAdapter mRowsAdapter;
    private VideoListContentProvider mVideoProvider = null;
    private PhotoListContentProvider mPhotoProvider = null;
    private MusicListContentProvider mMusicProvider = null;
    private ListRow mVideoListRow = null;
    private ListRow mPhotoListRow = null;
    private ListRow mMusicListRow = null;
    private FullScreenHintLayout mHintLayout = null;
    private SearchEditText mSearchTextEditor = null;
    private SearchFragment.SearchResultProvider mSearchResultProvider;
    private OnItemViewSelectedListener mItemViewSelectedListener;
    private OnItemViewClickedListener mItemViewClickedListener;

    /**
     * Only builds the listeners. They read fields that onCreate and initUI fill later, and
     * onCreate registers them.
     */
    public SearchMediaFragment() {
        mSearchResultProvider = new SearchFragment.SearchResultProvider() {
            @Override
            public ObjectAdapter getResultsAdapter() {
                Log.d(TAG, "getResultsAdapter");
                Log.d(TAG, mRowsAdapter.toString());
                return mRowsAdapter;
            }

            @Override
            public boolean onQueryTextChange(String newQuery) {
                Log.i(TAG, String.format("Search Query Text Change %s", newQuery));
                // Typing alone starts no search; only a submitted query does.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.i(TAG, String.format("Search Query Text Submit %s", query));
                // initUI must run first, because it replaces the providers that startSearch then
                // configures.
                initUI();
                startSearch(query);
                return true;
            }
        };
        mItemViewSelectedListener = new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(
                    Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Card) {
                    Card.Type type = ((Card) item).getType();
                    CardRowListContentProvider contentProvider = null;
                    int position = 0;
                    if (type.equals(Card.Type.VIDEO)) {
                        // position is the card's index within its own row, not across rows, and
                        // goes to that row's provider. A card of any other type leaves the
                        // provider null, so nothing is forwarded.
                        position = ((ArrayObjectAdapter) mVideoListRow.getAdapter()).indexOf(item);
                        contentProvider = mVideoProvider;
                    } else if (type.equals(Card.Type.PHOTO)) {
                        position = ((ArrayObjectAdapter) mPhotoListRow.getAdapter()).indexOf(item);
                        contentProvider = mPhotoProvider;
                    } else if (type.equals(Card.Type.MUSIC)) {
                        position = ((ArrayObjectAdapter) mMusicListRow.getAdapter()).indexOf(item);
                        contentProvider = mMusicProvider;
                    }
                    if (contentProvider != null) {
                        contentProvider.onItemSelected(position);
                    }
                }
            }
        };
        mItemViewClickedListener = new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(
                    Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Card) {
                    Card card = (Card) item;

                    if (card.getType() == Card.Type.PHOTO) {
                        QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                        Intent intent = new Intent();
                        intent.setClass(mActivity, PhotoPlayerActivity.class);
                        // The photo provider and card id are set statically before the player
                        // starts; the REQUEST_PHOTO_PLAYER result clears them.
                        PhotoPlayerActivity.setPlayContent(session, mPhotoProvider, card.getId());
                        startActivityForResult(intent, REQUEST_PHOTO_PLAYER);
                    } else if (card.getType() == Card.Type.VIDEO) {
                        if (card instanceof MediaCard) {
                            // Only MediaCard instances carry a media object, which is cast to
                            // VideoEntry for playback.
                            VideoEntry videoEntry = (VideoEntry) ((MediaCard) item).getMedia();
                            VideoCommonResource.playVideo(mActivity, videoEntry, null);
                        }
                    } else if (card.getType() == Card.Type.MUSIC) {
                        AudioPlayerManager audioPlayer = AudioPlayerManager.initialize(mActivity.getApplicationContext(), null);

                        // The whole music row's data list is copied and handed to the player
                        // together with the clicked card's id, before the player activity is
                        // opened.
                        ArrayList<QCL_AudioEntry> data = MusicCommonResource.copyAudioList(mMusicProvider.getDataList());
                        audioPlayer.playbackFileList(mActivity, data, card.getId(), null, true);
                        Intent intent = new Intent();
                        intent.setClass(mActivity, MusicPlayerActivity.class);
                        mActivity.startActivity(intent);
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Created before setSearchResultProvider, so getResultsAdapter returns this object rather
        // than null. This is the only assignment, so it stays the same adapter for the fragment's
        // life, cleared and refilled by initUI.
        mRowsAdapter = new ArrayObjectAdapter(new CustomListRowPresenter());
        setSearchResultProvider(mSearchResultProvider);
        setOnItemViewSelectedListener(mItemViewSelectedListener);
        setOnItemViewClickedListener(mItemViewClickedListener);
        // The custom speech callback is installed only when RECORD_AUDIO is not granted.
        // Recognition then runs in an external activity, and its result returns through
        // onActivityResult under REQUEST_SPEECH.
        if (!hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.v(TAG, "no permission RECORD_AUDIO");
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    Log.v(TAG, "recognizeSpeech");
                    try {
                        startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                    } catch (ActivityNotFoundException e) {
                        // With no recognizer activity, focus moves to the text editor so the user
                        // can type instead.
                        Log.e(TAG, "Cannot find activity for speech recognizer", e);
                        if (mSearchTextEditor != null) {
                            mSearchTextEditor.requestFocus();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        v.setBackgroundResource(R.drawable.bg_main_page);
        // Kept so the speech fallback can focus it; it stays null until the view is created.
        mSearchTextEditor = (SearchEditText) v.findViewById(R.id.lb_search_text_editor);
        mHintLayout = new FullScreenHintLayout(mActivity, R.drawable.ic_search_no_file, R.string.there_is_no_matched_result);
        mHintLayout.setVisibility(View.GONE);
        // The no-result hint is layered inside the results frame and starts hidden. If the frame
        // isn't found, the hint is never attached.
        FrameLayout frame = (FrameLayout) v.findViewById(R.id.lb_results_frame);
        if (frame != null) {
            frame.addView(mHintLayout);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult requestCode=" + requestCode +
                " resultCode=" + resultCode +
                " data=" + data);
        switch (requestCode) {
            case REQUEST_PHOTO_PLAYER:
                PhotoPlayerActivity.clearPlayContent();
                break;
            case REQUEST_SPEECH:
                if (resultCode == Activity.RESULT_OK) {
                    // Passing true asks the search fragment to submit the recognized text as a
                    // query, which starts a new search.
                    setSearchQuery(data, true);
                }
                break;
        }
    }

    public boolean hasPermission(Context context, String permission) {
        // Checks this app's own package through PackageManager and returns true only for
        // PERMISSION_GRANTED.
        final int perm = context.getPackageManager().checkPermission(
                permission, context.getPackageName());
        return perm == PackageManager.PERMISSION_GRANTED;
    }


    private void initUI() {
        if (mHintLayout != null) {
            mHintLayout.setVisibility(View.GONE);
        }
        // Old rows are cleared, then each old provider is cancelled before a new one replaces it,
        // so a new search starts from empty rows.
        mRowsAdapter.clear();
        if (mVideoProvider != null) {
            mVideoProvider.cancel();
        }
        if (mPhotoProvider != null) {
            mPhotoProvider.cancel();
        }
        if (mMusicProvider != null) {
            mMusicProvider.cancel();
        }
        CardPresenterSelector cardPresent = QmediaShareResource.getCardPresenterSelector(mActivity);
        ArrayObjectAdapter listRowAdapter;
        //add video row
        listRowAdapter = new ArrayObjectAdapter(cardPresent);
        // Rows are added in the order video, photo, music with ids 0, 1 and 2. Each row's adapter
        // is handed to its provider, which fills that row.
        mVideoListRow = new ListRow(CONTENT_VIDEO_INDEX, new HeaderItem(mActivity.getString(R.string.video_station)), listRowAdapter);
        mRowsAdapter.add(mVideoListRow);
        mVideoProvider = new VideoListContentProvider(mActivity, new TabInfo(8, ""), listRowAdapter);
        //add photo row
        listRowAdapter = new ArrayObjectAdapter(cardPresent);
        mPhotoListRow = new ListRow(CONTENT_PHOTO_INDEX, new HeaderItem(mActivity.getString(R.string.photo_station)), listRowAdapter);
        mRowsAdapter.add(mPhotoListRow);
        mPhotoProvider = new PhotoListContentProvider(mActivity, new TabInfo(3, ""), listRowAdapter);
        //add music row
        listRowAdapter = new ArrayObjectAdapter(cardPresent);
        mMusicListRow = new ListRow(CONTENT_MUSIC_INDEX, new HeaderItem(mActivity.getString(R.string.music_station)), listRowAdapter);
        mRowsAdapter.add(mMusicListRow);
        mMusicProvider = new MusicListContentProvider(mActivity, new TabInfo(19, ""), listRowAdapter);
    }

    private void startSearch(String searchStr) {
        // Without a network a toast is shown, but the three loads below still start.
        if (!QCL_NetworkCheck.checkNetwork()) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_SHORT).show();
        }
        if (mVideoProvider != null) {
            mVideoProvider.setExtraData(searchStr);
            // Each provider gets its own handler tagged with its row index, so its finish message
            // removes the right row.
            SearchFinishHandler contentHandler = new SearchFinishHandler(CONTENT_VIDEO_INDEX);
            mVideoProvider.setLoadFinishedHandler(contentHandler);
            mVideoProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
        }
        if (mPhotoProvider != null) {
            PSQueryStringHelper.FilterStringBuilder filterBuilderPhoto = new PSQueryStringHelper.FilterStringBuilder();
            filterBuilderPhoto.addTitle(searchStr);
            // Photos are searched through a title filter string; the video and music providers get
            // the raw query.
            mPhotoProvider.setExtraData(filterBuilderPhoto.build());
            SearchFinishHandler contentHandler = new SearchFinishHandler(CONTENT_PHOTO_INDEX);
            mPhotoProvider.setLoadFinishedHandler(contentHandler);
            mPhotoProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
        }
        if (mMusicProvider != null) {
            mMusicProvider.setExtraData(searchStr);
            SearchFinishHandler contentHandler = new SearchFinishHandler(CONTENT_MUSIC_INDEX);
            mMusicProvider.setLoadFinishedHandler(contentHandler);
            mMusicProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
        }
    }

    private void checkAndRefreshNoResultView() {
        // The hint appears only when every row has been removed; any row left keeps it hidden.
        if (mRowsAdapter.size() == 0) {
            mHintLayout.setVisibility(View.VISIBLE);
        }
    }

    private class SearchFinishHandler extends Handler {
        /**
         * Starts as CONTENT_UNKNOWN_INDEX. An index outside 0 to 2 removes no row but still runs
         * the no-result check.
         */
        private int contentIndex = CONTENT_UNKNOWN_INDEX;

        public SearchFinishHandler(int contentIndex) {
            this.contentIndex = contentIndex;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only a message whose what is 2 removes this provider's row; other messages do
            // nothing here. Example: if video and music each send 2 and photo does not, only the
            // photo row remains and the hint stays hidden.
            if (msg.what == 2) {
                switch (contentIndex) {
                    case CONTENT_VIDEO_INDEX:
                        mRowsAdapter.remove(mVideoListRow);
                        break;
                    case CONTENT_PHOTO_INDEX:
                        mRowsAdapter.remove(mPhotoListRow);
                        break;
                    case CONTENT_MUSIC_INDEX:
                        mRowsAdapter.remove(mMusicListRow);
                        break;
                }
                checkAndRefreshNoResultView();
            }
        }
    }
}
