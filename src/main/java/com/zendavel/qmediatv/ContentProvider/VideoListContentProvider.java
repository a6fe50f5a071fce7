/*
 * Supplies the cards for a leanback row by fetching pages of video data through VideoStationAPI
 * and turning each returned entry into a card. The constructor loads the sort order and sort type
 * from the default SharedPreferences. LoadDataImp picks a server call from the tab's type id and
 * subtype, fills an XMLVideoListData, appends the resulting list to listData and records the total
 * count on the first page. createCard then picks a card type and image for each VideoEntry,
 * VideoCollectionEntry or TVshowEntry. A session must be obtained through updateSession before any
 * load; getImdbInfo and getTVshowSeasonVideoList run their requests on an AsyncTask and wait for
 * the result before returning.
 */
package com.zendavel.qmediatv.ContentProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.preference.PreferenceManager;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSAdvancedSearchEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMovieImdbInfo;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoCollectionEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.Video.XMLVideoListData;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class VideoListContentProvider extends CardRowListContentProvider {

    /**
     * Tab type id copied in the constructor, -1 when no tab is given; it selects which stored sort
     * preferences are read.
     */
    private int listType = -1;
    /**
     * Tab subtype copied in the constructor, empty when no tab is given; together with listType it
     * picks the preference keys.
     */
    private String subType = "";
    /**
     * Read only by list type 6, where it names the collection whose files are listed; stays empty
     * unless the collection constructor is used.
     */
    private String mCollectionId = "";
    /**
     * Read only by list type 7, together with mFolderSystemCollectionType, to list one folder's
     * files.
     */
    private String mFolderPath = "";
    private int mFolderSystemCollectionType = 0;
    /**
     * Set by LoadDataImp for tab types 50 and above and read by createCard; loads of lower types
     * leave it at its last value, which starts as false.
     */
    private boolean mIsShowPoster = false;
    /**
     * These four filter strings are sent only with the lists for types 50 and above; they stay
     * empty until setFilterIds gives them a value.
     */
    private String mFilterGenreIds = "";
    private String mFilterYearIds = "";
    private String mFilterDirectorIds = "";
    private String mFilterCastIds = "";

    /**
     * Null until updateSession runs, so isSessionEmpty reports true and LoadDataImp returns false
     * before any request is made.
     */
    private QCL_Session mVideoSession = null;
    private VideoStationAPI mVideoStationAPI = null;

    private TabInfo tabInfo = new TabInfo(-1, "");

    /**
     * Picks per-list sort preferences only for a TV show subtype on types up to 52. For example,
     * listType 51 with subType "2" reads "VideoSortOrderPref-api51" and "VideoSortTypePref-api51",
     * while every other tab shares the "-api50" keys. The defaults, order 0 and type 100, become
     * server values 0 and 1 through getSortOrder and getSortType.
     */
    public VideoListContentProvider(Context context, TabInfo tabInfo, BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter, ArrayObjectAdapter listRowAdapter, int index) {
        super(context, tabInfo, mainFragmentAdapter, listRowAdapter, index);
        this.listType = (tabInfo != null) ? tabInfo.getTypeId(): -1;
        this.subType = (tabInfo != null) ? tabInfo.getSubType(): "";
        mVideoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getVideoStationAPI();
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(listType <= 52 && subType.equals("2")) {
            mSortOrderId = mSharedPreferences.getInt("VideoSortOrderPref" + "-api" + listType, 0);
            mSortTypeId = mSharedPreferences.getInt("VideoSortTypePref" + "-api" + listType, 100);
        } else {
            mSortOrderId = mSharedPreferences.getInt("VideoSortOrderPref" + "-api" + 50, 0);
            mSortTypeId = mSharedPreferences.getInt("VideoSortTypePref" + "-api" + 50, 100);
        }
    }
    /**
     * Builds a provider with no main fragment adapter and index -1.
     */
    public VideoListContentProvider(Context context, TabInfo tabInfo, ArrayObjectAdapter listRowAdapter) {
        this(context, tabInfo, null, listRowAdapter, -1);
    }
    /**
     * Used for tabs of type 6, which list the files of the collection given here.
     */
    public VideoListContentProvider(Context context, TabInfo tabInfo, String collectionId, ArrayObjectAdapter listRowAdapter) {
        this(context, tabInfo, null, listRowAdapter, -1);
        this.mCollectionId = collectionId;
    }

    /**
     * Used for tabs of type 7, which list the given folder path under the given system collection
     * type.
     */
    public VideoListContentProvider(Context context, TabInfo tabInfo, String folderPath, int folderSystemCollectionType, ArrayObjectAdapter listRowAdapter) {
        this(context, tabInfo, null, listRowAdapter, -1);
        this.mFolderPath = folderPath;
        this.mFolderSystemCollectionType = folderSystemCollectionType;
    }

    /**
     * Runs getMovieImdbInfo on a new AsyncTask and waits on get() until it finishes. Null comes
     * back when the API object is missing, and also when execute or get throws, in which case the
     * exception is printed.
     */
    public VSMovieImdbInfo getImdbInfo(VideoEntry videoEntry) {
        VSMovieImdbInfo videoImdb = null;
        if(mVideoStationAPI!=null){
            try {
                videoImdb = new GetImdbInfoAsyncTask().execute(videoEntry).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return videoImdb;
    }
    /**
     * A new task is made for each call, since an AsyncTask instance can be executed only once. It
     * passes its own new QtsHttpCancelController rather than the provider's mCancelController.
     */
    private class GetImdbInfoAsyncTask extends AsyncTask<VideoEntry, Void, VSMovieImdbInfo> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected VSMovieImdbInfo doInBackground(VideoEntry... args) {
            VSMovieImdbInfo vsMovieImdbInfo = mVideoStationAPI.getMovieImdbInfo(args[0], new QtsHttpCancelController());
            return vsMovieImdbInfo;
        }
    }

    /**
     * Follows the same wait-for-result pattern as getImdbInfo and returns null when the API is
     * missing or an exception is caught.
     */
    public ArrayList<VideoEntry> getTVshowSeasonVideoList(TVshowEntry mTVshowEntry, String mSeason) {
        if(mVideoStationAPI!=null){
            try {
                GetTVshowSeasonVideoListAsyncTask mGetTVshowSeasonVideoListAsyncTask = new GetTVshowSeasonVideoListAsyncTask();
                mGetTVshowSeasonVideoListAsyncTask.setEntry(mTVshowEntry);
                mGetTVshowSeasonVideoListAsyncTask.setSeason(mSeason);
                ArrayList<VideoEntry> result = mGetTVshowSeasonVideoListAsyncTask.execute().get();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The show entry and season are handed over through the setters before execute; the Long
     * parameters are not read by doInBackground.
     */
    private class GetTVshowSeasonVideoListAsyncTask extends AsyncTask<Long, Void,  ArrayList<VideoEntry>> {
        private TVshowEntry mTVshowEntry;
        private String mSeason;

        public void setEntry(TVshowEntry entry) {
            mTVshowEntry = entry;
        }

        public void setSeason(String season) {
            mSeason = season;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<VideoEntry> doInBackground(Long... arg) {
            XMLVideoListData class_data = new XMLVideoListData();
            // First request only reads the total count, the second one fetches the whole season.
            if (mVideoStationAPI.getClassificationVideoList(class_data, mTVshowEntry.getTvId(), mTVshowEntry.getClassificationId(), getSortType(), getSortOrder(), 1, 1, "", "", "","", mSeason, mCancelController) == 0) {
                // For example, with a season of 24 videos the first call reports a count of 24, so
                // this call asks for page 1 with 24 items. When the first call returns nonzero,
                // this call is skipped and the task returns the list from data that no request
                // filled.
                mVideoStationAPI.getClassificationVideoList(class_data, mTVshowEntry.getTvId(), mTVshowEntry.getClassificationId(), getSortType(), getSortOrder(), 1, class_data.getVideoCount(), "", "", "","", mSeason, mCancelController);
            }
            return class_data.getAllVideoFileList();
        }
    }

    /**
     * Returns true only when the chosen request returns 0, after appending that page's entries to
     * listData. LoadWay 0 restarts at page 1, LoadWay 1 moves to the next page, and any other
     * value reloads the current page.
     */
    @Override
    protected boolean LoadDataImp(int LoadWay, TabInfo tabInfo, ArrayList listData) {
        if(isSessionEmpty()) {
            return false;
        }
        if(mVideoStationAPI!=null && tabInfo!=null){
            int nSuccessListCount = -1;
            int mTotalItem = 0;
            int listIndex = tabInfo.getTypeId();
            String subType = tabInfo.getSubType();

            if (LoadWay == 0) {
                mCurrentPage = 1;
            } else if (LoadWay == 1){
                mCurrentPage++;
            }

            // A stored sort type of 99 is rewritten to 100 and stays that way for later loads;
            // both values reach getSortType's default branch and give server type 1.
            if (mSortTypeId == 99) {
                mSortTypeId = 100;
            }
            // The user's sort codes are computed once here; cases 1 and 2 below replace the sort
            // fields and compute the codes again.
            int nSortType = getSortType();
            int nSortOrder = getSortOrder();

            XMLVideoListData data = new XMLVideoListData();

            // subType here comes from the tabInfo argument, not from the field set in the
            // constructor. Type 52 or subtype "2" switches to the TV show list call.
            boolean useMovieTvshowApi = false;
            if((listIndex == 52) || subType.equals("2"))
                useMovieTvshowApi = true;

            try {
                if (listIndex < 50) {
                    switch (listIndex) {
                        case 1:
                            // Cases 1 and 2 force a fixed sort: 113 with order 1 gives server type
                            // 14 and order 1, and 112 gives server type 2. Both overwrite
                            // mSortTypeId and mSortOrderId, so these values remain for later
                            // loads, and both request system collection 0, so they differ only in
                            // sort.
                            mSortTypeId = 113;
                            mSortOrderId = 1;
                            nSuccessListCount = mVideoStationAPI.getSystemCollectionVideoList(data, 0, getSortType(), getSortOrder(), mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(), mCancelController);
                            break;
                        case 2:
                            mSortTypeId = 112;
                            mSortOrderId = 1;
                            nSuccessListCount = mVideoStationAPI.getSystemCollectionVideoList(data, 0, getSortType(), getSortOrder(), mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(), mCancelController);
                            break;
                        case 3:
                            // Case 3 requests the same system collection 0 but uses the user's
                            // stored sort.
                            nSuccessListCount = mVideoStationAPI.getSystemCollectionVideoList(data, 0, nSortType, nSortOrder, mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(), mCancelController);
                            break;
                        case 4:
                            // The collection list does not fill a count that the code reads, so on
                            // a successful first page the total is fetched separately into
                            // mTotalItem. Case 5 does the same with type 1.
                            nSuccessListCount = mVideoStationAPI.getCollections(data, 0, nSortType, nSortOrder, mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(),  mCancelController);
                            if(nSuccessListCount == 0 && mCurrentPage == 1)
                                mTotalItem = mVideoStationAPI.getCollectionCount(0, "",mCancelController);
                            break;
                        case 5:
                            nSuccessListCount = mVideoStationAPI.getCollections(data, 1, nSortType, nSortOrder, mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(), mCancelController);
                            if(nSuccessListCount == 0 && mCurrentPage == 1)
                                mTotalItem = mVideoStationAPI.getCollectionCount(1, "", mCancelController);
                            break;
                        case 6:
                            // Uses mCollectionId from the constructor; it is an empty string when
                            // the provider was built without one.
                            nSuccessListCount = mVideoStationAPI.getCollectionFileList(data, mCollectionId, nSortType, nSortOrder, mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(), mCancelController);
                            break;
                        case 7:
                            nSuccessListCount = mVideoStationAPI.getSystemCollectionFolderFileList(data, mFolderSystemCollectionType, mFolderPath, nSortType, nSortOrder, mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(), mCancelController);
                            break;
                        case 8:
                            // Search uses only the title field, taken from mExtraData when it is a
                            // String and otherwise left empty.
                            VSAdvancedSearchEntry mVSAdvancedSearchEntry = new VSAdvancedSearchEntry();
                            String searchString = mExtraData instanceof String? (String) mExtraData: "";
                            mVSAdvancedSearchEntry.setTitle(searchString);
                            nSuccessListCount = mVideoStationAPI.getAdvancedSearchVideoList(data, mVSAdvancedSearchEntry, nSortType, nSortOrder, mCurrentPage, getItemPrePage(), mCancelController);
                            break;
                    }
                } else {
                    // Poster cards are used for types 51 and 52 and for subtypes "1" and "2",
                    // whatever the type.
                    if(listIndex == 51 || listIndex == 52 || subType.equals("1") || subType.equals("2")) {
                        mIsShowPoster = true;
                    }else{
                        mIsShowPoster = false;
                    }

                    if(useMovieTvshowApi){
                        DebugLog.log("1025 getTVshowList apiIndex: "+listIndex);
                        // The server list id is the tab type minus 50; for example, tab 52 sends
                        // "2".
                        nSuccessListCount = mVideoStationAPI.getTVshowList(data,
                                                                            Integer.toString(listIndex-50),
                                                                            nSortType, nSortOrder, mCurrentPage, getItemPrePage(),
                                                                            mFilterGenreIds, mFilterYearIds, mFilterDirectorIds, mFilterCastIds,mCancelController);
                    } else {
                        DebugLog.log("1025 getClassificationVideoList apiIndex: "+listIndex);
                        // Passes an empty first id and a null season, so the whole classification
                        // is listed, unlike the season task, which passes a show id and a season.
                        nSuccessListCount = mVideoStationAPI.getClassificationVideoList(data,
                                                                                        "",
                                                                                        Integer.toString(listIndex-50),
                                                                                        nSortType, nSortOrder, mCurrentPage, getItemPrePage(),
                                                                                        mFilterGenreIds, mFilterYearIds, mFilterDirectorIds, mFilterCastIds,
                                                                                        null, mCancelController);
                    }
                }
            } catch (Exception e) {
                // When an exception is thrown before a count is assigned, nSuccessListCount stays
                // -1, so nothing is appended and the method returns false.
                e.printStackTrace();
            }

            // A count of 0 means the request succeeded; any other value skips the copy and returns
            // false.
            if (nSuccessListCount == 0) {
                if(listIndex >= 50 ){
                    if(useMovieTvshowApi){
                        ArrayList<TVshowEntry> mTVrList = data.getTVshowlist();
                        if(mCurrentPage == 1)
                            setTotalItemCount(data.getTvShowCount());
                        if(mTVrList != null && mTVrList.size() != 0)
                            listData.addAll(mTVrList);
                    } else {
                        ArrayList<VideoEntry> mHRList = data.getAllVideoFileList();
                        if(mCurrentPage == 1)
                            setTotalItemCount(data.getVideoCount());
                        if(mHRList != null && mHRList.size() != 0)
                            listData.addAll(mHRList);
                    }
                }else if(listIndex == 4 || listIndex == 5) {
                    // Collection lists take their total from mTotalItem, which is filled only when
                    // page 1 succeeded.
                    ArrayList<VideoCollectionEntry> mCRList = data.getAllCollectionList();
                    if(mCurrentPage == 1)
                        setTotalItemCount(mTotalItem);
                    if(mCRList != null && mCRList.size() != 0)
                        listData.addAll(mCRList);
                } else if(listIndex == 7) {
                    ArrayList<VideoEntry> mFolderList = data.getAllFolderFileList();
                    if(mCurrentPage == 1)
                        setTotalItemCount(data.getVideoCount()+data.getFolderCount());
                    if(mFolderList != null && mFolderList.size() != 0)
                        listData.addAll(mFolderList);
                } else {
                    // Handles types 1, 2, 3, 6 and 8; any other type below 50 makes no request, so
                    // it never gets this far.
                    ArrayList<VideoEntry> mHRList = data.getAllVideoFileList();
                    if(mCurrentPage == 1)
                        setTotalItemCount(data.getVideoCount());
                    if(mHRList != null && mHRList.size() != 0)
                        listData.addAll(mHRList);
                }
                return true;
            }
        }
        // Also reached when the API object or tabInfo is null, or when the request returned
        // nonzero.
        return false;
    }

    @Override
    protected Card createCard(Object objEntry, int id) {
        // The poster flag takes precedence over the entry's class, so collections in a poster list
        // also get VIDEO_POSTER cards.
        Card.Type cardType;
        if(mIsShowPoster)
            cardType = Card.Type.VIDEO_POSTER;
        else if(objEntry instanceof VideoCollectionEntry)
            cardType = Card.Type.VIDEO_COLLECTION;
        else
            cardType = Card.Type.VIDEO;
        MediaCard card = new MediaCard(cardType);
        if(objEntry instanceof VideoEntry) {
            card.setId(id);
            card.setMedia(objEntry);
            VideoEntry entry = (VideoEntry) objEntry;
            card.setTitle(entry.getPictureTitle());
            // Entries with media type 1 are shown with the folder icon, with no duration and no
            // remote image.
            if(entry.getMediaType() == 1) {
                card.setLocalImageResourceId(R.drawable.ic_video_folder);
            } else {
                card.setDescription(VideoCommonResource.convertDuration(entry.getDuration()));
                String imageUrl = "";
                // A non-empty poster path is preferred to the image URL built from the entry; an
                // empty result falls back to the default video drawable.
                if(entry.getPosterPath() != null && !entry.getPosterPath().isEmpty()) {
                        imageUrl = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, entry.getPosterPath(), false);
                } else {
                    imageUrl = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, entry, false);
                }
                if(imageUrl.equals("")) {
                    card.setLocalImageResourceId(R.drawable.video_default_video);
                } else {
                    card.setImageUrl(imageUrl);
                    // The image uid is set only when a session exists.
                    if(mVideoSession!=null)
                        card.setImageUid(ImageDisplayHelper.getVS_ImageUID(mVideoSession, entry, false));
                }
            }
        } else if(objEntry instanceof VideoCollectionEntry) {
            card.setId(id);
            card.setMedia(objEntry);
            VideoCollectionEntry entry = (VideoCollectionEntry) objEntry;
            card.setTitle(entry.getCollectionTitle());
            card.setDescription(entry.getVideoCount()+" "+mContext.getString(R.string.str_videos));
            String imageUrl = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, entry.getCollectionCover(), false);
            // A collection with zero videos gets the default drawable even when a cover URL was
            // built.
            if(imageUrl.equals("") || entry.getVideoCount() == 0) {
                card.setLocalImageResourceId(R.drawable.video_default_collection);
            } else {
                card.setImageUrl(imageUrl);
                if(mVideoSession!=null)
                    card.setImageUid(ImageDisplayHelper.getVS_ImageUID(mVideoSession, entry.getCollectionCover(), entry.getCollectionTitle(), entry.getDateModified(), true));
            }
        } else if(objEntry instanceof TVshowEntry) {
            card.setId(id);
            card.setMedia(objEntry);
            // TV show cards have no description and no image uid; the poster URL is requested with
            // a true flag, while the fallback image comes from the show's first video media id.
            TVshowEntry entry = (TVshowEntry) objEntry;
            card.setTitle(entry.getTvName());
            String imageUrl = "";
            if(entry.getPosterPath() != null && !entry.getPosterPath().isEmpty()) {
                imageUrl = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, entry.getPosterPath(), true);
            } else {
                imageUrl = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, entry.getFirstVideoMediaId(), false);
            }
            if(imageUrl.equals("")) {
                card.setLocalImageResourceId(R.drawable.video_default_poster);
            } else {
                card.setImageUrl(imageUrl);
            }
        }
        return card;
    }

    @Override
    public boolean isSessionEmpty() {
        // Counts as empty when the session, its sid, or an empty sid is found.
        return mVideoSession == null || mVideoSession.getSid() == null || mVideoSession.getSid().isEmpty();
    }

    @Override
    protected Card.Type getLinkCardType(){
        return Card.Type.VIDEO_LINK;
    }

    /**
     * A null argument keeps the previous filter, while an empty string clears it; each value is
     * read at the next load of a list of type 50 or above.
     */
    public void setFilterIds(String genreId, String yearId, String directorId, String castId) {
        if (genreId != null) this.mFilterGenreIds = genreId;
        if (yearId != null) this.mFilterYearIds = yearId;
        if (directorId != null) this.mFilterDirectorIds = directorId;
        if (castId != null) this.mFilterCastIds = castId;
    }

    @Override
    public void updateSession() {
        // Must run before loading, since LoadDataImp and createCard read the session it stores.
        mVideoSession = QmediaConnectionHelper.getSingletonObject().getVideoSession(mCommandResultController);
    }

    @Override
    public boolean hasMediaSourcePath() {
        // True only when a session with a non-empty sid also has a non-empty video shares string.
        return (mVideoSession == null || TextUtils.isEmpty(mVideoSession.getSid())) ? false :
                !TextUtils.isEmpty(mVideoSession.getVideoShares());
    }

    private int getSortOrder(){
        int order;
        // Any id other than 1 gives order 0; for example, the default 0 gives 0, and 1 gives 1.
        if(mSortOrderId != 1){
            order = 0;
        }else{
            order = 1;
        }
        return order;
    }

    // Maps the local sort menu id to the sort type code used by the server.
    private int getSortType(){
        // Each listed menu id maps to one server code; for example, 118 gives 5 and 119 gives 16.
        int type;
        switch (mSortTypeId){
            case 104:
                type = 11;
                break;
            case 110:
                type = 6;
                break;
            case 112:
                type = 2;
                break;
            case 113:
                type = 14;
                break;
            case 114:
                type = 3;
                break;
            case 117:
                type = 8;
                break;
            case 118:
                type = 5;
                break;
            case 119:
                type = 16;
                break;
            case 120:
                type = 12;
                break;
            case 121:
                type = 15;
                break;
            case 122:
                type = 18;
                break;
            default:
                // Every id not listed, including 100 and 99, gives server type 1.
                type = 1;
                break;
        }
        return type;
    }

}
