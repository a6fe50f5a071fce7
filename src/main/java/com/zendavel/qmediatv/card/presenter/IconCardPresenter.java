/*
 * Renders icon cards as fixed-size squares with the icon theme, and fades a focus highlight behind
 * each card in and out as focus moves. onCreateView installs the highlight once per view at zero
 * alpha and wires the focus listener. onBindViewHolder resizes and fills the view each time it is
 * reused.
 */
package com.zendavel.qmediatv.card.presenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.leanback.widget.ImageCardView;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;

public class IconCardPresenter extends ImageCardViewPresenter {

    private static final int ANIMATION_DURATION = 200;

    public IconCardPresenter(Context context) {
        super(context, R.style.IconCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        final ImageCardView imageCardView = super.onCreateView();
        imageCardView.setBackgroundResource(R.drawable.icon_focused);
        // Starts fully transparent, so an unfocused card shows no highlight until its first focus
        // change.
        imageCardView.getBackground().setAlpha(0);
        imageCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                animateIconBackground(imageCardView.getBackground(), hasFocus);
            }
        });
        return imageCardView;
    }

    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView) {

        int dimension = (int) getContext().getResources().getDimension(R.dimen.icon_card_square_width_height);
        // A card with id 0 is pushed right by 40% of the side length, e.g. a 200 px square gets an
        // 80 px left margin; every other card gets none.
        int offset = card.getId() == 0 ? (int) (dimension * 0.4) : 0;

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dimension, dimension);
        layoutParams.setMargins(offset, 0, 0, 0);
        cardView.setLayoutParams(layoutParams);

        cardView.setTag(card);
        cardView.setTitleText(card.getTitle());
        cardView.setContentText(card.getDescription());
        // A zero id means no local icon, so a reused view has its last image cleared.
        if (card.getLocalImageResourceId() != 0) {
            cardView.getMainImageView().setImageResource(card.getLocalImageResourceId());
        } else {
            cardView.getMainImageView().setImageDrawable(null);
        }
    }

    /**
     * Each animation starts from a fixed value and runs for 200 ms, so a focus change in the
     * middle of a fade jumps to 0 or 255 before animating.
     */
    private void animateIconBackground(Drawable background, boolean hasFocus) {
        if (hasFocus) {
            ObjectAnimator.ofInt(background, "alpha", 0, 255).
                    setDuration(ANIMATION_DURATION).start();
        } else {
            ObjectAnimator.ofInt(background, "alpha", 255, 0).
                    setDuration(ANIMATION_DURATION).start();
        }
    }
}
