/*
 * Sets the activity window's leanback background from a URL, URI or drawable resource, debounced
 * by a timer. Each update call records the source and restarts a 500 ms one-shot Timer, so only
 * the last request in a burst is loaded. When the timer fires, the task moves to the main thread
 * and has Picasso load the image, resized and center-cropped to the display, into a Target. The
 * Target blurs the bitmap if enabled and hands it to BackgroundManager, and a failed load shows
 * the default background. release cancels the pending timer, releases the BackgroundManager and
 * detaches the target so later callbacks are ignored.
 */
package com.zendavel.qmediatv.background;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.leanback.app.BackgroundManager;

import com.zendavel.qmediatv.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

public class PicassoBackgroundManager {

    private final static String TAG = PicassoBackgroundManager.class.getSimpleName();

    private DisplayMetrics mMetrics;

    private Activity mActivity;
    private final int DEFAULT_BACKGROUND_RES_ID = R.drawable.default_background;
    /**
     * Static, so every instance shares it and each constructor call replaces it.
     */
    private static Drawable mDefaultBackground;

    /**
     * Bound to the main looper because Timer runs its tasks on a background thread, while the
     * BackgroundManager must be updated on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    Timer mBackgroundTimer;
    /**
     * Delay in milliseconds between the latest update call and the load.
     */
    private static int BACKGROUND_UPDATE_DELAY = 500;

    /**
     * This field and mBackgroundResId choose the source when the timer fires. A non-null URI wins,
     * then a non-zero resource id, and otherwise the default background is used.
     */
    private URI mBackgroundURI;
    private BackgroundManager mBackgroundManager = null;
    private PicassoBackgroundManagerTarget mBackgroundTarget;

    private boolean mIsBlur = true;

    public PicassoBackgroundManager(Activity activity) {
        mActivity = activity;
        mDefaultBackground = mActivity.getDrawable(DEFAULT_BACKGROUND_RES_ID);
        mBackgroundManager = BackgroundManager.getInstance(mActivity);
        mBackgroundManager.attach(mActivity.getWindow());
        // A single target is reused for every load, so detaching it in release silences all
        // pending callbacks at once.
        mBackgroundTarget = new PicassoBackgroundManagerTarget(mBackgroundManager);
        mMetrics = new DisplayMetrics();
        // The display size is captured once. Every load is resized to these pixels, so a later
        // change in display size is not picked up.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    private int mBackgroundResId = 0;

    /**
     * Cancelling the previous Timer drops an update that has not run yet, so calls made within 500
     * ms of each other collapse into one load of the latest source. A cancelled Timer cannot
     * schedule again, so a new one is created each time.
     */
    private void startBackgroundTimer() {
        if(mBackgroundTimer != null)
            mBackgroundTimer.cancel();

        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    public void updateBackgroundWithDelay() {
        // Clearing both sources makes the task fall through to the default background.
        mBackgroundURI = null;
        mBackgroundResId = 0;
        startBackgroundTimer();
    }

    /**
     * A malformed string is only logged. The previous source and any pending timer stay as they
     * were.
     */
    public void updateBackgroundWithDelay(String backgroundUrl) {
        try {
            updateBackgroundWithDelay(new URI(backgroundUrl));
        }catch (URISyntaxException e){
            Log.e(TAG, e.toString());
        }
    }

    public void updateBackgroundWithDelay(URI backgroundURI) {
        mBackgroundURI = backgroundURI;
        mBackgroundResId = 0;
        startBackgroundTimer();
    }

    public void updateBackgroundWithDelay(int drawableResId) {
        mBackgroundURI = null;
        // Passing 0 behaves like the no-argument overload, because the task treats 0 as no
        // resource.
        mBackgroundResId = drawableResId;
        startBackgroundTimer();
    }

    public void setIsBlur(boolean isBlur){
        mIsBlur = isBlur;
    }

    public void release() {
        if(mBackgroundTimer != null)
            mBackgroundTimer.cancel();
        mBackgroundTimer = null;
        mBackgroundManager.release();
        mBackgroundManager = null;
        // The target is detached as well as dropped because a load already in flight can still
        // call it back.
        mBackgroundTarget.detach();
        mBackgroundTarget = null;
    }

    private class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            // The fields are read when the task runs on the main thread, so the source is whatever
            // the latest update call set.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mBackgroundURI != null) {
                        updateBackground(mBackgroundURI);
                    } else if(mBackgroundResId != 0) {
                        updateBackground(mBackgroundResId);
                    } else {
                        updateBackground();
                    }
                }
            });
        }
    }

    private void updateBackground(URI backgroundURI) {
        try {
            // Any exception thrown while building or starting the request is logged, and the
            // current background stays as it is.
            Picasso.with(mActivity)
                    .load(backgroundURI.toString())
                    .resize(mMetrics.widthPixels, mMetrics.heightPixels)
                    .centerCrop()
                    .error(mDefaultBackground)
                    .into(mBackgroundTarget);
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }

    }

    /**
     * The default background goes through Picasso so it gets the same resize, crop and optional
     * blur as any other source.
     */
    private void updateBackground(){
        updateBackground(R.drawable.default_background);
    }

    private void updateBackground(int resId) {
        try {
            Picasso.with(mActivity)
                    .load(resId)
                    .resize(mMetrics.widthPixels, mMetrics.heightPixels)
                    .centerCrop()
                    .error(mDefaultBackground)
                    .into(mBackgroundTarget);
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }

    }


    /**
     * Receives Picasso's results. As an inner class, it reads the enclosing manager's mIsBlur and
     * mActivity at callback time, so setIsBlur affects loads that are already in flight.
     */
    public class PicassoBackgroundManagerTarget implements Target{

        BackgroundManager mBackgroundManager;
        /**
         * Set once by detach and never cleared, after which both callbacks do nothing.
         */
        private boolean isDetach = false;

        public PicassoBackgroundManagerTarget(BackgroundManager backgroundManager) {
            mBackgroundManager = backgroundManager;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if(!isDetach) {
                if (mIsBlur) {
                    // The blur runs on the bitmap Picasso has already scaled to the display size,
                    // and it returns a tenth-size result.
                    Bitmap blurredBitmap = RenderScriptBlurImageBuilder.blur(mActivity, bitmap);
                    mBackgroundManager.setBitmap(blurredBitmap);
                } else {
                    mBackgroundManager.setBitmap(bitmap);
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // errorDrawable is mDefaultBackground, which both load paths register through error().
            if(!isDetach)
                mBackgroundManager.setDrawable(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PicassoBackgroundManagerTarget that = (PicassoBackgroundManagerTarget) o;

            // Two targets are equal when they wrap equal BackgroundManagers, whatever their detach
            // state. hashCode uses the same field, so the two stay consistent.
            if (!mBackgroundManager.equals(that.mBackgroundManager)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return mBackgroundManager.hashCode();
        }

        public void detach() {
            isDetach = true;
        }
    }
}
