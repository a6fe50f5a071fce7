/*
 * Lays out timeline photos as one card row per date. On refresh, LoadData first fetches per-date
 * item counts into mPhotoTimelineListData and then runs the inherited paged load of timeline
 * items. After pages 0 and 1, notifyProviderDataUpdated calls addTimelineCardRowToUI, which walks
 * years and dates in order, skips dates already shown, and builds a row from the next itemCount
 * loaded entries. A row is added only when the loaded data covers its whole date.
 */
package com.zendavel.qmediatv.ContentProvider;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;

import com.zendavel.qdk.qtshttp.photostation.PhotoTimeLineEntry;
import com.zendavel.qdk.qtshttp.photostation.PhotoTimelineListData;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.CardRow;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;

import java.util.ArrayList;
import java.util.List;

public class PhotoTimelineContentProvider extends PhotoListContentProvider {
    private PhotoTimelineListData mPhotoTimelineListData = new PhotoTimelineListData();
    /**
     * Index of the first loaded entry not yet placed in a row, which is also the sum of the item
     * counts of dates already added.
     */
    private int mDataPhotoListstartPos = 0;

    public PhotoTimelineContentProvider(Context context, TabInfo tabInfo, ArrayObjectAdapter rootAdapter) {
        super(context, tabInfo, rootAdapter);
    }

    public PhotoTimelineContentProvider(Context context, TabInfo tabInfo, String folderPath, ArrayObjectAdapter rootAdapter) {
        super(context, tabInfo, folderPath, rootAdapter);
    }

    @Override
    public void LoadData(int page) {
        if (page == CONTENT_REFRESH) { // first loading
            mDataPhotoListstartPos = 0;
            // The count list is fetched on this thread before super.LoadData, and only on refresh;
            // load-more reuses the counts already fetched.
            mPhotoStationAPI.getTimelineCountListXML(mPhotoTimelineListData, 0, albumIdPath, "", "0", mCancelController);
        }
        super.LoadData(page);
    }

    @Override
    public void notifyProviderDataUpdated(int page, ArrayList newData) {
        // With no data on page 1, only the refreshing flag is cleared and no handler message is
        // sent.
        if (getDataList() == null) {
            if (page == 1) {
                mIsRefreshing = false;
                return;
            }
        }

        // Rows are built only for page values 0 and 1.
        if (page == 0 || page == 1) {
            addTimelineCardRowToUI();
        }

        if (page == 1) {
            mIsRefreshing = false;
        }

        if (mLoadFinishedHandler != null) {
            // The handler receives the page value as the message's what field.
            mLoadFinishedHandler.sendEmptyMessage(page);
        }
    }

    private void addTimelineCardRowToUI() {
        if (mPhotoTimelineListData == null || mPhotoTimelineListData.getTimelineList() == null || mPhotoTimelineListData.getTimelineList().size() == 0)
            return;
        ArrayList data = getDataList();
        if (data == null || data.size() == 0)
            return;
        List<PhotoTimeLineEntry> photoTimelineList = mPhotoTimelineListData.getTimelineList();
        CardPresenterSelector cardPresenterSelector = QmediaShareResource.getCardPresenterSelector(mContext);
        int dataIndex = 0;

        for (PhotoTimeLineEntry year : photoTimelineList) {
            ArrayList<PhotoTimeLineEntry.Date> dates = year.getTimelineDateList();
            if (dates == null || dates.size() <= 0)
                continue;

            for (PhotoTimeLineEntry.Date date : dates) {
                int itemCount = date.getDateItemCount();
                if (itemCount <= 0)
                    continue;
                // skip dates whose rows were already added
                if (dataIndex < mDataPhotoListstartPos) {
                    // dataIndex tracks the position of each date's first entry, so dates before
                    // mDataPhotoListstartPos are skipped whole.
                    dataIndex += itemCount;
                    continue;
                }

                //Data queue is less than added photo item count to timeline
                if (data.size() < (mDataPhotoListstartPos + itemCount))
                    return;

                CardRow cardRow = new CardRow();
                cardRow.setTitle(date.getDisplayDate());

                ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(cardPresenterSelector);
                List<Card> cardList = new ArrayList<>();

                for (int index = 0; index < itemCount; index++) {
                    // Card ids are absolute positions in the data list, not positions within the
                    // row.
                    Card card = createCard((QCL_MediaEntry) data.get(mDataPhotoListstartPos + index), (mDataPhotoListstartPos + index));
                    cardList.add(card);
                    rowAdapter.add(card);
                }
                // Advancing the start lets the next call skip this date and begin at the following
                // one.
                mDataPhotoListstartPos += itemCount;
                cardRow.setCards(cardList);
                mRootAdapter.add(new CardListRow(new HeaderItem(cardRow.getTitle()), rowAdapter, cardRow));
                dataIndex += itemCount;
            }
        }
    }
}
