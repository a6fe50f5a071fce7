/*
 * Renders leanback row headers from the lb_header layout and adds a start icon when the row's
 * header item carries one. The view's original gravity is captured when a holder is created. Rows
 * without an icon can reuse a recycled view that an icon row switched to CENTER_VERTICAL, and the
 * captured gravity is restored for them.
 */
package com.zendavel.qmediatv.Widget.presenter;

import android.view.Gravity;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowHeaderView;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.IconHeaderItem;

public class IconHeaderItemPresenter extends RowHeaderPresenter {
    /**
     * One field is shared by every holder this presenter creates, and each new view overwrites it.
     * This relies on every view inflated from the layout starting with the same gravity.
     */
    private int mDefaultGravity = Gravity.NO_GRAVITY;

    public IconHeaderItemPresenter() {
        super(R.layout.lb_header, true);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Presenter.ViewHolder holder = super.onCreateViewHolder(parent);
        mDefaultGravity = ((RowHeaderView) holder.view).getGravity();
        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        super.onBindViewHolder(holder, item);
        // A null item yields no header item and takes the no-icon branch. A non-null item must be
        // a Row whose header item is an IconHeaderItem, or the cast throws ClassCastException.
        IconHeaderItem iconHeaderItem = item == null ? null : (IconHeaderItem) ((Row) item).getHeaderItem();
        RowHeaderView rowHeaderView = (RowHeaderView) holder.view;
        // -1 means no icon. The view's drawables are then cleared and its gravity restored.
        if (iconHeaderItem != null && iconHeaderItem.getIconResId() != -1) {
            // The id is drawn on the left side at the drawable's intrinsic size. Zeros mean no
            // drawable on the other three sides.
            rowHeaderView.setCompoundDrawablesWithIntrinsicBounds(iconHeaderItem.getIconResId(), 0, 0, 0);
            rowHeaderView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            rowHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rowHeaderView.setGravity(mDefaultGravity);
        }
    }
}
