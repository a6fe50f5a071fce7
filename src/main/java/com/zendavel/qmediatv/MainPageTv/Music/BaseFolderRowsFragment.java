/*
 * Base for a folder browsing page with three rows: a shared-folders row that starts with one
 * loading card, and fixed Private Collection and QSync rows that each hold one folder card. The
 * constructor installs the rows adapter. onCreate then builds the rows and calls the subclass's
 * loadDataAndUpdateUI, which receives the filled adapter through mRowsAdapter. Subclasses choose
 * the card type, folder icon and shared-row title. The row id constants let their click handlers
 * tell the rows apart.
 */
package com.zendavel.qmediatv.MainPageTv.Music;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseRowsFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.ListRowPresenterSelectItemViewHolderTask;
import com.zendavel.qmediatv.ContentPageTv.componet.ShadowRowPresenterSelector;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.card.presenter.LoadingCardPresenter;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.CardRow;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFolderRowsFragment extends BaseRowsFragment {
    /**
     * Created in the constructor, so it exists before onCreate, initUI or any subclass method
     * touches it.
     */
    protected final ArrayObjectAdapter mRowsAdapter;

    /**
     * These values serve as row ids, and initUI adds the rows in this same order. At start, each
     * row's id therefore equals its position in mRowsAdapter.
     */
    public static final int SHARED_FOLDERS_INDEX = 0;
    public static final int PRIVATE_COLLECTION_INDEX = 1;
    public static final int QSYNC_INDEX = 2;

    private Card mCurrentSelectedCard = null;

    public BaseFolderRowsFragment() {
        ShadowRowPresenterSelector presenterSelector = new ShadowRowPresenterSelector();
        mRowsAdapter = new ArrayObjectAdapter(presenterSelector);
        setAdapter(mRowsAdapter);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        // initUI must run first so the placeholder rows already exist when loading starts.
        loadDataAndUpdateUI();
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled here only when a card of a video, photo or music type with a nonzero id
        // is selected. The current row is then re-selected with a task given position 0, and true
        // is returned so the press is consumed. With no card, id 0 or any other type, the base
        // handler decides.
        if (mCurrentSelectedCard != null && mCurrentSelectedCard.getId() != 0) {
            switch (mCurrentSelectedCard.getType()) {
                case VIDEO:
                case PHOTO:
                case MUSIC:
                case MUSIC_ONE_LINE:
                    setSelectedPosition(getSelectedPosition(), true, new ListRowPresenterSelectItemViewHolderTask(0));
                    return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.tv_menu_folder);
    }

    private void initUI() {
        // Shared Folders
        ArrayObjectAdapter cardRowAdapter = new ArrayObjectAdapter(new LoadingCardPresenter(mActivity));
        // A single LOADING card stands in for the shared folders while loadDataAndUpdateUI fetches
        // them.
        cardRowAdapter.add(new Card(Card.Type.LOADING));
        HeaderItem headerItem = new HeaderItem(mActivity.getString(getSharedFolderTitleRes()));
        ListRow mSharedFoldersRow = new ListRow(SHARED_FOLDERS_INDEX, headerItem, cardRowAdapter);
        mRowsAdapter.add(mSharedFoldersRow);

        // Private Collection
        mRowsAdapter.add(createFolderRow(PRIVATE_COLLECTION_INDEX, mActivity.getString(R.string.private_collection)));

        // QSync
        mRowsAdapter.add(createFolderRow(QSYNC_INDEX, mActivity.getString(R.string.qsync)));
    }

    protected CardListRow createFolderRow(int id, String folderTitle) {
        CardPresenterSelector cardPresenterSelector = QmediaShareResource.getCardPresenterSelector(mActivity);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenterSelector);
        List<Card> cardList = new ArrayList<>();
        CardRow cardRow = new CardRow();
        // The same Card instance goes into the adapter that renders the row and into the CardRow
        // model, so both refer to one folder entry.
        Card card = new Card(getCardType());
        card.setTitle(folderTitle);
        card.setLocalImageResourceId(getFolderIconRes());
        adapter.add(card);
        cardList.add(card);
        cardRow.setTitle(folderTitle);
        cardRow.setCards(cardList);

        HeaderItem headerItem = new HeaderItem(folderTitle);
        CardListRow cardListRow = new CardListRow(id, headerItem, adapter, cardRow);

        return cardListRow;
    }

    protected abstract Card.Type getCardType();

    protected abstract void loadDataAndUpdateUI();

    @DrawableRes
    protected abstract int getFolderIconRes();

    @StringRes
    protected abstract int getSharedFolderTitleRes();
}
