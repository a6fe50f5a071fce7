/*
 * Image card that recolours its info area when focus changes, based on the type of the Card stored
 * in its tag. Music, video, photo and the one-line setting types each get their own colour while
 * focused and the basic card colour when focus leaves. Any other type keeps its current colour.
 */
package com.zendavel.qmediatv.card;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.leanback.widget.ImageCardView;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;

public class MediaCardView extends ImageCardView {
    public MediaCardView(Context context) {
        super(context);
    }

    public MediaCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MediaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // -1 marks a type with no colour rule, and such cards skip recolouring entirely.
        int focusInfoAreaBgColor = -1;

        // The tag must hold a Card before focus can change. A null tag makes getType throw.
        Card card = (Card)this.getTag();

        switch (card.getType()) {
            case MUSIC:
            case MUSIC_LINK:
            case MUSIC_ONE_LINE:
                focusInfoAreaBgColor = R.color.music_card_info_area_bg_color_selected;
                break;
            case VIDEO:
            case VIDEO_LINK:
            case VIDEO_COLLECTION:
            case VIDEO_POSTER:
                focusInfoAreaBgColor = R.color.video_card_info_area_bg_color_selected;
                break;
            case PHOTO_ONE_LINE:
            case PHOTO_TWO_LINE:
                focusInfoAreaBgColor = R.color.photo_card_info_area_bg_color_selected;
                break;
            case SETTING_ONE_LINE:
                focusInfoAreaBgColor = R.color.now_playing_card_header_text_color;
                break;
            default:
                break;
        }

        if(focusInfoAreaBgColor != -1) {
            // When focus leaves, every typed card returns to lb_basic_card_info_bg_color. For
            // example, a VIDEO card uses video_card_info_area_bg_color_selected while focused and
            // goes back to the basic colour afterwards.
            if (!gainFocus)
                focusInfoAreaBgColor = R.color.lb_basic_card_info_bg_color;

            // getColor turns the colour resource id into the ARGB int the setter expects.
            this.setInfoAreaBackgroundColor(this.getContext().getResources().getColor(focusInfoAreaBgColor));
        }


    }
}
