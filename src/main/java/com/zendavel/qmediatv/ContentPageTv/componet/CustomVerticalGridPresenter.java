package com.zendavel.qmediatv.ContentPageTv.componet;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridPresenter;

public class CustomVerticalGridPresenter extends VerticalGridPresenter {

    // reference the view holder
    ViewHolder mViewHolder = null;

    public CustomVerticalGridPresenter() {
        super();
    }

    public CustomVerticalGridPresenter(int focusZoomType) {
        super(focusZoomType);
    }


    public CustomVerticalGridPresenter(int focusZoomType, boolean useFocusDimmer) {
        super(focusZoomType, useFocusDimmer);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object object) {
        super.onBindViewHolder(viewHolder, object);

        // Save the view holder to access the grid view
        if (viewHolder instanceof ViewHolder) {
            // Only the most recently bound holder is kept; earlier grids are not updated by later
            // column changes.
            mViewHolder = (ViewHolder) viewHolder;
        }
    }

    @Override
    public void setNumberOfColumns(int numberOfColumns) {
        super.setNumberOfColumns(numberOfColumns);

        // Set the column's count per row in view's Grid View
        if (mViewHolder != null) {
            // Pushes the new count into a grid that is already on screen.
            mViewHolder.getGridView().setNumColumns(numberOfColumns);
        }
    }

}
