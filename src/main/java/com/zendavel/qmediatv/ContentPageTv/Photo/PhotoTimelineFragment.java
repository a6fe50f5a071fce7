/*
 * Shows photos as a timeline of card rows and pages more in as the user nears the end. A photo
 * timeline provider fills mRowsAdapter, and createRows starts its refresh on a worker thread.
 * After each load a LoadMorePageIfNeedHandler decides whether to request another page.
 * mLoadDialogHandler hides the loading layout only once no load-finished handler is set, so
 * chained loads keep it visible. Clicking a photo hands the provider to the photo player as static
 * play content, which onActivityResult clears.
 */
package com.zendavel.qmediatv.ContentPageTv.Photo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.google.gson.JsonSyntaxException;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseTimelineFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoTimelineContentProvider;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;

public class PhotoTimelineFragment extends BaseTimelineFragment {
    /**
     * Request code that onActivityResult matches to clear the player's static play content.
     */
    private final int REQUEST_CODE_PHOTO_PLAYER = 1;

    @Override
    protected PhotoTimelineContentProvider initContentProvider() {
        String titleStr = null;
        // A null link id becomes an empty title string before the provider is built.
        if (mLinkId == null) {
            titleStr = "";
        } else {
            titleStr = mLinkId;
        }
        PhotoTimelineContentProvider contentProvider = new PhotoTimelineContentProvider(mActivity, new TabInfo(7, ""), titleStr, mRowsAdapter);
        contentProvider.setLoadingDialogHandler(mLoadDialogHandler);
        // The first handler records 0 rows, so if the refresh leaves the adapter empty while more
        // pages exist, another page is fetched at once.
        contentProvider.setLoadFinishedHandler(new PhotoTimelineFragment.LoadMorePageIfNeedHandler(0));
        return contentProvider;
    }

    @Override
    protected void onTitleButtonClickedEvent(int buttonAction) {
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated( v,  savedInstanceState);
        setTitle(v.getContext().getString(R.string.tv_sort_by_timeline));
    }

    @Override
    protected void createRows() {
        try {
            // The rows are cleared here, on the main thread, and loading runs off it. The catch
            // blocks below only cover creating and starting the thread; nothing thrown inside
            // run() reaches them.
            mRowsAdapter.clear();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    mContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
                }
            };
            thread.start();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof Card) {
            Card card = (Card) item;

            if (card.getType() == Card.Type.PHOTO) {
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                Intent intent = new Intent();
                intent.setClass(mActivity, PhotoPlayerActivity.class);
                // The session, this provider and the clicked card id are set statically before the
                // activity starts, so the player can read them; they stay set until
                // onActivityResult clears them.
                PhotoPlayerActivity.setPlayContent(session, mContentProvider, card.getId());
                startActivityForResult(intent, REQUEST_CODE_PHOTO_PLAYER);
            }
        }
    }

    @Override
    protected void onItemSelectedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        int rowNum = mRowsAdapter.indexOf(row);
        // Loads more when the selected row is among the last three, for example with 10 rows
        // selecting row 7, 8 or 9 (each greater than 6) triggers it and row 6 does not. The new
        // handler captures the current row count so it can tell whether the load added rows.
        if (rowNum < mRowsAdapter.size() && rowNum > mRowsAdapter.size() - 4 && morePagesExist()) {
            mContentProvider.setLoadFinishedHandler(new LoadMorePageIfNeedHandler(mRowsAdapter.size()));
            mContentProvider.forceLoadMore();
        }
    }

    /** More pages exist while fewer items are loaded than the total that the first page reported. */
    private boolean morePagesExist() {
        return mContentProvider.getDataList().size() < mContentProvider.getTotalItemCount();
    }

    /**
     * Decides, after each load, whether to fetch another page. If the row count is unchanged and
     * more pages exist, it chains another load with a fresh handler. Otherwise it stops chaining
     * and hides the loading layout.
     */
    private class LoadMorePageIfNeedHandler extends Handler {
        /**
         * Row count captured when this handler was made, compared with the adapter size after the
         * load.
         */
        protected int rowNumBeforeLoading = 0;

        public LoadMorePageIfNeedHandler(int rowNumBeforeLoading) {
            super();
            this.rowNumBeforeLoading = rowNumBeforeLoading;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (mContentProvider != null) {
                // Example: created with 5 rows, the load ends with still 5 rows and 120 of 300
                // items loaded, so another page is requested; had the adapter grown to 6, chaining
                // would stop.
                if (rowNumBeforeLoading == mRowsAdapter.size() && morePagesExist()) {
                    mContentProvider.setLoadFinishedHandler(new LoadMorePageIfNeedHandler(mRowsAdapter.size()));
                    mContentProvider.forceLoadMore();
                } else {
                    // Clearing the handler lets mLoadDialogHandler's second case hide the loading
                    // layout on later messages.
                    mContentProvider.setLoadFinishedHandler(null);
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PHOTO_PLAYER) {
            PhotoPlayerActivity.clearPlayContent();
        }
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_photo;
    }

    /**
     * Passed to the provider as its loading-dialog handler. A what of 1 shows the loading layout;
     * a what of 2 hides it only when no load-finished handler is set, so during a chain of page
     * loads only LoadMorePageIfNeedHandler hides it.
     */
    private Handler mLoadDialogHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1: {
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 2: {
                    if (mLoadingLayout != null) {
                        if (mContentProvider != null && mContentProvider.getLoadFinishedHandler() == null) {
                            mLoadingLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
            return true;
        }
    });

}
