/*
 * Binds cards to image card views whose size, default image and text layout come from a card
 * theme. The constructor reads the image width, height and default drawable from the theme's image
 * style once. onBindViewHolder then picks one image source per card: a loaded bitmap under a local
 * icon for link cards, a remote URL through Picasso, a drawable looked up by name, or a drawable
 * id. The image view's tag is true while a remote load owns the view and false once a local
 * resource is set; the Picasso callback reads it because card views are reused.
 */
package com.zendavel.qmediatv.card.presenter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.DefaultImageOptions;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.card.MediaCardView;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.LinkCard;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageCardViewPresenter extends AbstractCardPresenter<ImageCardView> {

    /**
     * Zero means the theme gave no size, and binding then resizes remote images to 300 by 300.
     */
    private int mImgWidth = 0;
    private int mImgHeight = 0;
    /**
     * Theme default image, used as the placeholder for remote loads and by the load callback.
     */
    private int mDefaultImgRes = 0;

    public ImageCardViewPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));

        int[] style = {R.attr.imageCardViewImageStyle};
        try {
            // The theme's imageCardViewImageStyle attribute names the style that holds image size
            // and default image; without it the three fields stay 0.
            TypedArray a = getContext().obtainStyledAttributes(cardThemeResId, style);
            int imageStyle = a.getResourceId(0, 0);
            a.recycle();

            if (imageStyle != 0) {
                // Get width, height and default image from the image style
                int[] imageAttrs = {android.R.attr.layout_width, android.R.attr.layout_height, android.R.attr.resource};
                a = getContext().obtainStyledAttributes(imageStyle, imageAttrs);
                mImgWidth = a.getDimensionPixelSize(0, 0);
                mImgHeight = a.getDimensionPixelSize(1, 0);
                mDefaultImgRes = a.getResourceId(2, 0);
                a.recycle();
            }
        } catch (NullPointerException e) {
            // A NullPointerException during the lookup is only printed, and the fields keep
            // whatever values were read before it.
            e.printStackTrace();
        }
    }

    public ImageCardViewPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        final ImageCardView cardView = new MediaCardView(getContext());
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView) {
        cardView.setTag(card);
        cardView.setTitleText(card.getTitle());
        cardView.setContentText(card.getDescription());

        final ImageView iconView = cardView.getMainImageView();
        // -1 means no local drawable is shown at the end; each branch that starts a remote load
        // resets it to -1.
        int imageResourceId = -1;

        // Only a non-empty color string is parsed; Color.parseColor throws
        // IllegalArgumentException on a malformed one.
        if ((card.getBackgroundColor() != null) && (!card.getBackgroundColor().isEmpty())) {
            cardView.setBackgroundColor(Color.parseColor(card.getBackgroundColor()));
        }

        if (card instanceof LinkCard) {
            imageResourceId = card.getLocalImageResourceId();
            // With a background URL, the local icon is drawn over the loaded bitmap and the final
            // local-image step is skipped. With an empty URL the card falls through and shows its
            // local icon alone.
            if (!card.getBackgroundImageUrl().isEmpty()) {
                iconView.setTag(true);
                loadImageWithTranslucentIcon(iconView, imageResourceId, card.getBackgroundImageUrl());
                imageResourceId = -1;
            }
        } else {
            if (card.getImageUrl() != null) {
                // only use the LocalImageResource as a placeholder
                int placeholderRes = mDefaultImgRes;
                if (card.getLocalImageResourceId() != 0) {
                    // This card's own resource is its placeholder; the theme default stays for
                    // other cards.
                    placeholderRes = card.getLocalImageResourceId();
                }

                iconView.setTag(true);
                // Clears any bitmap background a link card left on this reused view.
                iconView.setBackground(null);

                RequestCreator creator = Picasso.with(getContext()).load(card.getImageUrl());


                creator.resize(mImgWidth == 0 ? 300 : mImgWidth, mImgHeight == 0 ? 300 : mImgHeight)
                        .placeholder(placeholderRes)
                        .centerInside().into(iconView, new PicassoLoadCallback(card.getImageUrl(), iconView));
                imageResourceId = -1;
            } else if (card.getLocalImageResourceName() != null) {
                // getIdentifier returns 0 when no drawable of that name exists in the app package.
                imageResourceId = getContext().getResources().getIdentifier(card.getLocalImageResourceName(), "drawable", getContext().getPackageName());
            } else if (card.getLocalImageResourceId() != 0) {
                imageResourceId = card.getLocalImageResourceId();
            }
        }


        if (imageResourceId != -1) {
            // show the local image resource
            iconView.setTag(false);
            // Cancelling any pending Picasso request for this view keeps an earlier remote load
            // from replacing the local image after the view is reused.
            Picasso.with(getContext()).cancelRequest(iconView);
            iconView.setBackground(null);
            iconView.setImageResource(imageResourceId);
        }
    }

    /**
     * Callback for one Picasso load; it holds the URL so that a failed load can be retried with
     * the shared Universal Image Loader.
     */
    private class PicassoLoadCallback implements Callback {
        private String url = "";
        private ImageView imageView = null;

        public PicassoLoadCallback(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void onSuccess() {
            // check the tag in the case when we reuse card view
            if (imageView.getTag() != null) {
                // A false tag means the view was rebound to a local resource after this load
                // began, and the view's image is then set to the theme default.
                if (!((Boolean) imageView.getTag())) {
                    imageView.setImageResource(mDefaultImgRes);
                }
            }
        }

        @Override
        public void onError() {
            QmediaShareResource.getImageLoader(getContext())
                    .displayImage(url, imageView, DefaultImageOptions.optionsDefault);
        }

    }

    private void loadImageWithTranslucentIcon(final ImageView imageView, final int foregroundIconRes, String backgroundImageUrl) {
        // The icon shows at once, before the background image arrives.
        imageView.setImageResource(foregroundIconRes);

        QmediaShareResource.getImageLoader(getContext()).displayImage(backgroundImageUrl, imageView, DefaultImageOptions.optionsDefault, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (view instanceof ImageView) {
                    ImageView target = (ImageView) view;
                    // The loader may have placed its bitmap in the view as the image, so the icon
                    // is set again in front and the bitmap becomes the view's background.
                    target.setImageResource(foregroundIconRes);
                    target.setBackground(new BitmapDrawable(getContext().getResources(), loadedImage));
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
}
