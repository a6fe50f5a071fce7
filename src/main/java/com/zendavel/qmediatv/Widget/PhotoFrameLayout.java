/*
 * Frame that stacks a fit-to-screen photo view under a loading overlay, both created in code by
 * init. Every constructor calls init; only the constructor taking a PostOnTouchListener passes one
 * to the image view, and the others pass null. Callers reach the two children through the getters
 * and can hide the overlay or remove it permanently.
 */
package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendavel.common.imagezoom.TagableImageViewMatrix;

public class PhotoFrameLayout extends FrameLayout
{


    private TagableImageViewMatrix mPhotoImageView = null;
    private LoadingLinearLayout mLoadingLayout = null;

    public PhotoFrameLayout(Context context) {
        super(context);
        init(null);
    }

    public PhotoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(null);
    }

    public PhotoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(null);
    }

    public PhotoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(null);
    }

    public PhotoFrameLayout(Context context, TagableImageViewMatrix.PostOnTouchListener onTouchListener)
    {
        super(context);
        init(onTouchListener);
    }

    public TagableImageViewMatrix getImageView()
    {
        return mPhotoImageView;
    }

    public LoadingLinearLayout getLoadingLayout()
    {
        return mLoadingLayout;
    }

    public void setLoadingLayoutVisibility(int v)
    {
        // The null check makes this a no-op after removeLoadingLayout.
        if (mLoadingLayout != null)
            mLoadingLayout.setVisibility(v);
    }

    public void removeLoadingLayout()
    {
        removeView(mLoadingLayout);
        // Clearing the field means getLoadingLayout returns null afterwards and later visibility
        // calls are ignored.
        mLoadingLayout = null;
    }

    private void init(TagableImageViewMatrix.PostOnTouchListener onTouchListener)
    {
        mPhotoImageView = new TagableImageViewMatrix(getContext(), null);
        mPhotoImageView.setFitToScreen(true);
        mPhotoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPhotoImageView.setPostOnTouchListener(onTouchListener);

        mLoadingLayout = new LoadingLinearLayout(getContext(), false, false);
        // Added after the image so the loading layout is drawn on top of it.
        addView(mPhotoImageView);
        addView(mLoadingLayout);
    }



}
