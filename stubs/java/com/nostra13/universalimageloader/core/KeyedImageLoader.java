/*
 * Stand-in for the image-loader fork the app was built with: Universal Image Loader 1.9.1 (the real
 * package) plus the calls that name the cache key of an image. An image loaded under a key can be
 * dropped from the memory cache by the key's prefix.
 */
package com.nostra13.universalimageloader.core;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyedImageLoader extends ImageLoader {
    private static volatile KeyedImageLoader sInstance;
    private final Map<String, String> mUriByKey = new ConcurrentHashMap<>();

    public static KeyedImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (KeyedImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new KeyedImageLoader();
                }
            }
        }
        return sInstance;
    }

    protected KeyedImageLoader() {
    }

    public void displayImage(String uri, String cacheKey, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, cacheKey, imageView, options, null);
    }

    public void displayImage(String uri, String cacheKey, ImageView imageView, DisplayImageOptions options,
            ImageLoadingListener listener) {
        mUriByKey.put(cacheKey, uri);
        displayImage(uri, imageView, options, listener);
    }

    public void loadImage(String uri, String cacheKey, ImageSize targetSize, DisplayImageOptions options,
            ImageLoadingListener listener) {
        mUriByKey.put(cacheKey, uri);
        loadImage(uri, targetSize, options, listener);
    }

    /** Drops from the memory cache the images loaded under keys that start with prefix. */
    public void clearMemoryCache(String prefix) {
        MemoryCacheAware<String, android.graphics.Bitmap> cache = isInited() ? getMemoryCache() : null;
        for (Map.Entry<String, String> entry : new ArrayList<>(mUriByKey.entrySet())) {
            if (!entry.getKey().startsWith(prefix)) {
                continue;
            }
            mUriByKey.remove(entry.getKey());
            if (cache != null) {
                for (String memoryKey : new ArrayList<>(cache.keys())) {
                    if (memoryKey.startsWith(entry.getValue() + "_")) {
                        cache.remove(memoryKey);
                    }
                }
            }
        }
    }
}
