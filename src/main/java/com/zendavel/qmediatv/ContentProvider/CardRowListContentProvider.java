/*
 * Holds one Leanback row or grid of cards and fills it from a background loader that subclasses
 * supply through LoadDataImp, createCard and the session hooks. LoadData starts a worker thread
 * that loads into a local list, copies it into a shared cache, and hands off to a main-looper
 * handler. The handler drains the cache through UpdateDataImp into notifyProviderDataUpdated,
 * which rewrites mDataList and the root adapter. It then reports to the optional finished handler.
 * Grid adapters also page on demand: onItemSelected or forceLoadMore issue a load-more once the
 * selection nears the end and more items exist.
 */
package com.zendavel.qmediatv.ContentProvider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.CardRow;
import com.zendavel.qmediatv.model.LinkCard;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.debugtools.DebugLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * ItemType is whatever LoadDataImp produces; createCard turns each item into a Card for display.
 */
public abstract class CardRowListContentProvider<ItemType> {

    /**
     * Load actions double as the message codes sent to updateUIHandler, so their values must stay
     * distinct from each other.
     */
    public final static int CONTENT_REFRESH = 0;
    public final static int CONTENT_LOADMORE = 1;

    /**
     * Update actions are also forwarded as message codes to mLoadFinishedHandler at the end of
     * notifyProviderDataUpdated.
     */
    public final static int ADD_ITEM = 0;
    public final static int UPDATE_FULL_LIST = 1;
    public final static int DROP_LIST = 2;
    /**
     * CANCELED shares the value 1 with UPDATE_FULL_LIST and CONTENT_LOADMORE, so it belongs to a
     * separate set of codes.
     */
    public final static int CANCELED = 1;

    public static final int ADAPTER_TYPE_LIST_ROWS = 1; //row view
    public static final int ADAPTER_TYPE_GRID = 2; //grid view

    protected Context mContext = null;
    protected ArrayObjectAdapter mRootAdapter = null;
    /**
     * Load-more threshold: paging starts when fewer than this many items remain after the selected
     * index.
     */
    protected int unRevealedDataNumber = 10;

    protected QtsHttpCancelController mCancelController = new QtsHttpCancelController();
    protected QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    /**
     * The mCurrentPage, mSortOrderId and mSortTypeId values are only stored here; subclasses read
     * them while loading.
     */
    protected int mCurrentPage = 0;
    protected int mAdapterType = ADAPTER_TYPE_LIST_ROWS;
    protected int mApiIndex = -1;
    protected TabInfo mTabInfo = new TabInfo(-1, "");
    protected int mSortOrderId = 0;
    protected int mSortTypeId = 99;

    protected Handler mLoadingDialogHandler = null;
    protected Handler mLoadFinishedHandler = null;
    protected boolean mIsRefreshing = false;
    protected Object mExtraData = new Object();

    /**
     * A negative sentinel, so `itemCount < mTotalItemCount` is false while the total is unknown;
     * no load-more fires and no link card is added.
     */
    public final static int LIST_TOTAL_COUNT_UNDETERMINED = -9527;

    private ArrayList<ItemType> mDataList = null;
    /**
     * The cache passes a finished load from the worker thread to the main thread; every access is
     * synchronized on the list itself.
     */
    private ArrayList<ItemType> newDataCacheList = null;
    private Thread mProcessThread = null;
    private LoadDataRunnable mRunnable = null;
    private int itemPerPage = 99;
    private int mTotalItemCount = LIST_TOTAL_COUNT_UNDETERMINED;
    /**
     * Starts true, so paging stays blocked until the first handler message resets it to false. It
     * is set again on each load-more so one is in flight at a time.
     */
    private volatile boolean LoadMoreFired = true;

    /**
     * The row's identity: it is stored as the CardListRow id and matched in getRowPosition.
     */
    private int mRowIndex = 0;
    private int mRowTitleRes = 0;
    private int mContentPageLinkIconRes = -1;
    /**
     * Zero means no link card; any other value turns the last card of a partial row into a link to
     * this index and disables grid paging.
     */
    private int mContextPageLinkIndex = 0;
    protected BrowseSupportFragment.MainFragmentAdapter mMainFragmentAdapter = null;

