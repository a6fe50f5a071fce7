/*
 * Shows a video station's folder tree as a card grid and lets the user walk into folders or play
 * videos. Each folder level gets its own VideoListContentProvider and adapter, pushed onto
 * mProviderList, while mFolderPathTitleList holds the titles walked so far and getPath turns them
 * into the request path. The root level also gets private collection and Qsync cards through
 * mMainFolderLoadFinishedHandler. Choosing one of those cards sets mSystemCollectionType and
 * mNonSharedRoot, which prefix every deeper path until a folder at the root is opened again.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseFoldersFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFoldersFragment extends BaseFoldersFragment {

    /**
     * 0 builds paths from the titles alone, 1 is set by the private collection card and 2 by the
     * Qsync card; any non-zero value makes getPath start from mNonSharedRoot.
     */
    private int mSystemCollectionType = 0;
    /**
     * Home-based root such as homes/<user>/ for the chosen collection; only read while
     * mSystemCollectionType is non-zero.
     */
    private String mNonSharedRoot = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setData(new TabInfo(7,""), context.getString(R.string.tv_menu_folder));
    }

    @Override
    public void onAttach(Activity activity) {
        // On API 23 and up setData is left to onAttach(Context); below that it runs here, before
        // super.
        if(Build.VERSION.SDK_INT < 23) {
            setData(new TabInfo(7, ""), activity.getString(R.string.tv_menu_folder));
        }
        super.onAttach(activity);
    }

    @Override
    protected Card createFolderCard(int id, String title) {
        Card card = new Card(Card.Type.VIDEO);
        card.setId(id);
        card.setTitle(title);
        card.setLocalImageResourceId(R.drawable.ic_video_folder);
        return card;
    }

    @Override
    protected CardRowListContentProvider initContentProvider() {
        // When titles are already present the provider reloads the current level rather than the
        // root.
        String path = "";
        if (mFolderPathTitleList != null && !mFolderPathTitleList.isEmpty()) {
            path = getPath();
        }
        mContentProvider = new VideoListContentProvider(mActivity,mTabinfo,path,0,mAdapter);
        mContentProvider.setLoadFinishedHandler(mMainFolderLoadFinishedHandler);
        // Clearing the list makes this provider the only level, and it uses the main-folder
        // handler so the collection cards are appended when its load finishes.
        mProviderList.clear();
        mProviderList.add(mContentProvider);
        return mContentProvider;
    }

    @Override
    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_file_video);
    }

    @Override
    protected String getStationString(Context context) {
        return context.getString(R.string.video_station);
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if(item instanceof MediaCard) {
            VideoEntry video = (VideoEntry)((MediaCard) item).getMedia();
            // Media type 1 opens the entry as a folder and 2 plays it; other types are ignored.
            if (video.getMediaType() == 1) {
                // Stores the current card position keyed by the provider being left, before
                // mContentProvider is replaced.
                mContentSelectedPosMap.put(mContentProvider, mSelectedCardPos);
                mApiIndex = 7;

                // An empty title list means the click came from the root level, so any earlier
                // collection choice is cleared and the path is built from titles alone.
                if (mFolderPathTitleList.size() == 0) {
                    mSystemCollectionType = 0;
                }
                // The title is pushed before getPath so the new provider loads the folder just
                // opened, e.g. titles [Movies] plus Kids gives Movies/Kids/.
                mFolderPathTitleList.add(video.getPictureTitle());
                mAdapter = new ArrayObjectAdapter(QmediaShareResource.getCardPresenterSelector(mActivity));
                mContentProvider = new VideoListContentProvider(mActivity,mTabinfo, getPath(),mSystemCollectionType,mAdapter);
                mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
                // Subfolder providers use the subfolder handler, so the collection cards are added
                // only at the root.
                mContentProvider.setLoadFinishedHandler(mSubfolderLoadFinishedHandler);
                mContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
                mProviderList.add(mContentProvider);
            } else if (video.getMediaType() == 2) {
                VideoCommonResource.playVideo(mActivity, video,null);
            }
        }else if(item instanceof Card){
            Card selCard = (Card)item;

            // The position is stored before the thread starts, while mContentProvider still names
            // the level being left.
            mContentSelectedPosMap.put(mContentProvider, mSelectedCardPos);
            // The session is looked up on a new thread; the fields below change back on the main
            // thread, and not at all without a session.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    QCL_Session session = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
                    if (session == null) {
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A Card with any other id leaves the type and root unchanged but
                            // still opens a new level.
                            if (selCard.getId() == PRIVATE_COLLECTION_ID) {
                                mSystemCollectionType = 1;
                                mNonSharedRoot = "homes/" + session.getUsername() + "/";
                            } else if (selCard.getId() == QSYNC_ID) {
                                mSystemCollectionType = 2;
                                mNonSharedRoot = "homes/" + session.getUsername() + "/.Qsync/";
                            }
                            mAdapter = new ArrayObjectAdapter(QmediaShareResource.getCardPresenterSelector(mActivity));
                            // The path is empty because the provider is given the collection type;
                            // the card title is pushed afterwards and getPath skips that first
                            // entry.
                            mContentProvider = new VideoListContentProvider(mActivity, mTabinfo,"",mSystemCollectionType,mAdapter);
                            mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
                            mContentProvider.setLoadFinishedHandler(mSubfolderLoadFinishedHandler);
                            mContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
                            mProviderList.add(mContentProvider);
                            mFolderPathTitleList.add(selCard.getTitle());
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    protected int getDefaultColumnNum() {
        return 3;
    }

    @Override
    protected void onTitleButtonClickedEvent(int buttonId) {
        if (buttonId == 2) {
            // Copies FOLDER_SORT_LIST into a fresh list so the sort activity gets its own list;
            // button ids other than 2 do nothing.
            ArrayList<Integer> sortList = new ArrayList<>();
            sortList.addAll(VideoCommonResource.FOLDER_SORT_LIST);
            startSortActivity(sortList);
        }
    }

    @Override
    protected int getResultControllerIndex() {
        return 0;
    }

    @Override
    protected void saveSortPreference(int sortOrder, int sortType) {
        VideoCommonResource.updateSortPreference(mActivity, sortOrder, sortType);
    }

    /**
     * The no-path and no-file states show the same image.
     */
    @Override
    protected int getNoSetFilePathImageRes() {
        return R.drawable.ic_no_file_video;
    }

    @Override
    protected int getNoFileImageRes() {
        return R.drawable.ic_no_file_video;
    }

    @Override
    protected int getNotLoginImageRes() {
        return R.drawable.install_video;
    }

    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_video;
    }

    @Override
    protected int getTabBgDrawableRes() {
        return R.color.header_tab_title_bg_selected_color_video;
    }

    @Override
    protected int getTabTitleColorRes() {
        return R.color.header_tab_title_unselected_color_video;
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_video;
    }

    // Appends the private collection and Qsync cards once the root folder list has loaded
    protected Handler mMainFolderLoadFinishedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 1 is acted on; every message is reported as handled.
            if (msg.what == 1) {
                List<Card> list = new ArrayList<>();

                // Both cards default to shown, so without a session or its login info both are
                // added; otherwise each needs its station flag to read TRUE in any letter case.
                boolean userHome = true;
                boolean qsync = true;
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
                if ((session != null) && (session.getExtraInfo("VideoLoginInfo") != null)) {
                    VSStationInfo vsStationInfo = (VSStationInfo) session.getExtraInfo("VideoLoginInfo");
                    userHome = vsStationInfo.getUserHome().equalsIgnoreCase("TRUE");
                    qsync = vsStationInfo.getQsync().equalsIgnoreCase("TRUE");
                }

                if(userHome){
                    list.add(createFolderCard(PRIVATE_COLLECTION_ID, mActivity.getString(R.string.private_collection)));
                }
                if(qsync){
                    list.add(createFolderCard(QSYNC_ID, mActivity.getString(R.string.qsync)));
                }

                // Added at the end so the loaded folder cards keep their positions.
                mAdapter.addAll(mAdapter.size(),list);
            }
            return true;
        }
    });

    /**
     * Example: type 1, root homes/u/, titles [Private collection, Movies, Kids] gives
     * homes/u/Movies/Kids/, while type 0 with [Public, Movies] gives Public/Movies/. Each title
     * ends with File.separator, and an empty list yields the root alone or an empty string.
     */
    private String getPath() {
        String pathStr = "";
        if (mSystemCollectionType != 0) {
            pathStr = mNonSharedRoot;
            // the first title is the collection card, already covered by mNonSharedRoot
            for (int nCount = 0; nCount < mFolderPathTitleList.size(); nCount++) {
                if (nCount != 0)
                    pathStr += mFolderPathTitleList.get(nCount) + File.separator;
            }
        } else {
            for (String title : mFolderPathTitleList) {
                pathStr += title + File.separator;
            }
        }
        return pathStr;
    }
}
