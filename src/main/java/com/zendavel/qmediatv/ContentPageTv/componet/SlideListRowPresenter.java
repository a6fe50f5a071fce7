/*
 * List row presenter that, on every bind, sets the row to horizontal orientation and, the first
 * time a row view is bound, puts an inflated widget_home_slide_item layout beneath its grid. The
 * grid is removed from the row view and re-added, after that layout, inside a new FrameLayout that
 * is then appended to the row view.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.R;

public class SlideListRowPresenter extends CustomListRowPresenter {

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);

        if (holder.view instanceof ListRowView) {
            ListRowView rowView = (ListRowView)holder.view;
            ((ListRowView) holder.view).setOrientation(HorizontalGridView.HORIZONTAL);

            // The inflated layout's id marks a row view that has already been rebuilt, so binding
            // a recycled view again does not wrap the grid a second time.
            if(rowView.findViewById(R.id.home_slide_item_layout) == null)
            {
                HorizontalGridView gridView = rowView.getGridView();
                rowView.removeView(gridView);

                LayoutInflater mInflater = (LayoutInflater) holder.view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View home_slide_item_layout_view = mInflater.inflate(R.layout.widget_home_slide_item, null);

                FrameLayout frameLayout = new FrameLayout(rowView.getContext());

                frameLayout.addView(home_slide_item_layout_view);
                // Added after the slide layout, so the FrameLayout draws the grid on top of it.
                frameLayout.addView(gridView);
                rowView.addView(frameLayout);

            }
        }
    }

}
