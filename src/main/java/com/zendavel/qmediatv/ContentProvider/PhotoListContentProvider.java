/*
 * Supplies photo, folder and album cards to a paged card-row list, choosing the photo station API
 * call from the tab's type id. LoadDataImp fetches one page, trims it to the per-page limit, keeps
 * only photos and folders in folder view, and records a total count for paging. createCard then
 * turns each stored entry into a card whose layout depends on whether it is a folder, another
 * media entry, or an album. updateSession must be called before loading, because LoadDataImp
 * returns false while the session id is null or empty. Sort ids come from default shared
 * preferences and are mapped to query strings by getSortOrder and getSortType.
 */
package com.zendavel.qmediatv.ContentProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.preference.PreferenceManager;

import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumData;
import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumEntry;
import com.zendavel.qdk.qtshttp.photostation.PhotoListData;
import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.PhotoStationAPI;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PhotoListContentProvider extends CardRowListContentProvider {
    /**
     * Album lists use this as a provisional total, so paging continues until a short page reveals
     * the real count.
     */
    private static final int ALBUM_NUMBERS_MAX = Integer.MAX_VALUE;
    /**
     * Albums requested per page; a page returning fewer than this marks the end of the album list.
     */
    private static final int ALBUM_NUMBERS_PER_PAGE = 30;
    private static final String PRIVATE_COLLECTION_FOLDER_NAME = "home";
    private static final String QSYNC_FOLDER_NAME = "Qsync";
    /**
     * Both display names are filled from string resources at the start of each load, so before the
     * first load getDisplayName maps "home" and "Qsync" to an empty string.
     */
    private String PRIVATE_COLLECTION_FOLDER_DISPLAY_NAME = "";
    private String QSYNC_FOLDER_DISPLAY_NAME = "";
    protected QCL_Session mPhotoSession = null;
    protected PhotoStationAPI mPhotoStationAPI = null;
    protected String albumIdPath = null;
    /**
     * Folder count from the latest folder-view page, added to the total in needLoadMore.
     */
    private int mFolderCount = 0;

    /**
     * Running number of albums loaded across pages; reset to 0 on refresh.
     */
    private int albumCount = 0;

    public PhotoListContentProvider(Context context, TabInfo tabInfo, BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter, ArrayObjectAdapter rootAdapter, int categurgory_id) {
        super(context, tabInfo, mainFragmentAdapter, rootAdapter, categurgory_id);
        mPhotoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getPhotoStationAPI();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // Keys carry the API index so each API keeps its own sort; a sort type of 99 means nothing
        // saved, and LoadDataImp replaces it.
        mSortOrderId = preference.getInt("PhotoSortOrderPref-api" + mApiIndex, 0);
        mSortTypeId = preference.getInt("PhotoSortTypePref-api" + mApiIndex, 99);
    }

    public PhotoListContentProvider(Context context, TabInfo tabInfo, ArrayObjectAdapter rootAdapter) {
        this(context, tabInfo, null, rootAdapter, -1);
    }

    /**
     * The folder path is kept in albumIdPath, which categories 4, 6 and 7 and the timeline count
     * query use as their folder or album id.
     */
    public PhotoListContentProvider(Context context, TabInfo tabInfo, String folderPath, ArrayObjectAdapter rootAdapter) {
        this(context, tabInfo, null, rootAdapter, -1);
        albumIdPath = folderPath;
    }

    @Override
    protected boolean LoadDataImp(int page, TabInfo tabInfo, ArrayList newData) {
        if (isSessionEmpty()) {
            return false;
        }

        if (mPhotoStationAPI == null) {
            return false;
        }

        // Resolved on every load, so createCard uses the names from the most recent load.
        PRIVATE_COLLECTION_FOLDER_DISPLAY_NAME = mContext.getResources().getString(R.string.private_collection);
        QSYNC_FOLDER_DISPLAY_NAME = mContext.getResources().getString(R.string.qsync);

        PhotoListData albumPhotoList = new PhotoListData();
        PhotoAlbumData albumList = new PhotoAlbumData();

        // CONTENT_REFRESH restarts at page 1 and clears albumCount, and CONTENT_LOADMORE advances
        // one page; any other value reloads the current page.
        switch (page) {
            case CONTENT_REFRESH: // first loading
                mCurrentPage = 1;
                albumCount = 0;
                break;
            case CONTENT_LOADMORE: // preloading
                mCurrentPage++;
                break;
        }

        boolean isHomeAlbumListType = false;
        int categoryId = tabInfo.getTypeId();

        // With no saved sort type, category 3 gets descending by time (order 1, type 114) and
        // every other category gets ascending by name (order 0, type 100).
        if (mSortTypeId == 99) {// default setting
            if (categoryId != 3) {
                mSortOrderId = 0;
                mSortTypeId = 100;//name
            } else {
                mSortOrderId = 1;
                mSortTypeId = 114; //time
            }
        }

        try {
            switch (categoryId) {
                case 1:
                    // Categories 1 and 2 ignore the saved sort and force descending order; type
                    // 112 has no case in getSortType, so it is sent as "dbtime".
                    mSortOrderId = 1;
                    mSortTypeId = 112;
                    mPhotoStationAPI.getAllPhotoListXML(albumPhotoList, getSortType(), getSortOrder(), "", "0", mCurrentPage, mCancelController);
                    break;
                case 2:
                    mSortOrderId = 1;
                    mSortTypeId = 114;
                    mPhotoStationAPI.getAllPhotoListXML(albumPhotoList, getSortType(), getSortOrder(), "", "0", mCurrentPage, mCancelController);
                    break;
                case 3:
                    setItemPrePage(99);
                    // The folder for category 3 comes from mExtraData when it holds a String,
                    // otherwise the empty path is sent.
                    String folderPath = (mExtraData instanceof String) ? (String) mExtraData : "";
                    mPhotoStationAPI.getAllPhotoListXML(albumPhotoList, getSortType(), getSortOrder(), folderPath, "0", mCurrentPage, mCancelController);
                    break;
                case 4:
                    setItemPrePage(99);
                    DebugLog.log("mFolderPath : " + albumIdPath);
                    mPhotoStationAPI.getFolderViewListXML(albumPhotoList, albumIdPath, getSortType(), getSortOrder(), "0", mCurrentPage, "", mCancelController);
                    break;
                // Case 8 falls through into case 5 with isHomeAlbumListType set; both fill
                // albumList rather than albumPhotoList.
                case 8:
                    isHomeAlbumListType = true;
                case 5:
                    setItemPrePage(99);
                    mPhotoStationAPI.getAlbumListXML(
                            albumList,
                            getSortOrder(),
                            "0",
                            mCurrentPage,
                            ALBUM_NUMBERS_PER_PAGE,
                            isHomeAlbumListType,
                            false,
                            mCancelController);
                    // A maximal total keeps load-more active until a short album page sets the
                    // real count further down.
                    setTotalItemCount(ALBUM_NUMBERS_MAX);
                    break;
                case 6:
                    setItemPrePage(99);
                    int start = 0;
                    mPhotoStationAPI.getAlbumPhotoVideoListXML(albumPhotoList, mCurrentPage, start, albumIdPath, "", getSortType(), getSortOrder(), "", "0", mCancelController);
                    break;
                case 7:
                    mPhotoStationAPI.getTimelineItemListXML(albumPhotoList, mCurrentPage, 0, albumIdPath, "", "", "0", mCancelController);
                    break;
            }
        } catch (
                Exception e) {
            // API failures are only logged; a list left null then makes the method return false
            // below.
            DebugLog.log(e);
        }

        // Categories 5 and 8 read albumList; every other category reads albumPhotoList.
        if (categoryId != 5 && categoryId != 8) {
            if (albumPhotoList.getList() == null) {
                return false;
            }

            if (albumPhotoList.getList().size() != 0) {

                List<QCL_MediaEntry> limitList = albumPhotoList.getList();
                // For example, 120 returned entries with 99 items per page keeps the first 99.
                if (limitList.size() > getItemPrePage()) {
                    limitList = limitList.subList(0, getItemPrePage());
                }

                // Folder view walks the untrimmed list, so the per-page limit is not applied to
                // it.
                if (categoryId == 4) {
                    // folder view keeps only photos and folders
                    for (int i = 0; i < albumPhotoList.getList().size(); i++) {
                        if (albumPhotoList.getList().get(i).getMediaType().equalsIgnoreCase("photo")
                                ||
                                albumPhotoList.getList().get(i).getMediaType().equalsIgnoreCase("folder")) {
                            newData.add(albumPhotoList.getList().get(i));
                        }
                    }
                    // Stored for needLoadMore so folders count toward the load-more total.
                    mFolderCount = albumPhotoList.getFolderCount();
                } else {
                    newData.addAll(limitList);
                }
                // The total is taken from the first page's photo count only; later pages leave it
                // unchanged.
                if (mCurrentPage == 1) {
                    setTotalItemCount(albumPhotoList.getPhotoCount());
                }
            }
        } else {
            if (albumList.getAlbumList() == null) {
                return false;
            }

            if (albumList.getAlbumList().size() != 0) {
                List<PhotoAlbumEntry> limitList = albumList.getAlbumList();
                if (limitList.size() > getItemPrePage()) {
                    limitList = limitList.subList(0, getItemPrePage());
                }

                newData.addAll(limitList);
                // Counts the entries kept after trimming, which feed the final total.
                albumCount += limitList.size();
            }
            DebugLog.log("albumCount = " + albumCount);
            // a short page means the last album page was reached
            if (albumList.getAlbumList().size() < ALBUM_NUMBERS_PER_PAGE) {
                // For example, pages of 30 and then 12 albums give albumCount 42, which replaces
                // the provisional maximum.
                setTotalItemCount(albumCount);
            }
        }
        return true;
    }


    @Override
    protected Card createCard(Object cardData, int position) {
        // Placeholder only; every branch below replaces it with a card of the proper type.
        MediaCard card= new MediaCard<>(Card.Type.PHOTO);
        if (cardData instanceof QCL_MediaEntry) {
            QCL_MediaEntry ps_Media = (QCL_MediaEntry) cardData;
            // Entries whose type is exactly "folder" get a one-line card with a folder icon, and
            // their names pass through getDisplayName.
            if (ps_Media.getMediaType().equals("folder")) {

                card = new MediaCard<>(Card.Type.PHOTO_ONE_LINE);
                card.setId(position);
                card.setMedia(cardData);
                card.setTitle(getDisplayName(ps_Media.getPictureTitle()));
                card.setFooterColor("#FF8000");
                card.setLocalImageResourceId(R.drawable.ic_photo_folder);

            } else {
                card = new MediaCard<>(Card.Type.PHOTO);
                card.setId(position);
                card.setMedia(cardData);
                card.setTitle("");
                card.setFooterColor("#FF8000");
                // An empty thumbnail URL falls back to the default album drawable.
                String url = ImageDisplayHelper.getPS_ImageUrl(mPhotoSession, ps_Media, ImageDisplayHelper.ThumbQuality.LARGE);
                if (url.equals("")) {
                    card.setLocalImageResourceId(R.drawable.ic_photo_album_default);
                } else {
                    card.setImageUrl(url);
                    String uid;
                    // The image UID is set only when the session has a server, because the
                    // server's unique id is part of it.
                    if (mPhotoSession != null && mPhotoSession.getServer() != null) {
                        uid = ImageDisplayHelper.getPS_ImageUID(mPhotoSession.getServer().getUniqueID(), ps_Media, ImageDisplayHelper.ThumbQuality.LARGE);
                        card.setImageUid(uid);
                    }
                }
            }
        } else {
            // Anything that is not a QCL_MediaEntry is cast to PhotoAlbumEntry, which only the
            // album categories 5 and 8 store.
            PhotoAlbumEntry ps_Album = (PhotoAlbumEntry) cardData;
            card = new MediaCard<>(Card.Type.PHOTO_TWO_LINE);
            card.setId(position);
            card.setMedia(cardData);
            card.setTitle(ps_Album.getAlbumTitle());
            card.setDescription(PhotoCommonResource.getAlbumeString(mContext, ps_Album));
            String url = "";
            if (!ps_Album.getAlbumCover().equals("")) {
                url = ImageDisplayHelper.getPS_ImageUrl(mPhotoSession, ps_Album.getAlbumCover(), "image", ImageDisplayHelper.ThumbQuality.LARGE, "0");
            }
            // The default album image is shown when there is no cover URL or the album's photo
            // count is "0".
            if (url.equals("") || "0".equals(ps_Album.getPhotoCount())) {
                card.setLocalImageResourceId(R.drawable.photo_default_album);
            } else {
                card.setImageUrl(url);
            }
        }
        return card;
    }

    @Override
    public boolean isSessionEmpty() {
        // A null session, a null sid or an empty sid all count as empty, and loading is refused.
        return mPhotoSession == null || mPhotoSession.getSid() == null || mPhotoSession.getSid().isEmpty();
    }

    @Override
    protected Card.Type getLinkCardType() {
        return Card.Type.PHOTO_LINK;
    }

    @Override
    protected boolean needLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Adding the folder count lets the parent's threshold account for folder entries returned
        // by folder view.
        return super.needLoadMore(firstVisibleItem, visibleItemCount, totalItemCount + mFolderCount);
    }

    @Override
    public void updateSession() {
        // Must run before loading, since LoadDataImp checks mPhotoSession through isSessionEmpty.
        mPhotoSession = QmediaConnectionHelper.getSingletonObject().getPhotoSession((mCommandResultController));
    }

    @Override
    public boolean hasMediaSourcePath() {
        if (mPhotoSession != null && !TextUtils.isEmpty(mPhotoSession.getSid())) {
            // True only when both the sid and the photo shares string are non-empty.
            return !TextUtils.isEmpty(mPhotoSession.getPhotoShares());
        }

        return false;
    }

    /**
     * Returns entries whose type is exactly "photo"; every item is cast to QCL_MediaEntry, so this
     * suits media lists, not album lists.
     */
    public ArrayList<QCL_MediaEntry> getPhotoList(){
        if (getDataList() == null) {
            return new ArrayList<>();
        }
        ArrayList<QCL_MediaEntry> list = new ArrayList<QCL_MediaEntry>();
        QCL_MediaEntry cmedia ;
        for (int i = 0 ; i < getDataList().size() ; i++){
            cmedia = (QCL_MediaEntry)getDataList().get(i);
            if (cmedia.getMediaType().equals("photo"))
                list.add(cmedia);
        }
        return list;
    }

    /**
     * For example, a count of "12" yields "12 " plus the photos string, while "" or "0" yields the
     * "0 " text.
     */
    private String getAlbumeString(PhotoAlbumEntry ps_Album) {
        String albumDetailText = "0 " + mContext.getString(R.string.str_photos);

        if(ps_Album!=null && mContext!=null){
            String photoString = ps_Album.getPhotoCount();
            if(!photoString.isEmpty() && !photoString.equals("0")) {
                albumDetailText = photoString + " " + mContext.getString(R.string.str_photos);
            }
        }

        return albumDetailText;
    }

    /**
     * Any non-zero order id means descending.
     */
    private String getSortOrder(){
        if(mSortOrderId != 0){
            return "DESC";
        }else{
            return "ASC";
        }
    }

    /**
     * Unlisted ids, including 112, map to "dbtime".
     */
    private String getSortType(){
        switch (mSortTypeId) {
            case 100:
                return "name";
            case 110:
                return "rating";
            case 114:
                return "time";
            case 115:
                return "type";
            case 116:
                return "modify";
            case 117:
                return "size";
            case 118:
                return "color";
            default:
                return "dbtime";
        }
    }

    /**
     * Replaces the raw folder names "home" and "Qsync" with their localized display names and
     * passes other titles through unchanged.
     */
    private String getDisplayName(String pictureTitle) {
        String displayName;
        switch (pictureTitle) {
            case PRIVATE_COLLECTION_FOLDER_NAME:
                displayName = PRIVATE_COLLECTION_FOLDER_DISPLAY_NAME;
                break;
            case QSYNC_FOLDER_NAME:
                displayName = QSYNC_FOLDER_DISPLAY_NAME;
                break;
            default:
                displayName = pictureTitle;
                break;
        }
        return displayName;
    }
}