    public CardRowListContentProvider() {
        mDataList = new ArrayList<ItemType>();
        newDataCacheList = new ArrayList<ItemType>();
    }

    public CardRowListContentProvider(Context context, BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter, ArrayObjectAdapter rootAdapter, int index) {
        this(context, new TabInfo(-1, ""), mainFragmentAdapter, rootAdapter, index);
    }

    /**
     * rootAdapter must be non-null whenever mainFragmentAdapter is non-null, because its presenter
     * selector is read.
     */
    public CardRowListContentProvider(Context context, TabInfo tabInfo, BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter, ArrayObjectAdapter rootAdapter, int index) {
        mMainFragmentAdapter = mainFragmentAdapter;
        mContext = context;
        mTabInfo = tabInfo;
        mApiIndex = mTabInfo.getTypeId();
        mRootAdapter = rootAdapter;
        mDataList = new ArrayList<ItemType>();
        newDataCacheList = new ArrayList<ItemType>();
        mRowIndex = index;

        // A root adapter whose presenter is the card selector holds cards directly, so the
        // provider treats it as a grid. A null fragment adapter also means grid, and
        // short-circuits before rootAdapter is touched.
        if (mainFragmentAdapter == null || rootAdapter.getPresenterSelector() instanceof CardPresenterSelector) {
            mAdapterType = ADAPTER_TYPE_GRID;
        } else {
            mAdapterType = ADAPTER_TYPE_LIST_ROWS;
        }
    }

    public ArrayObjectAdapter getRootAdapter() {
        return mRootAdapter;
    }

    /**
     * Passing mDataList itself makes the UPDATE_FULL_LIST branch skip the copy and only rebuild
     * the UI.
     */
    public void refreshAttachedUIWithCurrentList(){
        notifyProviderDataUpdated(UPDATE_FULL_LIST, mDataList);
    }

    public int getTotalItemCount () {
        return mTotalItemCount;
    }

    /**
     * The total drives both needLoadMore and the link-card decision in createCardListRow.
     */
    protected void setTotalItemCount (int totalItemCount) {
        mTotalItemCount = totalItemCount ;
    }

    public int getItemPrePage () {
        return itemPerPage;
    }

    public void setItemPrePage(int itemPerPage) {
        this.itemPerPage = itemPerPage;
    }

    public ArrayList<ItemType> getDataList() {
        return mDataList;
    }

    /**
     * Fills newList with the items of one page and returns whether the load succeeded. It runs on
     * the worker thread, so it must not touch views.
     */
    protected abstract boolean LoadDataImp(int action, TabInfo tabInfo, ArrayList<ItemType> newList);

    /**
     * Each call replaces any running load: the old runnable's flag makes it skip the cache and UI
     * messages. The Thread interrupt only affects code that checks it.
     */
    public void LoadData(@LoadAction int action) {
        if( mProcessThread != null && mRunnable != null) {
            mProcessThread.interrupt();
            mRunnable.cancel();
        }

        mRunnable = new LoadDataRunnable(action);
        mProcessThread = new Thread(mRunnable);
        mProcessThread.start();
        // mIsRefreshing stays true until notifyProviderDataUpdated handles UPDATE_FULL_LIST; a
        // DROP_LIST does not clear it.
        if (action == CONTENT_REFRESH) {
            mIsRefreshing = true;
        }
    }

    public void LoadData(@LoadAction int action, int sortOrderId, int sortTypeId){
        mSortOrderId = sortOrderId;
        mSortTypeId = sortTypeId;
        LoadData(action);
    }

    public void show() {
        notifyProviderDataUpdated(UPDATE_FULL_LIST, mDataList);
    }

    /**
     * When this returns false, LoadDataImp is skipped and the load ends with an empty list and a
     * false result.
     */
    public abstract boolean hasMediaSourcePath();

    public abstract void updateSession();

    public abstract boolean isSessionEmpty();

