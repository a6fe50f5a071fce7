/*
 * Carries a CardRow alongside a leanback ListRow, so code that receives the row, such as
 * ShadowRowPresenterSelector, can read per-row settings from it. Each constructor passes its id,
 * header and adapter to ListRow and then stores the CardRow.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.zendavel.qmediatv.model.CardRow;

public class CardListRow extends ListRow {

    /**
     * Set by every constructor and replaceable later through setCardRow.
     */
    private CardRow mCardRow;

    public CardListRow(ObjectAdapter adapter, CardRow cardRow) {
        super(adapter);
        setCardRow(cardRow);
    }

    public CardListRow(HeaderItem header, ObjectAdapter adapter, CardRow cardRow) {
        super(header, adapter);
        setCardRow(cardRow);
    }

    public CardListRow(int id, HeaderItem header, ObjectAdapter adapter, CardRow cardRow) {
        super(id,header, adapter);
        setCardRow(cardRow);
    }

    public CardRow getCardRow() {
        return mCardRow;
    }

    public void setCardRow(CardRow cardRow) {
        this.mCardRow = cardRow;
    }
}
