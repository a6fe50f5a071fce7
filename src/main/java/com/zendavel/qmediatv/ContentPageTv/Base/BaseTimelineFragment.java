/*
 * Provides an abstract leanback browse screen with a header column, whose card rows, item
 * reactions, background and content provider come from subclasses. onCreate keeps the activity and
 * creates the title-button map. onCreateView adds a loading layout to the browse frame.
 * onActivityCreated installs the rows adapter, gets the provider and listeners, then posts row
 * creation. Title-button clicks are looked up in the map and become a search toast, a refresh or a
 * subclass callback. Item selection records the card's index within its row, which onBackPressed
 * uses to jump back to the first card.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.ListRowPresenterSelectItemViewHolderTask;
import com.zendavel.qmediatv.ContentPageTv.componet.ShadowRowPresenterSelector;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoTimelineContentProvider;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.LoadingLinearLayout;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTimelineFragment extends BrowseFragment implements View.OnClickListener {

    /**
     * Index values stored in mTitleButtonIdMap; onClick handles these two itself and hands any
     * other index to onTitleButtonClickedEvent.
     */
    public final int TITLE_BUTTON_SEARCH_INDEX  = 0;
    public final int TITLE_BUTTON_REFRESH_INDEX = 1;

    protected ArrayObjectAdapter mRowsAdapter = null;
    protected Activity           mActivity    = null;
    /**
     * Replaced only by the two-argument setData.
     */
    protected int                mApiIndex    = 7;
    protected String             mTitle       = null;
    protected String             mLinkId      = null;

    /**
     * Maps a title button's view id to its index; subclasses must add an entry for each button
     * they create, or onClick only logs the click.
     */
    protected Map<Integer, Integer> mTitleButtonIdMap  = null;
    protected View                  mRootView          = null;
    protected PhotoTimelineContentProvider mContentProvider = null;

    /**
     * Index of the selected card within its CardListRow, or -1 when the item is not in the row's
     * card list; stays unchanged while non-card rows are selected.
     */
    protected int                          mCrtSelPosInRow  = 0;

    protected LoadingLinearLayout mLoadingLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

        mTitleButtonIdMap   = new HashMap<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before loadData's posted createRows runs, since subclasses fill
        // it there.
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        setAdapter(mRowsAdapter);

        // Assigned before setupUi and loadData so the refresh button and createRows can already
        // see the provider.
        mContentProvider = initContentProvider();

        setupUi();

        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        mLoadingLayout = new LoadingLinearLayout(getActivity());
        // The loading layout is attached only if the browse layout has this frame; otherwise it is
        // created but never shown.
        FrameLayout dummy = view.findViewById(R.id.browse_dummy);
        if(dummy !=null){
            dummy.addView(mLoadingLayout);
        }
        // Turns off the built-in progress bar, leaving mLoadingLayout as the loading indicator.
        getProgressBarManager().disableProgressBar();
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        QmediaShareResource.setBackgroundImage(mActivity, view, getBackgroundResource());
        super.onViewCreated(view, savedInstanceState);

        mRootView = view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        QCL_QNAPCommonResource.recycleBackground(mRootView);
        // With the provider cleared, a later refresh click falls back to createRows.
        mContentProvider = null;
    }

    @Override
    public void onClick(View v) {
        DebugLog.log("onClick > v.getId() + " + v.getId());
        if(mTitleButtonIdMap.containsKey(v.getId())){
            // Example: a view id mapped to 1 takes the refresh branch and calls
            // LoadData(CONTENT_REFRESH) on the provider, or rebuilds rows through createRows if
            // there is none.
            int titleButtonIndex = mTitleButtonIdMap.get(v.getId());

            switch(titleButtonIndex) {
                case TITLE_BUTTON_SEARCH_INDEX :
                    QCL_HelperUtil.toastMessage(mActivity, "Search To be implement", Toast.LENGTH_SHORT);

                    break;

                case TITLE_BUTTON_REFRESH_INDEX:
                    if(mContentProvider != null) {
                        mContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
                    } else {
                        createRows();
                    }
                    break;
                default:
                    onTitleButtonClickedEvent(titleButtonIndex);
                    break;
            }
        }else{
            DebugLog.log("BaseGridFragment - mTitleButtonIdMap doesn't have that TitleButtonViewId." +
                                 " It should create a ViewId and then put into mTitleButtonIdMap with defined INDEX");
        }
    }

    public void setData(int apiIndex, String title){
        mApiIndex = apiIndex;
        mTitle = title;
    }

    public void setData(String title){
        mTitle = title;
    }

    public void setLinkId(String linkId){
        mLinkId = linkId;
    }

    /**
     * Returns true only when the selected card is past the first one in its row; it then keeps the
     * current row and selects card 0, so the caller should not leave the screen. At index 0 or -1
     * it returns false.
     */
    public boolean onBackPressed(){
        boolean isHandled = false;

        if(mCrtSelPosInRow > 0){
            int pos = getSelectedPosition();

            setSelectedPosition(pos, true, new ListRowPresenterSelectItemViewHolderTask(0));
            isHandled = true;
        }

        return isHandled;
    }

    /**
     * Headers start expanded, and Back from the rows returns to the headers.
     */
    private void setupUi() {
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        setOnItemViewClickedListener(mOnItemViewClickedListener);
        setOnItemViewSelectedListener(mOnItemViewSelectedListener);

        // Paired with startEntranceTransition in loadData, which runs only after the rows have
        // been created.
        prepareEntranceTransition();
    }

    private void loadData() {
        try {
            // Handler() uses the current thread's looper, so createRows runs on a later pass of
            // the UI message loop rather than inside onActivityCreated.
            Handler handler = new Handler();
            handler.post( new Runnable() {
                @Override
                public void run() {
                    createRows();
                    startEntranceTransition();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private OnItemViewClickedListener mOnItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            // Passes every click on to the subclass unchanged.
            onItemClickedEvent(itemViewHolder, item, rowViewHolder, row);
        }
    };

    private OnItemViewSelectedListener mOnItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(final Presenter.ViewHolder itemViewHolder, final Object item,
                                   final RowPresenter.ViewHolder rowViewHolder, final Row row) {

            if (row instanceof CardListRow) {

                List<Card> cardList = ((CardListRow)row).getCardRow().getCards();

                if(cardList != null){
                    // indexOf gives -1 when the item is null or not in this row's list.
                    mCrtSelPosInRow = cardList.indexOf(item);
                }
            }

            // Make the item view clickable by forwarding clicks to the row's click listener
            if (itemViewHolder != null && itemViewHolder.view != null) {
                // The listener is added only if the view has none yet, so repeated selections do
                // not replace it; the click goes to the row's item-click listener and from there
                // to onItemClickedEvent.
                if (!itemViewHolder.view.hasOnClickListeners()) {
                    itemViewHolder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rowViewHolder.getOnItemViewClickedListener() != null) {
                                rowViewHolder.getOnItemViewClickedListener()
                                        .onItemClicked(itemViewHolder, item, rowViewHolder, row);
                            }
                        }
                    });
                }
            }

            onItemSelectedEvent(itemViewHolder, item, rowViewHolder, row);
        }
    };

    /**
     * Called once from the posted runnable after onActivityCreated, and again by the refresh
     * button when there is no content provider.
     */
    protected abstract void createRows();

    protected abstract void onItemClickedEvent(Presenter.ViewHolder itemViewHolder,
                                               Object item,
                                               RowPresenter.ViewHolder rowViewHolder,
                                               Row row);

    protected abstract void onItemSelectedEvent(final Presenter.ViewHolder itemViewHolder,
                                                final Object item,
                                                final RowPresenter.ViewHolder rowViewHolder,
                                                final Row row);

    protected abstract void onTitleButtonClickedEvent(int titleButtonIndex);

    protected abstract int getBackgroundResource();

    /**
     * Called in onActivityCreated; null is allowed and makes the refresh button rebuild rows
     * through createRows.
     */
    protected abstract PhotoTimelineContentProvider initContentProvider();

}
