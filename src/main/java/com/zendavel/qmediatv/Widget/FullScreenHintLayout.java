/*
 * Inflates the full-screen hint layout into itself and fills its icon, title and optional subtitle
 * from resource ids.
 */
package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qmediatv.R;

public class FullScreenHintLayout extends LinearLayout {
    public FullScreenHintLayout(Context context,int iconRes,int titleRes) {
        // A subtitle resource of 0 means no subtitle.
        this(context,iconRes,titleRes,0);
    }
    public FullScreenHintLayout(Context context,int iconRes,int titleRes,int subtitleRes) {
        super(context);
        init(iconRes,titleRes,subtitleRes);
    }
    private void init(int iconRes,int titleRes,int subtitleRes){
        inflate(getContext(), R.layout.full_screen_hint_layout,this);
        ImageView iconImgaeView = findViewById(R.id.hint_image_view);
        TextView titleTextView  = findViewById(R.id.hint_title_text_view);
        TextView subtitleTextView  = findViewById(R.id.hint_subtitle_text_view);
        // Each view is null-checked, so a layout that omits one still works.
        if(iconImgaeView!=null) iconImgaeView.setImageResource(iconRes);
        if(titleTextView!=null) titleTextView.setText(titleRes);
        if(subtitleTextView!=null){
            if(subtitleRes!=0){
                subtitleTextView.setText(subtitleRes);
            }else{
                // GONE rather than INVISIBLE, so an absent subtitle takes no space.
                subtitleTextView.setVisibility(GONE);
            }
        }
    }
}
