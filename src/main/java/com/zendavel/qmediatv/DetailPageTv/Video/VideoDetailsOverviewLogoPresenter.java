/*
 * Binds the logo image of a details overview row. It sizes the ImageView, then loads the card's
 * image URL with Picasso, and if Picasso fails it retries the same URL through the shared
 * Universal Image Loader. The field mIsDefaultImage is shared state between binding and these load
 * callbacks. While it is true, each bind loads from the URL. Once a load succeeds and sets it to
 * false, later binds use the row's image drawable instead. Poster mode swaps the logo's width and
 * height and picks a poster placeholder. Each bind of a non-null row ends by notifying the parent
 * FullWidthDetailsOverviewRowPresenter.
 */
package com.zendavel.qmediatv.DetailPageTv.Video;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.DefaultImageOptions;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.card.DetailedCard;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class VideoDetailsOverviewLogoPresenter extends DetailsOverviewLogoPresenter {
    /**
     * This starts true and is set to false by a successful load from either loader. It goes back
     * to true when the fallback load fails or is cancelled. The callbacks run after loading, so
     * the value only affects the next bind.
     */
    private boolean mIsDefaultImage = true;
    private boolean mIsShowPosterMode = false;

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        DetailsOverviewRow row = (DetailsOverviewRow) item;
        ImageView imageView = (ImageView) viewHolder.view;

        if (row != null) {
            DetailsOverviewLogoPresenter.ViewHolder vh = (DetailsOverviewLogoPresenter.ViewHolder) viewHolder;

            Resources res = viewHolder.view.getResources();

            // The normal logo is landscape: the higher size sets the width and the lower size sets
            // the height. For example, with 300 and 200 it is 300x200, and poster mode turns it
            // into 200x300.
            int detailsLogoWidth = res.getDimensionPixelSize(R.dimen.video_details_logo_higher_size);
            int detailsLogoHeight = res.getDimensionPixelSize(R.dimen.video_details_logo_lower_size);


            if (mIsShowPosterMode)
            {
                detailsLogoWidth = res.getDimensionPixelSize(R.dimen.video_details_logo_lower_size);
                detailsLogoHeight = res.getDimensionPixelSize(R.dimen.video_details_logo_higher_size);
            }

            // The view is resized to the logo box only when its size would otherwise come from the
            // drawable's intrinsic size.
            if (vh.isSizeFromDrawableIntrinsic()) {
                ViewGroup.LayoutParams p = imageView.getLayoutParams();
                p.width = detailsLogoWidth;
                p.height = detailsLogoHeight;
                imageView.setLayoutParams(p);
            }

            if (mIsDefaultImage)
            {
                DetailedCard detailedCard = (DetailedCard)row.getItem();
                if (detailedCard != null)
                {
                    // The image is scaled to fit within the logo box with its aspect ratio kept.
                    // The placeholder matches the mode, and the callback receives the URL so a
                    // failure can retry it.
                    Picasso.with(viewHolder.view.getContext())
                            .load(detailedCard.getImageUrl())
                            .resize(detailsLogoWidth , detailsLogoHeight)
                            .centerInside()
                            .placeholder(mIsShowPosterMode ? R.drawable.video_default_poster : R.drawable.video_default_video)
                            .into(imageView, new VideoDetailsOverviewLogoPresenter.PicassoLoadCallback(detailedCard.getImageUrl() , imageView));
                }
            }
            else
            {
                imageView.setImageDrawable(row.getImageDrawable());
            }

            // Notify attached parent presenter.
            final FullWidthDetailsOverviewRowPresenter parentPresenter = vh.getParentPresenter();
            // The parent presenter is notified after every bind of a non-null row so it can lay
            // out the logo view.
            parentPresenter.notifyOnBindLogo(vh.getParentViewHolder());
        }
    }

    public void setIsShowPosterMode(boolean isShowPosterMode)
    {
        mIsShowPosterMode = isShowPosterMode;
    }

    public void setIsDefaultImage(boolean isDefaultImage)
    {
        mIsDefaultImage = isDefaultImage;
    }

    /**
     * The class is an inner, non-static class so its callbacks can write the outer presenter's
     * mIsDefaultImage.
     */
    private class PicassoLoadCallback implements Callback {
        private String url = "";
        private ImageView imageView = null;
        public PicassoLoadCallback(String url , ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void onSuccess() {
            mIsDefaultImage = false;
        }

        @Override
        public void onError() {

            // On a Picasso error, the same URL is loaded again into the same view through the
            // shared image loader with its default options.
            if (imageView != null)
            {
                QmediaShareResource.getImageLoader(imageView.getContext())
                        .displayImage(url, imageView, DefaultImageOptions.optionsDefault, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // A failed fallback load keeps URL loading enabled for the next
                                // bind.
                                mIsDefaultImage = true;
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                mIsDefaultImage = false;
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                // A cancelled fallback load is treated like a failure.
                                mIsDefaultImage = true;
                            }
                        });
            }
        }
    }
}
