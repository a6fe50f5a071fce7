/*
 * A leanback search orb used as a title-bar button. The code-built constructors set a generated
 * id, icon, orb color (by default the home title-button color), click listener and transition
 * grouping. Each measure pass sets the start margin.
 */
package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qmediatv.R;

public class CustomOrbView extends SearchOrbView {
    public CustomOrbView(Context context) {
        super(context);
    }

    public CustomOrbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomOrbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public CustomOrbView(Context context,int drawableResId,View.OnClickListener listener) {
        this(context,drawableResId,context.getResources().getColor(R.color.title_button_color_home), listener);
    }
    public CustomOrbView(Context context,int drawableResId,int color,View.OnClickListener listener) {
        super(context);
        // Views built in code have no id, so one is generated at runtime for layouts and
        // transitions to refer to.
        setId(generateViewId());
        setOrbIcon(context.getDrawable(drawableResId));
        setOrbColor(color);
        // Makes the orb animate as a single unit during activity or scene transitions.
        setTransitionGroup(true);
        setOnClickListener(listener);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pixel dimension is set directly as a margin, since margins take pixels.
        int marginPx = (int)(getResources().getDimension(R.dimen.title_view_button_horizon_margin));
        MarginLayoutParams params =(MarginLayoutParams) getLayoutParams();
        params.setMarginStart(marginPx);
        setLayoutParams(params);
    }
}
