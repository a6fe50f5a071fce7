package com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Image loader options: cards (memory and disk cache), photos in the viewer (scaled to the view,
 * cached) and photos that must be loaded anew every time.
 */
public class DefaultImageOptions {
    public static final DisplayImageOptions optionsDefault = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .handler(new Handler(Looper.getMainLooper())).build();

    public static final DisplayImageOptions optionsPhoto = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
            .handler(new Handler(Looper.getMainLooper())).build();

    public static final DisplayImageOptions optionsPhotoNoCache = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisc(false)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
            .handler(new Handler(Looper.getMainLooper())).build();
}
