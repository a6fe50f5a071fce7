/*
 * A view holder task that, when run against a row's view holder, gives that row focus and
 * smooth-scrolls its horizontal grid to a stored item position, which stays 0 when the no-argument
 * constructor is used.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.Presenter;

public class ListRowPresenterSelectItemViewHolderTask extends Presenter.ViewHolderTask {
    private int targeIndex = 0;
    public ListRowPresenterSelectItemViewHolderTask(){};
    public ListRowPresenterSelectItemViewHolderTask(int index){
        super();
        targeIndex = index;
    };
    @Override
    public void run(Presenter.ViewHolder rowViewHolder) {
        super.run(rowViewHolder);
        // A row whose view is not a ListRowView is left unchanged.
        if (rowViewHolder.view instanceof ListRowView) {
            rowViewHolder.view.requestFocus();
            ((ListRowView)rowViewHolder.view).getGridView().setSelectedPositionSmooth(targeIndex);
        }
    }
}
