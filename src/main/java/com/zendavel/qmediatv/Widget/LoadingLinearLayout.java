/*
 * A loading indicator that inflates the loading layout into itself and starts the frame animation
 * on its image. It can also set a background image on the inner layout and show or hide a colored
 * text line. Changing visibility starts or stops the animation, and detaching recycles the
 * background.
 */
package com.zendavel.qmediatv.Widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

public class LoadingLinearLayout extends LinearLayout {
    AnimationDrawable mAnimationDrawable = null;
    LinearLayout mRootLayout = null;
    public LoadingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingLinearLayout);
        // Indices 0, 1 and 2 are positions in the `LoadingLinearLayout` styleable: load
        // background, show text and text color. By default the background and the text are shown.
        boolean loadBackground = ta.getBoolean(0,true);
        boolean showText = ta.getBoolean(1,true);
        int color = ta.getColor(2,context.getResources().getColor(R.color.loading_text_color));
        ta.recycle();
        init(loadBackground,showText,color);
    }
    /**
     * This constructor and the four-argument one don't read index 1, so the text is always shown.
     */
    public LoadingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingLinearLayout);
        int color = ta.getColor(2,context.getResources().getColor(R.color.loading_text_color));
        boolean loadBackground = ta.getBoolean(0,true);
        ta.recycle();
        init(loadBackground,true,color);
    }
    public LoadingLinearLayout(Context context) {
        super(context);
        init(true,true,context.getResources().getColor(R.color.loading_text_color));
    }
    public LoadingLinearLayout(Context context,boolean loadBackground,boolean showText) {
        super(context);
        init(loadBackground,showText,context.getResources().getColor(R.color.loading_text_color));
    }
    public LoadingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingLinearLayout);
        boolean loadBackground = ta.getBoolean(0,true);
        int color = ta.getColor(2,context.getResources().getColor(R.color.loading_text_color));
        ta.recycle();
        init(loadBackground,true,color);
    }
    private void init(boolean loadBackground,boolean showText,int textColor) {
        inflate(getContext(), R.layout.loading_view, this);
        LinearLayout loadingLayout = findViewById(R.id.browse_loading_layout);
        // The background helper takes an Activity, so the background is applied only when the
        // inflated layout's context is one. Otherwise `mRootLayout` stays null and detaching skips
        // recycling.
        if(loadingLayout != null && loadingLayout.getContext() instanceof Activity) {
            mRootLayout = loadingLayout;
            Activity activity = (Activity) loadingLayout.getContext();
            if(loadBackground) QmediaShareResource.setBackgroundImage(activity, loadingLayout, R.drawable.mask_loading_background);
        }
        ImageView loadingImageView = findViewById(R.id.loading_image_view);
        if (loadingImageView != null) {
            // The layout's image drawable is cast to `AnimationDrawable` and started at once, so
            // the indicator animates as soon as it appears.
            mAnimationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
            mAnimationDrawable.start();
        }
        TextView loadingTextView = findViewById(R.id.loading_text_view);
        if(loadingTextView !=null) {
            loadingTextView.setVisibility(showText?VISIBLE:GONE);
            loadingTextView.setTextColor(textColor);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mRootLayout != null){
            // Releases the background that `init` may have set on the inner layout.
            QCL_QNAPCommonResource.recycleBackground(mRootLayout);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mAnimationDrawable != null) {
            // Any visibility other than VISIBLE, such as INVISIBLE or GONE, stops the animation.
            // Making the view visible again restarts it.
            if (visibility == VISIBLE) {
                mAnimationDrawable.start();
            } else {
                mAnimationDrawable.stop();
            }
        }
    }
    public void setText(String text){
        // The text view is looked up on each call. If the view is absent, nothing happens.
        TextView textView = findViewById(R.id.loading_text_view);
        if(textView!=null){
            textView.setText(text);
        }
    }
}
