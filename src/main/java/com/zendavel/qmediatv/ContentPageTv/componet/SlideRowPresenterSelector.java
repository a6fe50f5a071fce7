/*
 * Picks a presenter for each home row from two instances that are built once and shared by every
 * row. getPresenter sends a CardListRow whose card row asks for shadows to the slide presenter;
 * every other item, including objects that are not CardListRows, goes to the flat one.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

/**
 * Home rows: card rows with shadows get the slide panel (SlideListRowPresenter); other rows, such
 * as now playing, are drawn flat.
 */
public class SlideRowPresenterSelector extends PresenterSelector {

    private final ListRowPresenter mSlideRowPresenter = new SlideListRowPresenter();
    private final ListRowPresenter mFlatRowPresenter = new CustomListRowPresenter();

    public SlideRowPresenterSelector() {
        mSlideRowPresenter.setNumRows(1);
        mFlatRowPresenter.setShadowEnabled(false);
        mFlatRowPresenter.setSelectEffectEnabled(false);
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (item instanceof CardListRow && ((CardListRow) item).getCardRow().useShadow()) {
            return mSlideRowPresenter;
        }
        return mFlatRowPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        // Returns the same two shared instances that getPresenter hands out.
        return new Presenter[]{mFlatRowPresenter, mSlideRowPresenter};
    }
}
