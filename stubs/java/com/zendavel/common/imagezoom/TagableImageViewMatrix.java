/*
 * Stand-in for the maker's zoomable image view: an ImageView that fits its picture to the screen
 * and reports clicks and long clicks to its listener.
 */
package com.zendavel.common.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TagableImageViewMatrix extends ImageView {
    public interface PostOnTouchListener {
        void onSingleTabConfirm(boolean isFocused, boolean isLongpress);
    }

    public TagableImageViewMatrix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitToScreen(boolean fitToScreen) {
        setAdjustViewBounds(!fitToScreen);
        setScaleType(fitToScreen ? ScaleType.FIT_CENTER : ScaleType.CENTER);
    }

    public void setPostOnTouchListener(final PostOnTouchListener listener) {
        if (listener == null) {
            setOnClickListener(null);
            setOnLongClickListener(null);
            return;
        }
        setOnClickListener(v -> listener.onSingleTabConfirm(isFocused(), false));
        setOnLongClickListener(v -> {
            listener.onSingleTabConfirm(isFocused(), true);
            return true;
        });
        // taps come by touch; the remote's focus stays with the viewer's own buttons
        setFocusable(false);
    }
}
