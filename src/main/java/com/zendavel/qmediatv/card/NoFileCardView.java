/*
 * Focusable placeholder card inflated from no_file_layout. Three setters fill its image, title and
 * subtitle from resource ids, and each one does nothing when its view is not found.
 */
package com.zendavel.qmediatv.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.zendavel.qmediatv.R;

public class NoFileCardView extends BaseCardView {
    public NoFileCardView(Context context) {
        super(context, null, R.style.TextCardStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.no_file_layout, this);
        setFocusable(true);
    }

    public void setImageRes(int res){
        // res must be a drawable resource id.
        ImageView image = (ImageView) findViewById(R.id.browse_no_file_image);
        if(image != null){
            image.setImageResource(res);
        }
    }

    public void setTitleRes(int res){
        TextView textView = (TextView) findViewById(R.id.browse_no_file_text);
        if(textView != null)
            textView.setText(res);
    }

    public void setSubtitleRes(int res){
        TextView textView = (TextView) findViewById(R.id.browse_no_file_subtitle_text);
        // Unlike the title, setting a subtitle also forces its view to VISIBLE.
        if(textView != null) {
            // The id is resolved to a String first. An unknown id throws
            // Resources.NotFoundException.
            String subTitile = getContext().getString(res);
            textView.setText(subTitile);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
