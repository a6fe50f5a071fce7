/*
 * Picks one of two CustomListRowPresenter instances per row: a CardListRow whose CardRow reports
 * useShadow gets the shadowed single-row presenter, and every other item gets the one with shadows
 * and the select effect off. getPresenters lists both, so callers can learn every presenter it may
 * return.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

public class ShadowRowPresenterSelector extends PresenterSelector {

    protected ListRowPresenter mShadowEnabledRowPresenter = new CustomListRowPresenter();
    protected ListRowPresenter mShadowDisabledRowPresenter = new CustomListRowPresenter();

    public ShadowRowPresenterSelector() {
        // The shadow-disabled presenter also turns off the highlighting effect
        // with setSelectEffectEnabled(false).
        mShadowEnabledRowPresenter.setNumRows(1);
        // Only the shadowed presenter is limited to one row; this one keeps the ListRowPresenter
        // row count.
        mShadowDisabledRowPresenter.setShadowEnabled(false);
        mShadowDisabledRowPresenter.setSelectEffectEnabled(false);
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Items that are not a CardListRow, such as plain ListRows, get the unshadowed presenter.
        if (!(item instanceof CardListRow)) {
            return mShadowDisabledRowPresenter;
        }
        CardListRow row = (CardListRow) item;
        if (row.getCardRow().useShadow()) {
            return mShadowEnabledRowPresenter;
        }
        return mShadowDisabledRowPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        return new Presenter[]{
                mShadowDisabledRowPresenter,
                mShadowEnabledRowPresenter
        };
    }
}