    /**
     * Shows a ready-made list as a refresh. The given list's items are copied into the cache,
     * which the handler clears after they reach mDataList. If the list is null, whatever is in
     * the cache is shown, and an empty cache drops the row or grid.
     */
    public void updateDataList(ArrayList dataList) {
        new Thread(){
            @Override
            public void run() {
                super.run();

                // Runs on the new thread before the cache is touched, matching the order used by
                // LoadDataRunnable.
                updateSession();

                if (dataList != null) {
                    synchronized(newDataCacheList) {
                        newDataCacheList.clear();
                        newDataCacheList.addAll(dataList);
                    }
                    // The total becomes the list size, so needLoadMore will not page past a list
                    // handed in this way.
                    setTotalItemCount(dataList.size());
                }

                // CONTENT_REFRESH makes UpdateDataImp treat the cache as the full list, or drop
                // the row if the cache is empty.
                updateUIHandler.sendEmptyMessage(CONTENT_REFRESH);

                if (mLoadingDialogHandler != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = isCanceled() ? 1 : 0;
                    mLoadingDialogHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Only the two controllers are flagged; a running LoadDataRunnable keeps going unless LoadData
     * replaces it.
     */
    public void cancel() {
        mCommandResultController.cancel();
        mCancelController.setCancel();

    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    /**
     * True if either controller was cancelled; the worker reports it as arg1 of the what=2
     * message.
     */
    public boolean isCanceled(){
        return mCommandResultController.isCancelled()||mCancelController.isCancelled();
    }

    public int getApiIndex(){
        return mApiIndex;
    }

    public void setRowTitleRes(int rowTitleRes) {
        mRowTitleRes = rowTitleRes;
    }

    /**
     * Null when no title resource is set; otherwise mContext must be non-null.
     */
    public String getRowTitle() {
        if (mRowTitleRes != 0) {
            return mContext.getString(mRowTitleRes);
        } else {
            return null;
        }
    }

    public int getSortOrderId() {
        return mSortOrderId;
    }

    public int getSortTypeId() {
        return mSortTypeId;
    }

    public void setLoadingDialogHandler(Handler handler) {
        mLoadingDialogHandler = handler;
    }

    public void setLoadFinishedHandler(Handler handler) {
        mLoadFinishedHandler = handler;
    }

    public Handler getLoadFinishedHandler() {
        return mLoadFinishedHandler;
    }

    public void setSortOption(int sortTypeId, int sortOrderId) {
        mSortTypeId = sortTypeId;
        mSortOrderId = sortOrderId;
    }

    public void setExtraData(Object extraData) {
        mExtraData = extraData;
    }

    public Object getExtraData() {
        return mExtraData;
    }

    /**
     * Paging from selection applies to grids only; list rows rely on the link card or
     * forceLoadMore.
     */
    public void onItemSelected(int selectedIndex){

        if (mAdapterType == ADAPTER_TYPE_GRID) {
            int itemCount = 0;
            if (mRootAdapter != null) {
                itemCount = mRootAdapter.size();
            } else {
                itemCount = mDataList.size();
            }

            // Example: with 40 cards shown, index 32 and a total of 100, 40 - 32 = 8 is below 10
            // and 40 < 100, so a load-more starts.
            if (!LoadMoreFired) {
                if (needLoadMore(selectedIndex, itemCount, mTotalItemCount)) {
                    // A grid with a link index set never pages from selection.
                    if (mContextPageLinkIndex == 0) {
                        LoadData(CardRowListContentProvider.CONTENT_LOADMORE);
                        LoadMoreFired = true;
                    }
                }
            }
        }
    }

    /**
     * Bypasses the position and total checks but still respects the in-flight guard.
     */
    public void forceLoadMore(){
        if (!LoadMoreFired) {
            LoadData(CardRowListContentProvider.CONTENT_LOADMORE);
            LoadMoreFired = true;
        }
    }

    public void setContentPageLinkCard(int index, int iconRes) {
        mContextPageLinkIndex = index;
        mContentPageLinkIconRes = iconRes;
    }

    public void removeContentPageLinkCard() {
        mContextPageLinkIndex = 0;
        mContentPageLinkIconRes = -1;
    }

    /**
     * One load request; each LoadData call creates a new instance, so a cancelled runnable never
     * affects its successor.
     */
    class LoadDataRunnable implements Runnable {
        int action;
        /**
         * Volatile because LoadData sets it from the caller's thread while run() reads it on the
         * worker.
         */
        volatile boolean canceled = false;

        LoadDataRunnable(int action){
            this.action = action;
        }

        public void cancel(){
            canceled = true;
        }

        @Override
        public void run() {
            try {
                // what=1 is sent only for refreshes; what=2 always follows from the finally block.
                if (mLoadingDialogHandler != null && action == CONTENT_REFRESH) {
                    mLoadingDialogHandler.sendEmptyMessage(1);
                }

                boolean result = false;
                // The loader fills a list of its own, then copies it into the shared cache under
                // this lock, and the main-thread handler drains and clears it under the same lock.
                // A cancelled load leaves the cache alone.
                final ArrayList<ItemType> loaded = new ArrayList<ItemType>();
                // The session is refreshed before hasMediaSourcePath is checked, so that check
                // sees the current session.
                updateSession();
                if(hasMediaSourcePath()){
                    result = LoadDataImp(action, mTabInfo, loaded);
                }
                synchronized(newDataCacheList){
                    if (!canceled) {
                        newDataCacheList.clear();
                        newDataCacheList.addAll(loaded);
                    }
                }

                // The posted runnable and the message are queued on the same main looper in this
                // order, so mDataList already holds the new items when handleMessage runs. A
                // refresh replaces the list; a load-more appends, and ADD_ITEM then draws only the
                // new tail.
                if (!canceled && result) {
                    updateUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (action == CONTENT_REFRESH) {
                                mDataList.clear();
                            }
                            mDataList.addAll(loaded);
                        }
                    });
                    updateUIHandler.sendEmptyMessage(action);
                } else if (!canceled && mAdapterType == ADAPTER_TYPE_LIST_ROWS) {
                    updateUIHandler.sendEmptyMessage(action);
                } else if (mAdapterType == ADAPTER_TYPE_GRID) {
                    if (action == CONTENT_REFRESH) {
                        if(loaded.isEmpty()){
                            if(mLoadFinishedHandler != null)
                                mLoadFinishedHandler.sendEmptyMessage(DROP_LIST);
                        }
                    }
                }

            } catch (Exception e) {
                // Exceptions from the loader or hooks are logged and swallowed, so the caller gets
                // no error beyond the what=2 message.
                DebugLog.log("CardRowListContentProvider - LoadData Exception:" + e.toString());
            } finally {
                // Sent even after an exception or cancellation so the loading UI can close. arg1
                // is 1 when either controller was cancelled.
                if (mLoadingDialogHandler != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = isCanceled() ? 1 : 0;
                    mLoadingDialogHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Maps a load action to an update action. The returned value is always false and is ignored by
     * the handler.
     */
    protected boolean UpdateDataImp(int action, ArrayList<ItemType> newDataList) {
        if (action == CONTENT_REFRESH) {
            // An empty refresh removes the row or clears the grid rather than showing an empty
            // placeholder.
            if(newDataList == null || newDataList.isEmpty()){
                notifyProviderDataUpdated(DROP_LIST, null);
            }else{
                notifyProviderDataUpdated(UPDATE_FULL_LIST, newDataList);
            }
        } else if (action == CONTENT_LOADMORE) {
            // The list passed is ignored by ADD_ITEM, which appends from mDataList instead.
            notifyProviderDataUpdated(ADD_ITEM, newDataList);
        }

        return false;
    }

    /**
     * Bound to the main looper so adapter changes happen on the UI thread whatever thread sends
     * the message.
     */
    Handler updateUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized(newDataCacheList) {
                UpdateDataImp(msg.what, newDataCacheList);
                newDataCacheList.clear();
                // Re-arms paging after any completed update, including a failed load-more, so a
                // later selection can retry.
                LoadMoreFired = false;
            }
        }
    };

    /**
     * Applies one update action to mDataList and the root adapter, then forwards the action to the
     * finished handler. It must run on the main thread.
     */
    public void notifyProviderDataUpdated(int action, ArrayList<ItemType> fullList){
        // Only UPDATE_FULL_LIST is guarded here; both constructors create mDataList.
        if (mDataList == null && action == UPDATE_FULL_LIST) {
            mIsRefreshing = false;
            return;
        }

        switch (action) {
            case ADD_ITEM:
                // Appending relies on mDataList starting with the items already shown, since only
                // entries past the current card count are added.
                if (mAdapterType == ADAPTER_TYPE_LIST_ROWS) {
                    int rowIndex = getRowPosition();
                    if (rowIndex != -1) {
                        CardListRow oldCardListRow = (CardListRow)mRootAdapter.get(rowIndex);
                        updateCardListRow(oldCardListRow, mDataList);
                        if (mMainFragmentAdapter != null) {
                            mMainFragmentAdapter.getFragmentHost().notifyDataReady(mMainFragmentAdapter);
                        }
                    }
                } else if (mAdapterType == ADAPTER_TYPE_GRID) {
                    updateCardGrid(mDataList);
                }
                break;
            case UPDATE_FULL_LIST:
                // Clearing mDataList when fullList is the same object would empty both, so the
                // copy is skipped in that case.
                if (mDataList != fullList) {
                    mDataList.clear();
                    mDataList.addAll(fullList);
                }

                if (mAdapterType == ADAPTER_TYPE_LIST_ROWS) {
                    int rowPosition = getRowPosition();
                    if (rowPosition == -1) {
                        //Do nothing for invisible row update
                    } else {
                        // The row is rebuilt rather than patched, which also recomputes the
                        // placeholder and link card.
                        mRootAdapter.replace(rowPosition, createCardListRow(mContext, mDataList));
                        if (mMainFragmentAdapter != null) {
                            mMainFragmentAdapter.getFragmentHost().notifyDataReady(mMainFragmentAdapter);
                        }
                    }
                } else if (mAdapterType == ADAPTER_TYPE_GRID) {
                    // A grid root adapter holds the cards themselves, so a full update replaces
                    // all of its items.
                    mRootAdapter.clear();
                    mRootAdapter.addAll(0, createCardGrid(mDataList));
                }
                break;
            // mDataList is cleared even when the row is not currently in the root adapter.
            case DROP_LIST:
                mDataList.clear();

                if (mAdapterType == ADAPTER_TYPE_LIST_ROWS) {
                    int rowPosition = getRowPosition();
                    if (rowPosition != -1) {
                        mRootAdapter.removeItems(rowPosition, 1);
                    }
                } else if (mAdapterType == ADAPTER_TYPE_GRID) {
                    mRootAdapter.clear();
                }
                break;
            default:
                break;
        }

        // Clears the flag set by LoadData(CONTENT_REFRESH) once a full list has been shown.
        if (action == UPDATE_FULL_LIST) {
            mIsRefreshing = false;
        }

        // The finished handler receives the update action as its message code, not the load
        // action.
        if (mLoadFinishedHandler != null) {
            mLoadFinishedHandler.sendEmptyMessage(action);
        }
    }

    /**
     * Linear search by row id, so the position stays correct when other rows are added or removed.
     * Every root-adapter item must be a ListRow or the cast fails.
     */
    protected int getRowPosition() {
        for(int i = 0; i < mRootAdapter.size(); i++) {
            ListRow row = (ListRow) mRootAdapter.get(i);
            if(row.getId() == mRowIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Source-only IntDef annotations used for lint checks on the int parameters; they add nothing
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CONTENT_REFRESH, CONTENT_LOADMORE})
    public @interface LoadAction{}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ADD_ITEM,UPDATE_FULL_LIST,DROP_LIST})
    public @interface UpdateAction{}

    /**
     * Both conditions are required: the selection is near the end, and fewer items are shown than
     * the known total.
     */
    protected boolean needLoadMore(int index, int itemCount, int totalItemCount){
        Log.i("Hktext loadmore", index + " " +itemCount + " " + totalItemCount);
        if((itemCount - index < unRevealedDataNumber) && itemCount < totalItemCount){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Builds a fresh adapter of cards for mDataList, with header and id taken from this provider.
     */
    protected CardListRow createCardListRow(Context context, ArrayList<ItemType> itemList) {
        ArrayObjectAdapter rowItemAdapter;
        CardPresenterSelector cardPresenterSelector = QmediaShareResource.getCardPresenterSelector(context);
        rowItemAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        List<Card> cardList = new ArrayList<>();
        CardRow cardRow = new CardRow();
        if (!itemList.isEmpty()) {
            for (int i = 0; i < itemList.size(); i++) {
                ItemType item = itemList.get(i);
                Card card = createCard(item, i);
                rowItemAdapter.add(card);
                cardList.add(card);
            }
        } else {
            // Placeholder card with id -1 and the "no files or folders" text, so an empty row
            // still shows something.
            Card card = new Card(Card.Type.TEXT);
            card.setId(-1);
            card.setTitle("");
            card.setExtraText(context.getString(R.string.no_files_or_folders));
            rowItemAdapter.add(card);
            cardList.add(card);
        }

        // Example: 20 items with a total of 50 and a link index set means the card at position 19
        // becomes a "more" link card. A row already holding the full total keeps its last card.
        if (mContextPageLinkIndex != 0) {
            if (mTotalItemCount > itemList.size() ) {
                Card lastCard = cardList.get(cardList.size() - 1);
                Card moreCard = createLinkCard(lastCard);
                // The link card takes the last card's slot, so the row length stays equal to the
                // item count.
                rowItemAdapter.replace(itemList.size() - 1, moreCard);
                cardList.remove(itemList.size() - 1);
                cardList.add(moreCard);
            }
        }

        cardRow.setTitle(getRowTitle());
        cardRow.setCards(cardList);

        HeaderItem rowHeaderItem = new HeaderItem(cardRow.getTitle());
        CardListRow cardListRow = new CardListRow(mRowIndex, rowHeaderItem, rowItemAdapter, cardRow);
        return cardListRow;
    }

    protected List<Card> createCardGrid(ArrayList<ItemType> itemList) {
        List<Card> cardList = new ArrayList<>();

        for (int i = 0; i < itemList.size(); i++) {
            ItemType item = itemList.get(i);
            Card card = createCard(item, i);
            cardList.add(card);
        }

        return cardList;
    }

    protected abstract Card createCard(ItemType item, int index);

    /**
     * The link card reuses the id, image URL and media of the card it replaces, so it still looks
     * like that item.
     */
    protected Card createLinkCard(Card oldCard) {
        Card.Type linkCardType = getLinkCardType();
        LinkCard linkCard = new LinkCard(linkCardType, mContextPageLinkIndex);
        linkCard.setId(oldCard.getId());
        // The background is taken from the link card's own local image before
        // mContentPageLinkIconRes may override that image below.
        linkCard.setBackgroundImageResourceId(linkCard.getLocalImageResourceId());

        if (oldCard.getImageUrl() != null) {
            linkCard.setBackgroundImageUrl(oldCard.getImageUrl());
        }

        if (mContentPageLinkIconRes != -1) {
            linkCard.setLocalImageResourceId(mContentPageLinkIconRes);
        }

        if (oldCard instanceof MediaCard) {
            linkCard.setMedia(((MediaCard)oldCard).getMedia());
        }

        // Title is the localized "more" string, replacing the item's own title.
        linkCard.setTitle(mContext.getString(R.string.more));
        return linkCard;
    }

    /**
     * Subclasses override this to give link cards a different presentation type.
     */
    protected Card.Type getLinkCardType() {
        return Card.Type.DEFAULT;
    }

    /**
     * Adds cards only for items past the row's current card count. Existing cards, including a
     * link card, are kept as they are.
     */
    protected void updateCardListRow(CardListRow cardListRow, ArrayList<ItemType> itemList) {
        if (cardListRow != null) {
            ArrayObjectAdapter rowItemAdapter = (ArrayObjectAdapter)cardListRow.getAdapter();
            List<Card> cardList = cardListRow.getCardRow().getCards();
            // Example: a row with 20 cards and a list of 35 gets cards for indices 20 through 34.
            for(int i = cardList.size(); i < itemList.size(); i++) {
                ItemType item = itemList.get(i);
                Card card = createCard(item, i);
                rowItemAdapter.add(card);
                cardList.add(card);
            }
        }
    }

    /**
     * Uses the root adapter's size as the count of cards already shown, so the grid must hold only
     * this provider's cards.
     */
    protected void updateCardGrid(ArrayList<ItemType> itemList) {
        for (int i = mRootAdapter.size(); i < itemList.size(); i++) {
            ItemType item = itemList.get(i);
            Card card = createCard(item, i);
            mRootAdapter.add(card);
        }
    }

}
