/*
 * Shows a leanback details screen for one movie, one TV episode or one whole TV show, with rows of
 * related videos under the overview. onViewCreated adds a loading overlay and starts
 * InitDataAsyncTask; its background step reads the fragment arguments and fills the entry,
 * metadata and list fields, and its onPostExecute then calls setupUi and setupEventListeners on
 * the main thread. setupUi reads those fields to build the overview card, the play action and one
 * kind of lower row set. Clicks either start playback or open another VideoDetailViewActivity
 * after handing it data through its class-level setters. Returning from a launched screen with
 * REQUEST_CODE_UPDATE_STATUS refreshes a TV show's resume label through UpdateTVshowListAsyncTask.
 */
package com.zendavel.qmediatv.DetailPageTv.Video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ItemAlignmentFacet;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSMovieImdbInfo;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.Video.XMLVideoListData;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.CustomListRowPresenter;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.Widget.LoadingLinearLayout;
import com.zendavel.qmediatv.card.DetailedCard;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoDetailViewFragment extends DetailsFragment implements OnItemViewClickedListener, OnItemViewSelectedListener
{
	/**
	 * Intent extra holding JPEG bytes of the clicked card image; onItemClicked writes it, and
	 * setupUi decodes it as the first overview image and then removes it from the intent.
	 */
	public static final String KEY_COVER_IMAGE = "COVER IMAGE";
	public static final String EXTRA_CARD = "card";
	/**
	 * Request code used by onItemClicked when opening another detail screen; onActivityResult acts
	 * only on this code.
	 */
	public static final int REQUEST_CODE_UPDATE_STATUS = 1;
	/**
	 * Shared element name handed to the overview presenter's transition helper in setupUi.
	 */
	public static final String TRANSITION_NAME = "t_for_transition";

    /**
     * Id of the only action setupUi adds; UpdateTVshowListAsyncTask finds the action by this id to
     * relabel it. onItemClicked starts playback for any action whose id is not 3.
     */
    private final int ACTION_ID_RESUME_PLAY = 1;

	private Activity mActivity = null;
	private View mRootView = null;
	private ArrayObjectAdapter mRowsAdapter;
	/**
	 * The entry, list and metadata fields below are written in InitDataAsyncTask.doInBackground
	 * and read by setupUi and the click handlers only after onPostExecute.
	 */
	private VideoEntry mVideoEntry = null;
	private TVshowEntry mTVshowEntry = null;
	private boolean mIsShowPosterMode = false;
	private VSMovieImdbInfo mMovieImdbInfo = null;
	private QCL_Session mVideoSession = null;
	private VideoListContentProvider mContentProvider = null;
	/**
	 * List the current movie was opened from; it is the source for mNextMovieList and is handed on
	 * when another movie card is opened.
	 */
	private ArrayList<VideoEntry> mCurrentMovieList = null;
	/**
	 * Up to five entries that follow the current movie in mCurrentMovieList; when non-empty,
	 * setupUi shows them instead of any season rows.
	 */
	private ArrayList<VideoEntry> mNextMovieList = null;
	private ArrayList<VideoEntry> mTVshowSeasonList = null;
	/**
	 * Season key to episode list, in the order of the show's season list. setupUi parses each key
	 * as a long row header id, and onItemClicked turns that id back into the key with
	 * Long.toString.
	 */
	private LinkedHashMap<String, ArrayList<VideoEntry>> mTVshowVideoMap = null;
    /**
     * Episodes of the recently played season, loaded separately so resume playback can search them
     * before falling back to mTVshowVideoMap.
     */
    private ArrayList<VideoEntry> mTVshowSeasonRecentlyPlaySeasonList = null;

	private LoadingLinearLayout mLoadingLayout = null;
	private ArrayObjectAdapter mActionsAdapter = null;
    /**
     * Passed to getTVshowList so that request is tied to this fragment's cancel controller.
     */
    protected QtsHttpCancelController mCancelController = new QtsHttpCancelController();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Cached here because onCreate runs before onViewCreated, so the activity is set before
		// InitDataAsyncTask uses it in the background.
		mActivity = getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundResource(R.drawable.bg_content_page_video);
		mRootView = view;
		mLoadingLayout = new LoadingLinearLayout(getActivity());
		// The overlay joins the view tree only when the root is a FrameLayout; otherwise the later
		// visibility changes have nothing on screen to affect.
		if(mRootView instanceof FrameLayout)
		{
			((FrameLayout)mRootView).addView(mLoadingLayout);
		}

		InitDataAsyncTask task = new InitDataAsyncTask();
		// The thread pool executor lets this load run alongside other AsyncTasks instead of
		// waiting in the default serial queue.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    /*
     * This is required with DetailsOverviewRow which uses FullWidthDetailsOverviewRowPresenter.
     * In this case we want the overall leanback details image and text description to be shifted up.
     */
    protected void setupDetailsOverviewRowPresenter(FullWidthDetailsOverviewRowPresenter rowPresenter)
    {
        ItemAlignmentFacet itemAlignmentFacet;
        ItemAlignmentFacet.ItemAlignmentDef alignTop;
        ItemAlignmentFacet.ItemAlignmentDef alignDetails;

        itemAlignmentFacet = new ItemAlignmentFacet();
        // Align the details frame at the actions position
        alignTop = new ItemAlignmentFacet.ItemAlignmentDef();

        alignTop.setItemAlignmentViewId(R.id.details_frame);
        // A negative offset with 0 percent places the top of details_frame above the alignment
        // line by the leanback actions dimension, shifting the overview up.
        alignTop.setItemAlignmentOffset(-mActivity.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_align_pos_for_actions));
        alignTop.setItemAlignmentOffsetPercent(0);

        // Align the details frame at the description position when the description has focus
        alignDetails = new ItemAlignmentFacet.ItemAlignmentDef();
        alignDetails.setItemAlignmentViewId(R.id.details_frame);
        alignDetails.setItemAlignmentFocusViewId(R.id.details_overview_description);
        alignDetails.setItemAlignmentOffset(-mActivity.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_align_pos_for_description));
        alignDetails.setItemAlignmentOffsetPercent(0);

        itemAlignmentFacet.setAlignmentDefs(new ItemAlignmentFacet.ItemAlignmentDef[]{alignTop, alignDetails});
        rowPresenter.setFacet(ItemAlignmentFacet.class, itemAlignmentFacet);
    }

	/**
	 * Runs on the main thread after InitDataAsyncTask has filled the fields, then installs the
	 * finished adapter with setAdapter at its end.
	 */
	private void setupUi()
	{

		DetailedCard card = new DetailedCard();

		// Description text comes from the fetched metadata when present, otherwise from the TV
		// show entry; title and image below check mVideoEntry first instead.
		if(mMovieImdbInfo != null)
		{
			// The rating gets a fixed suffix, so a rating of 7.5 shows as "7.5/10".
			card.setRating(mMovieImdbInfo.getRating() + "/10");
			card.setType(mMovieImdbInfo.getGenre());
			card.setDate(mMovieImdbInfo.getYear());
			card.setDirector(mMovieImdbInfo.getCreators());
			card.setCast(mMovieImdbInfo.getActors());
			card.setOutline(mMovieImdbInfo.getOutline());

			// The reference label is picked by substring of the id, first match wins; an id
			// matching none of the checks leaves the card with no reference.
			if (!mMovieImdbInfo.getImdbId().isEmpty())
			{
				if (mMovieImdbInfo.getImdbId().contains("imdb"))
				{
					card.setReference(mActivity.getString(R.string.ref_imdb));
				}
				else if (mMovieImdbInfo.getImdbId().contains("tmdb"))
				{
					card.setReference(mActivity.getString(R.string.ref_tmdb));
				}
				else if (mMovieImdbInfo.getImdbId().contains("atmoviescraper"))
				{
					card.setReference(mActivity.getString(R.string.ref_atmoviescraper));
				}
			}
		}
		else if(mTVshowEntry != null)
		{
			card.setRating(mTVshowEntry.getRating() + "/10");
			card.setType(mTVshowEntry.getGenre());
			//Year is not exactly in TV show
			card.setDate(0);
			card.setDirector(mTVshowEntry.getCreators());
			card.setCast(mTVshowEntry.getActors());
			card.setOutline(mTVshowEntry.getOutline());

			if (!mTVshowEntry.getImdbId().isEmpty())
			{
				if (mTVshowEntry.getImdbId().contains("imdb"))
				{
					card.setReference(mActivity.getString(R.string.ref_imdb));
				}
				else if (mTVshowEntry.getImdbId().contains("tmdb"))
				{
					card.setReference(mActivity.getString(R.string.ref_tmdb));
				}
				else if (mTVshowEntry.getImdbId().contains("tvdb"))
				{
					card.setReference(mActivity.getString(R.string.ref_tvdb));
				}
			}
		}

		// Both sources prefer a non-empty poster path; otherwise a generic image URL is built, for
		// a TV show from its first video's media id.
		String imageUrl = "";
		if(mVideoEntry != null)
		{
			if(mVideoEntry.getPosterPath() != null && !mVideoEntry.getPosterPath().isEmpty())
			{
				imageUrl = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, mVideoEntry.getPosterPath(), false);
			}
			else
			{
				imageUrl = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, mVideoEntry, false);
			}
		}
		else if(mTVshowEntry != null)
		{
			if(mTVshowEntry.getPosterPath() != null && !mTVshowEntry.getPosterPath().isEmpty())
			{
				imageUrl = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, mTVshowEntry.getPosterPath(), true);
			}
			else
			{
				imageUrl = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, mTVshowEntry.getFirstVideoMediaId(), false);
			}
		}
		card.setImageUrl(imageUrl);

		VideoDetailsOverviewLogoPresenter logoPresenter = new VideoDetailsOverviewLogoPresenter();
		// Poster mode is forwarded so the logo presenter can lay out a poster-shaped image instead
		// of a video-shaped one.
		logoPresenter.setIsShowPosterMode(mIsShowPosterMode);
        // The anonymous subclass recolors the actions background on every row view holder the
        // presenter creates.
        VideoFullWidthDetailsOverviewRowPresenter rowPresenter = new VideoFullWidthDetailsOverviewRowPresenter(new VideoDetailsDescriptionPresenter(mActivity), logoPresenter) {
            @Override
            protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent)
            {
                RowPresenter.ViewHolder vh = super.createRowViewHolder(parent);
                vh.view.findViewById(R.id.details_overview_actions_background).setBackgroundColor(mActivity.getResources().getColor(R.color.detail_view_actionbar_background));
                return vh;
            }
        };
        if(mVideoEntry != null)
		{
			// The format string gets the season and the episode order, and the picture title is
			// appended after a space; an ExtSeason of -1 shows only the title.
			if(mVideoEntry.getExtSeason() != -1)
			{
				//TV show, show season and episode
				rowPresenter.setTitle(String.format(mActivity.getString(R.string.detail_seasons_title), mVideoEntry.getExtSeason(), mVideoEntry.getEpisodeOrder()) + " " + mVideoEntry.getPictureTitle());
			}
			else
			{
				rowPresenter.setTitle(mVideoEntry.getPictureTitle());
			}
			rowPresenter.setFootage(VideoCommonResource.convertDuration(mVideoEntry.getDuration()));
		}
		else if(mTVshowEntry != null)
		{
			rowPresenter.setTitle(mTVshowEntry.getTvName());
			// Footage reads the number of seasons and the total video count into the format
			// string.
			rowPresenter.setFootage(String.format(mActivity.getString(R.string.detail_seasons_episodes_count), mTVshowEntry.getSeasonList().size(), mTVshowEntry.getVideoCount()));
		}



        // The shared-element helper links the entering image to TRANSITION_NAME;
        // prepareEntranceTransition holds the entrance until startEntranceTransition runs 500 ms
        // after setAdapter.
        FullWidthDetailsOverviewSharedElementHelper helper = new FullWidthDetailsOverviewSharedElementHelper();
        helper.setSharedElementEnterTransition(mActivity, TRANSITION_NAME);
        rowPresenter.setListener(helper);
        rowPresenter.setParticipatingEntranceTransition(false);
        prepareEntranceTransition();

        CustomListRowPresenter seasonListPresenter = new CustomListRowPresenter();
        seasonListPresenter.setShadowEnabled(false);
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(DetailsOverviewRow.class, rowPresenter);
        presenterSelector.addClassPresenter(CardListRow.class, seasonListPresenter);
        presenterSelector.addClassPresenter(ListRow.class, new com.zendavel.qmediatv.ContentPageTv.componet.CustomListRowPresenter());

        mRowsAdapter = new ArrayObjectAdapter(presenterSelector);

        DetailsOverviewRow overviewRow = new DetailsOverviewRow(card);
        Intent intent = mActivity.getIntent();
        // Bytes from the previous screen show its card image at once; removing the extra means a
        // later run of setupUi on this intent finds no stale image.
        if(intent != null && intent.hasExtra(KEY_COVER_IMAGE))
        {
			byte[] byteArray = intent.getByteArrayExtra(KEY_COVER_IMAGE);
        	if(byteArray != null)
			{

				Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				overviewRow.setImageBitmap(mActivity.getApplicationContext(), bitmap);
			}
            intent.removeExtra(KEY_COVER_IMAGE);
        }

        // Tell the logo presenter whether the default image is displayed
		if(overviewRow.getImageDrawable() == null)
		{
			logoPresenter.setIsDefaultImage(true);
		}
		else
		{
			logoPresenter.setIsDefaultImage(false);
		}
        if(overviewRow.getImageDrawable() == null)
        {
            int defaultImageResource = R.drawable.video_default_video;
            // The fallback picture matches the layout: the poster default in poster mode, the
            // video default otherwise.
            if(mIsShowPosterMode)
            {
                defaultImageResource = R.drawable.video_default_poster;
            }
            Drawable drawable = mActivity.getResources().getDrawable(defaultImageResource, null);
            overviewRow.setImageDrawable(drawable);
        }

        mActionsAdapter = new ArrayObjectAdapter();
        // A resume label appears when the show has a recently played season other than 0 or
        // progress above 0; UpdateTVshowListAsyncTask applies the same test when relabeling.
        if(mTVshowEntry != null && (mTVshowEntry.getRecentlyPlaySeason() != 0 || mTVshowEntry.getRecentlyPlayProgress() > 0))
		{
			String info = String.format(mActivity.getString(R.string.detail_seasons_title), mTVshowEntry.getRecentlyPlaySeason(), mTVshowEntry.getRecentlyPlaySeasonOrder());
			mActionsAdapter.add(new Action(ACTION_ID_RESUME_PLAY, mActivity.getString(R.string.resume_play) + " " + info));
		}
		else
		{
			mActionsAdapter.add(new Action(ACTION_ID_RESUME_PLAY, mActivity.getString(R.string.play)));
		}
        overviewRow.setActionsAdapter(mActionsAdapter);

        mRowsAdapter.add(overviewRow);


        // At most one branch adds lower rows: next movies first, then one row per TV show season,
        // then the single season list of an episode.
        if(mNextMovieList != null && mNextMovieList.size() > 0)
		{
			com.zendavel.qmediatv.card.presenter.CardPresenterSelector cardPresenterSelector = QmediaShareResource.getCardPresenterSelector(mActivity);
			ArrayObjectAdapter nextMovieRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);

			for(int i=0; i<mNextMovieList.size(); i++)
			{
				MediaCard mediaCard = new MediaCard(Card.Type.VIDEO_POSTER);
				mediaCard.setMedia(mNextMovieList.get(i));
				mediaCard.setTitle(mNextMovieList.get(i).getPictureTitle());
				mediaCard.setDescription(VideoCommonResource.convertDuration(mNextMovieList.get(i).getDuration()));

				String posterUrl = "";
				if(mNextMovieList.get(i).getPosterPath() != null && !mNextMovieList.get(i).getPosterPath().isEmpty())
				{
					posterUrl = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, mNextMovieList.get(i).getPosterPath(), false);
				}
				else
				{
					posterUrl = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, mNextMovieList.get(i), false);
				}

				// An empty URL means no server image, so the card uses a local default poster.
				if(posterUrl.equals(""))
				{
					mediaCard.setLocalImageResourceId(R.drawable.video_default_poster);
				}
				else
				{
					mediaCard.setImageUrl(posterUrl);
				}
				nextMovieRowAdapter.add(mediaCard);
			}
			HeaderItem header = new HeaderItem(1, mActivity.getString(R.string.detail_next_movies));
			mRowsAdapter.add(new ListRow(header, nextMovieRowAdapter));
		}
		else if(mTVshowVideoMap != null && mTVshowVideoMap.size() > 0)
		{
			com.zendavel.qmediatv.card.presenter.CardPresenterSelector cardPresenterSelector = QmediaShareResource.getCardPresenterSelector(mActivity);
			HeaderItem header = null;
			for (Map.Entry<String, ArrayList<VideoEntry>> entry : mTVshowVideoMap.entrySet())
			{
				ArrayObjectAdapter tvShowVideoRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);
				ArrayList<VideoEntry> videoEntryList = entry.getValue();
				for(int i=0; i<videoEntryList.size(); i++)
				{
					MediaCard mediaCard = new MediaCard(Card.Type.VIDEO);
					mediaCard.setMedia(videoEntryList.get(i));
					mediaCard.setTitle(videoEntryList.get(i).getPictureTitle());
					mediaCard.setDescription(VideoCommonResource.convertDuration(videoEntryList.get(i).getDuration()));

					String posterUrl = "";
					if(videoEntryList.get(i).getPosterPath() != null && !videoEntryList.get(i).getPosterPath().isEmpty())
					{
						posterUrl = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, videoEntryList.get(i).getPosterPath(), false);
					}
					else
					{
						posterUrl = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, videoEntryList.get(i), false);
					}

					if(posterUrl.equals(""))
					{
						mediaCard.setLocalImageResourceId(R.drawable.video_default_video);
					}
					else
					{
						mediaCard.setImageUrl(posterUrl);
					}
					tvShowVideoRowAdapter.add(mediaCard);
				}

				// Each season key becomes the header id and the title argument, so key "2" gives
				// id 2; a key that is not a number makes Long.parseLong throw
				// NumberFormatException.
				header = new HeaderItem(Long.parseLong(entry.getKey()), String.format(mActivity.getString(R.string.tv_show_season), entry.getKey()));
				mRowsAdapter.add(new ListRow(header, tvShowVideoRowAdapter));
			}
		}
		else if(mTVshowSeasonList != null)
		{
			com.zendavel.qmediatv.card.presenter.CardPresenterSelector cardPresenterSelector = QmediaShareResource.getCardPresenterSelector(mActivity);
			ArrayObjectAdapter tvShowVideoRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);

			for(int i=0; i<mTVshowSeasonList.size(); i++)
			{
				MediaCard mediaCard = new MediaCard(Card.Type.VIDEO);
				mediaCard.setMedia(mTVshowSeasonList.get(i));
				mediaCard.setTitle(mTVshowSeasonList.get(i).getPictureTitle());
				mediaCard.setDescription(VideoCommonResource.convertDuration(mTVshowSeasonList.get(i).getDuration()));

				String posterUrl = "";
				if(mTVshowSeasonList.get(i).getPosterPath() != null && !mTVshowSeasonList.get(i).getPosterPath().isEmpty())
				{
					posterUrl = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, mTVshowSeasonList.get(i).getPosterPath(), false);
				}
				else
				{
					posterUrl = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, mTVshowSeasonList.get(i), false);
				}

				if(posterUrl.equals(""))
				{
					mediaCard.setLocalImageResourceId(R.drawable.video_default_poster);
				}
				else
				{
					mediaCard.setImageUrl(posterUrl);
				}
				tvShowVideoRowAdapter.add(mediaCard);
			}

			// This branch reads the season number from mVideoEntry, so it expects an episode entry
			// to be set whenever only a season list was passed.
			HeaderItem header = new HeaderItem(1, String.format(mActivity.getString(R.string.tv_show_season), Integer.toString(mVideoEntry.getExtSeason())));
			mRowsAdapter.add(new ListRow(header, tvShowVideoRowAdapter));
		}

        setAdapter(mRowsAdapter);

        // The delayed start pairs with prepareEntranceTransition above, giving the rows 500 ms to
        // be laid out before the entrance animates.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startEntranceTransition();
            }
        }, 500);
	}

	private void setupEventListeners()
	{
		// Registered only after setAdapter, from InitDataAsyncTask.onPostExecute, so no event
		// reaches the handlers before the fields they read are filled.
		setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
	}

	@Override
	public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
	{
		if(item instanceof Action)
		{
			// Id 3 moves selection to position 1, the first row below the overview; every other
			// action starts playback.
			if(((Action) item).getId() == 3)
			{
				setSelectedPosition(1);
			}
			else
			{
				if(mVideoEntry != null)
				{
					// When a season list is known it goes along with the episode, so the player
					// gets the episode's season list together with it.
					if(mTVshowSeasonList != null)
					{
						VideoCommonResource.playVideo(mActivity, mVideoEntry, mTVshowSeasonList, 1);
					}
					else
					{
						VideoCommonResource.playVideo(mActivity, mVideoEntry, null, 1);
					}
				}
				else if(mTVshowEntry != null)
				{
					try {
						ArrayList<VideoEntry> videoEntryList = null;

						// The recently played season list loaded at init is preferred; otherwise
						// the map is looked up by the season number as a string, for example
						// season 3 as key "3".
						if(mTVshowSeasonRecentlyPlaySeasonList != null && mTVshowSeasonRecentlyPlaySeasonList.size() > 0)
						{
							videoEntryList = mTVshowSeasonRecentlyPlaySeasonList;
						}
						else
						{
							videoEntryList = mTVshowVideoMap.get(Integer.toString(mTVshowEntry.getRecentlyPlaySeason()));
						}
						VideoEntry tvShowVideoEntry = null;
						if(videoEntryList != null)
						{
							for (int i=0; i<videoEntryList.size(); i++)
							{
								// The episode to resume is matched by media id; if no entry
								// matches, nothing plays and only a log line is written.
								if(videoEntryList.get(i).getMediaId().equals(mTVshowEntry.getRecentlyPlayMediaId()))
								{
									tvShowVideoEntry = videoEntryList.get(i);
									break;
								}
							}
						}
						if(tvShowVideoEntry != null)
						{
							VideoCommonResource.playVideo(mActivity, tvShowVideoEntry, videoEntryList, 1);
						}
						else
						{
							//Not found source, do nothing
							DebugLog.log("VideoDetailViewFragment - No video source found");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					//If source is null do nothing
					DebugLog.log("VideoDetailViewFragment - No video source found");
				}
			}
		}
		else
		{
			// A card click opens another detail screen, passing the card's image bytes and handing
			// the clicked card's VideoEntry through the activity's class-level setter.
			Intent intent = new Intent(mActivity, VideoDetailViewActivity.class);
			intent.putExtra(KEY_COVER_IMAGE, getByteArray(itemViewHolder.view));
			VideoDetailViewActivity.setVideoEntry(((VideoEntry)((MediaCard)item).getMedia()));
			if(mTVshowEntry != null || mTVshowSeasonList != null)
			{
				// For a whole show the clicked row's header id is turned back into its season key,
				// so id 2 selects the episodes stored under "2".
				if(mTVshowVideoMap != null)
				{
					VideoDetailViewActivity.setTVshowEntry(null);
					VideoDetailViewActivity.setCurrentMoviesList(null);
					VideoDetailViewActivity.setTVshowSeasonList(mTVshowVideoMap.get(Long.toString(row.getHeaderItem().getId())));
					VideoDetailViewActivity.isShowPosterMode(false);
				}
				else if(mTVshowSeasonList != null)
				{
					VideoDetailViewActivity.setTVshowEntry(null);
					VideoDetailViewActivity.setCurrentMoviesList(null);
					VideoDetailViewActivity.setTVshowSeasonList(mTVshowSeasonList);
					VideoDetailViewActivity.isShowPosterMode(false);
					// In the season-list and movie cases this screen is finished so the new one
					// replaces it; in the season-map case it stays and later gets
					// onActivityResult.
					mActivity.finish();
				}
			}
			else
			{
				VideoDetailViewActivity.setTVshowEntry(null);
				VideoDetailViewActivity.setCurrentMoviesList(mCurrentMovieList);
				VideoDetailViewActivity.setTVshowSeasonList(null);
				// Movies open in poster mode with the current list passed on, so the new screen
				// can build its own next-movies row.
				VideoDetailViewActivity.isShowPosterMode(true);
				mActivity.finish();
			}
			startActivityForResult(intent, REQUEST_CODE_UPDATE_STATUS);
		}
	}

	@Override
			public void onItemSelected(final Presenter.ViewHolder itemViewHolder,
									   final Object item, RowPresenter.ViewHolder rowViewHolder, final Row row)
	{
		// The click listener is attached on first selection and only when the view has none, and
		// it routes a click to the row's item-click listener, which leads to onItemClicked.
		if (itemViewHolder != null && itemViewHolder.view != null && !itemViewHolder.view.hasOnClickListeners())
		{
			itemViewHolder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if (rowViewHolder.getOnItemViewClickedListener() != null)
					{
						rowViewHolder.getOnItemViewClickedListener().onItemClicked(itemViewHolder, item, rowViewHolder, row);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a TV show screen refreshes; the result code and data are ignored.
		if(requestCode == REQUEST_CODE_UPDATE_STATUS)
		{
			if(mTVshowEntry != null)
			{
				UpdateTVshowListAsyncTask task = new UpdateTVshowListAsyncTask();
				task.execute();
			}
		}
	}

	/**
	 * Returns null when the view is not an ImageCardView or has no main image; setupUi then skips
	 * decoding because it checks the bytes for null.
	 */
	private byte[] getByteArray(View itemViewHolderView)
	{
		byte[] byteArray = null;
		Drawable cardImage = null;

		if(itemViewHolderView instanceof ImageCardView)
			cardImage = ((ImageCardView)itemViewHolderView).getMainImage();

		if(cardImage != null)
		{
			// The cast expects the card image to be a BitmapDrawable; it is re-encoded as JPEG at
			// quality 100 to travel in the intent.
			Bitmap bitmap = ((BitmapDrawable)cardImage).getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byteArray = stream.toByteArray();
		}
		return byteArray;
	}

	/**
	 * Refetches the show list for the show's classification, copies the matching entry into
	 * mTVshowEntry, then relabels the resume action on the main thread.
	 */
	private class UpdateTVshowListAsyncTask extends AsyncTask<Long, Void, Boolean>
	{
		/**
		 * Holds the getTVshowList result; only 0 is treated as success.
		 */
		private int resultCode = -1;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(mLoadingLayout != null)
			{
				mLoadingLayout.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected Boolean doInBackground(Long... params)
		{
			VideoStationAPI videoStationAPI;

			videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getActivity().getApplicationContext()).getVideoStationAPI();
			if(videoStationAPI != null)
			{
				XMLVideoListData xmlVideoListData = new XMLVideoListData();
				resultCode = videoStationAPI.getTVshowList(xmlVideoListData, mTVshowEntry.getClassificationId(), 1, 0,	1, 1000, "", "", "", "", mCancelController);
				if(resultCode == 0)
				{
					for (int i = 0; i < xmlVideoListData.getTVshowlist().size(); i++)
					{
						// The show is matched by TV id and updated in place with copyFrom, so the
						// later resume play in onItemClicked reads the new values.
						if (mTVshowEntry.getTvId().equals(xmlVideoListData.getTVshowlist().get(i).getTvId()))
						{
							mTVshowEntry.copyFrom(xmlVideoListData.getTVshowlist().get(i));
							break;
						}
					}
				}
                DebugLog.log("(UpdateTVshowListAsyncTask)S: " + mTVshowEntry.getRecentlyPlaySeason() + " E: " + mTVshowEntry.getRecentlyPlaySeasonOrder());
				// True is returned whenever the API object exists, even if the request failed;
				// onPostExecute does not read the value.
				return true;
			}
			else
			{
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean retValue)
		{
			// The label is only rewritten when the resume test holds, and
			// notifyArrayItemRangeChanged redraws just that one action.
			for (int i=0; i<mActionsAdapter.size(); i++)
			{
				Action action = (Action) mActionsAdapter.get(i);
				if (action.getId() == ACTION_ID_RESUME_PLAY && mTVshowEntry != null && (mTVshowEntry.getRecentlyPlaySeason() != 0 || mTVshowEntry.getRecentlyPlayProgress() > 0))
				{
					String info = String.format(mActivity.getString(R.string.detail_seasons_title), mTVshowEntry.getRecentlyPlaySeason(), mTVshowEntry.getRecentlyPlaySeasonOrder());
					action.setLabel1(mActivity.getString(R.string.resume_play) + " " + info);
					mActionsAdapter.notifyArrayItemRangeChanged(i, 1);
				}
			}
			if(mLoadingLayout != null)
			{
				mLoadingLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads all data for setupUi off the main thread, with the loading overlay shown from
	 * onPreExecute until onPostExecute.
	 */
	private class InitDataAsyncTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(mLoadingLayout != null)
			{
				mLoadingLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);
			setupUi();
			setupEventListeners();
			if(mLoadingLayout != null)
			{
				mLoadingLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The session is later used to build every image and poster URL in setupUi.
			mVideoSession = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
			mContentProvider = new VideoListContentProvider(mActivity, new TabInfo(-1, ""), null);
			Bundle bundle = getArguments();
			if(bundle != null)
			{
				mVideoEntry = (VideoEntry)bundle.getParcelable("VideoEntry");
				mTVshowEntry	= (TVshowEntry)bundle.getSerializable("tvShow");
				mIsShowPosterMode	= bundle.getBoolean("isPoster");
				mCurrentMovieList = (ArrayList<VideoEntry>)bundle.getSerializable("currentMoviesList");
				mTVshowSeasonList = (ArrayList<VideoEntry>)bundle.getSerializable("tvShowSeasonList");
			}

            // Example: in list A to H with the current movie C at index 2, D to H are collected
            // and the loop stops at five; a last or missing movie leaves the list empty.
            int matchIndex = -1;
			if(mVideoEntry != null && mCurrentMovieList != null)
			{
				mMovieImdbInfo = mContentProvider.getImdbInfo(mVideoEntry);
				mNextMovieList = new ArrayList<VideoEntry>();
				// Collect up to 5 movies following the current one
				for(int i=0; i<mCurrentMovieList.size() && mNextMovieList.size() != 5; i++)
				{
					if(mVideoEntry.getMediaId().equals(mCurrentMovieList.get(i).getMediaId()))
					{
						matchIndex = i;
					}
					if(matchIndex != -1 && i > matchIndex)
					{
						mNextMovieList.add(mCurrentMovieList.get(i));
					}
				}
			}
			else if(mTVshowEntry != null)
			{
				mTVshowVideoMap = new LinkedHashMap<String, ArrayList<VideoEntry>>();
				for(int i=0; i<mTVshowEntry.getSeasonList().size(); i++)
				{
					// One provider call per season; the LinkedHashMap keeps them in season-list
					// order so setupUi shows the season rows in that order.
					mTVshowVideoMap.put(mTVshowEntry.getSeasonList().get(i), mContentProvider.getTVshowSeasonVideoList(mTVshowEntry, mTVshowEntry.getSeasonList().get(i)));
				}
				try {
                    mTVshowSeasonRecentlyPlaySeasonList = null;
                    // The same resume test as the play action; if the load throws, the exception
                    // is printed and onItemClicked falls back to mTVshowVideoMap when the list is
                    // empty.
                    if(mTVshowEntry != null && (mTVshowEntry.getRecentlyPlaySeason() != 0 || mTVshowEntry.getRecentlyPlayProgress() > 0))
                    {
                        mTVshowSeasonRecentlyPlaySeasonList = new ArrayList<VideoEntry>();
                        mTVshowSeasonRecentlyPlaySeasonList.addAll(mContentProvider.getTVshowSeasonVideoList(mTVshowEntry, Integer.toString(mTVshowEntry.getRecentlyPlaySeason())));
                    }
                }
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(mTVshowSeasonList != null)
			{
				// An episode opened from a season list still gets metadata for its own entry, so
				// setupUi can fill the description.
				mMovieImdbInfo = mContentProvider.getImdbInfo(mVideoEntry);
			}
			return null;
		}
	}
}
