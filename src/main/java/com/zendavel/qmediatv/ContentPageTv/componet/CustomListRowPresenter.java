/*
 * Row presenter that, after the standard ListRow binding, recolors the row's header text with the
 * row_header_text_color resource.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.R;

public class CustomListRowPresenter extends ListRowPresenter {


    public CustomListRowPresenter() {
    }


    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);

        // This runs after super so the header view holder is already bound; if no row_header view
        // is found, or it is not a TextView, the header keeps its default color.
        View headerView = holder.getHeaderViewHolder().view.findViewById(R.id.row_header);
        if(headerView instanceof TextView){
            ((TextView) headerView).setTextColor(headerView.getContext().getResources().getColor(R.color.row_header_text_color));
        }
    }
}
