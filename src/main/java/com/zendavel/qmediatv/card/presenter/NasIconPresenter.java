/*
 * Renders device icon cards the way the icon presenter does: fixed squares with a focus highlight
 * that fades in and out. Binding also loads the card's local image file through the shared image
 * loader. It then tints that image with the current style color from the device icon library,
 * caching the color string and the parsed color across bindings of this presenter.
 */
package com.zendavel.qmediatv.card.presenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.leanback.widget.ImageCardView;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;

public class NasIconPresenter extends ImageCardViewPresenter {

    private static final int ANIMATION_DURATION = 200;
    private String colorString;
    /**
     * Parsed from colorString and shared by every card this presenter binds.
     */
    private int iconColor;

    public NasIconPresenter(Context context) {
        super(context, R.style.IconCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        final ImageCardView imageCardView = super.onCreateView();
        imageCardView.setBackgroundResource(R.drawable.icon_focused);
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
        // Same offset rule as the icon presenter: id 0 gets a left margin of 40% of the side, e.g.
        // a 150 px square gets 60 px.
        int offset = card.getId() == 0 ? (int) (dimension * 0.4) : 0;

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dimension, dimension);
        layoutParams.setMargins(offset, 0, 0, 0);
        cardView.setLayoutParams(layoutParams);

        cardView.setTag(card);
        cardView.setTitleText(card.getTitle());
        cardView.setContentText(card.getDescription());
        if (card.getLocalImageResource() != null) {
            // The stored path is turned into a file URI, and the card's cache name is passed along
            // to the loader.
            String cardImageUrl = "file://" + card.getLocalImageResource();
            QmediaShareResource.getImageLoader(getContext()).displayImage(cardImageUrl, card.getLocalImageResourceCacheName(), cardView.getMainImageView(), QmediaShareResource.NasIconOption);
        }
        // Color.parseColor runs only on the first bind or when the style color string changes, so
        // binds with an unchanged string reuse the cached color.
        if (colorString == null) {
            colorString = QnapDeviceIcon.getCurrentStyleColorString();
            iconColor = Color.parseColor(colorString);
        } else {
            String tempColorString = QnapDeviceIcon.getCurrentStyleColorString();
            if (!colorString.equals(tempColorString)) {
                colorString = tempColorString;
                iconColor = Color.parseColor(tempColorString);
            }
        }

        // Applied on every bind, so a style color change takes effect as cards are rebound.
        cardView.getMainImageView().setColorFilter(iconColor);
    }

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
