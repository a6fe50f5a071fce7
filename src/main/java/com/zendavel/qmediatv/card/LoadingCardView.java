/*
 * Leanback card from loading_card that shows a looping frame animation. The animation starts on
 * creation and starts or stops as the card's visibility changes.
 */
package com.zendavel.qmediatv.card;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.widget.BaseCardView;

import com.zendavel.qmediatv.R;

public class LoadingCardView extends BaseCardView {
    AnimationDrawable mAnimationDrawable = null;
    public LoadingCardView(Context context) {
        super(context, null, R.style.TextCardStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.loading_card, this);
        setFocusable(true);
        setClickable(false);

        ImageView imageView = (ImageView) findViewById(R.id.loading_image_view);
        if(imageView != null) {
            // The image's drawable must be an AnimationDrawable, or the cast throws.
            mAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
            mAnimationDrawable.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Any visibility other than VISIBLE stops the animation, and setting VISIBLE again
        // restarts it.
        super.setVisibility(visibility);

        if(mAnimationDrawable != null) {
            if (visibility == View.VISIBLE)
                mAnimationDrawable.start();
            else
                mAnimationDrawable.stop();
        }
    }
}
