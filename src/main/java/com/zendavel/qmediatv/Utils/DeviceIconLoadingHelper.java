/*
 * Loads device-model icons on one background worker, tints each with the current style color and
 * caches the result by icon file path. A caller asks `getIconDrawable` with a model name and gets
 * null until the icon is ready. The worker resolves the model's path, records the model-to-path
 * mapping, loads the file through the shared image loader, tints the bitmap and stores it. It then
 * posts a delayed message that the main-thread handler turns into one `UpdateListener` callback,
 * so callers can ask again. Icon-data changes from the device-icon source clear the caches, at
 * most once per half hour, and also schedule that notification. Each shared collection is guarded
 * by synchronizing on itself.
 */
package com.zendavel.qmediatv.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DeviceIconLoadingHelper {
    /**
     * Built lazily by `get` and then reused for every caller.
     */
    private static DeviceIconLoadingHelper instance = null;
    /**
     * Maps model name to icon file path. Several models can share one path and so one drawable.
     */
    private final Map<String, String> mNamePathMap;
    /**
     * Maps icon file path to the tinted drawable, filled only by the worker's load callback.
     */
    private final Map<String, BitmapDrawable> mBitmaps;
    /**
     * Model names with a load queued or running, so repeat calls don't submit duplicate tasks. An
     * entry is removed when the load completes, fails or is cancelled, or when the path was
     * already cached.
     */
    private final Set<String> mRunningTaskSet;
    private final List<UpdateListener> mListener;
    private ExecutorService mExecutor;
    private Context ctx;
    private Handler mHandler;
    private Paint iconPainter;
    /**
     * Color last applied to `iconPainter`. It stays null until the first icon finishes loading.
     */
    private String colorString;
    /**
     * -1 means no icon-data change has been seen yet.
     */
    private long lastUpdateTime = -1L;

    private DeviceIconLoadingHelper(Context context) {
        ctx = context;
        mNamePathMap = new HashMap<String, String>();
        mBitmaps = new HashMap<String, BitmapDrawable>();
        mRunningTaskSet = new HashSet<String>();
        mListener = new ArrayList<UpdateListener>();
        // Core and maximum size are both 1, so loads run one at a time in submission order. The
        // unbounded queue holds the waiting loads.
        mExecutor = new ThreadPoolExecutor(1, 1, 30000,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

        // Bound to the main looper so listeners always run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Drops other pending messages so a burst of posts becomes one notification. For
                // example, loads finishing at 0, 0.2 and 0.5 s post messages due at 1.0, 1.2 and
                // 1.5 s. The 1.0 s message fires and removes the other two, and by then all three
                // icons are already stored.
                mHandler.removeMessages(0);
                notifyListener();
                return true;
            }
        });
        iconPainter = new Paint();
        QnapDeviceIcon.addCallback(mCallback);
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton holds no Activity.
     */
    public static DeviceIconLoadingHelper get(Context context) {
        if (instance == null) {
            instance = new DeviceIconLoadingHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void release() {
        // `getIconDrawable` builds a new executor when it finds this one shut down, so loading can
        // resume after `release`.
        mExecutor.shutdown();
        clearMemory();
    }

    public void clearMemory() {
        synchronized (mNamePathMap) {
            mNamePathMap.clear();
        }
        synchronized (mBitmaps) {
            mBitmaps.clear();
        }
        synchronized (mRunningTaskSet) {
            mRunningTaskSet.clear();
        }
        QmediaShareResource.getImageLoader(ctx).clearMemoryCache("DI");
    }

    /**
     * Returns the cached tinted drawable, or null while a load is started or already running. A
     * model seen for the first time has no path yet, so it always misses. Callers are expected to
     * call again after `onUpdate`.
     */
    public BitmapDrawable getIconDrawable(String modelName) {
        String path = null;
        synchronized (mNamePathMap) {
            path = mNamePathMap.get(modelName);
        }
        BitmapDrawable bitmap = null;
        synchronized (mBitmaps) {
            if(path !=null){
                bitmap = mBitmaps.get(path);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        // Checking and adding under one lock means concurrent callers submit only one task per
        // model.
        synchronized (mRunningTaskSet) {
            if (!mRunningTaskSet.contains(modelName)) {
                mRunningTaskSet.add(modelName);
                if (mExecutor.isShutdown()) {
                    mExecutor = new ThreadPoolExecutor(1, 1, 30000,
                            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
                }
                mExecutor.submit(new loadImageRunnable(modelName));
            }
        }
        return null;
    }

    public void addListener(UpdateListener listener) {
        synchronized (mListener) {
            if (!mListener.contains(listener)) {
                mListener.add(listener);
            }
        }
    }

    public void removeListener(UpdateListener listener) {
        synchronized (mListener) {
            mListener.remove(listener);
        }
    }
    /**
     * Called only from `mHandler`, so every `onUpdate` runs on the main thread.
     */
    private void notifyListener() {
        synchronized (mListener) {
            for (UpdateListener listener : mListener) {
                listener.onUpdate();
            }
        }
    }
    private IDeviceIcon.DataChangeCallback mCallback = new IDeviceIcon.DataChangeCallback() {
        @Override
        public void onDeviceIconDataChanged() {
            DebugLog.log("onDeviceIconDataChanged()");
            // Clear the cache on the first change, or once more than 30 minutes have passed since it
            boolean doUpdate = true;
            if(lastUpdateTime == -1L){
                lastUpdateTime = System.currentTimeMillis();
            }else{
                long updateTime = System.currentTimeMillis();
                // The window is 30 × 60 × 1000 = 1,800,000 ms. Suppose the first change at T
                // clears the caches. A change at T+10 min skips clearing, and a change at T+31 min
                // clears them and resets the time to T+31 min.
                if((updateTime - lastUpdateTime)<=30 * 60 * 1000){
                    doUpdate = false;
                } else {
                    lastUpdateTime = updateTime;
                }
            }
            DebugLog.log("onDeviceIconDataChanged() doUpdate");
            if(doUpdate) {
                clearMemory();
            }
            DebugLog.log("onDeviceIconDataChanged() clearMemory done");
            // Sent whether or not the caches were cleared, so views ask for their icons again.
            mHandler.sendEmptyMessageDelayed(0,1000);
        }
    };
    public interface UpdateListener {
        public void onUpdate();
    }

    /**
     * Runs on the executor thread. The image loader callbacks below finish the work.
     */
    private class loadImageRunnable implements Runnable {
        String modelName;

        public loadImageRunnable(String modelName) {
            this.modelName = modelName;
        }

        @Override
        public void run() {
            // With no path, nothing is recorded, the running flag is not cleared and no
            // notification is posted.
            final IconPath iconPath = QnapDeviceIcon.getPath(modelName);
            if(iconPath != null) {
                synchronized (mNamePathMap) {
                    // The mapping is stored before loading so that, once the drawable lands under
                    // this path, `getIconDrawable` can find it.
                    mNamePathMap.put(modelName, iconPath.path);
                }
                DebugLog.log("loadImageRunnable() " + iconPath.path);
                synchronized (mBitmaps) {
                    // Another model with the same path may already have filled this entry. In that
                    // case no load is made, and the caller only needs a notification.
                    if (mBitmaps.get(iconPath.path) == null) {
                        DebugLog.log("loadImageRunnable() bitmpas doesn't contain this bitmap");
                        // The file is requested with a 300×300 target size. The `mBitmaps` lock is
                        // held only while the load is issued, and the callbacks take it again.
                        QmediaShareResource.getImageLoader(ctx).loadImage("file://" + iconPath.path, iconPath.cacheName, new ImageSize((int) (300), (int) (300)), QmediaShareResource.NasIconOption, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                synchronized (mRunningTaskSet) {
                                    // Clearing the flag lets a later `getIconDrawable` try this
                                    // model again.
                                    mRunningTaskSet.remove(modelName);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Drawing through a `Canvas` needs a mutable bitmap, so the
                                // decoded one is copied to a mutable ARGB_8888 bitmap.
                                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                // True on the first tint, or when the style color has changed
                                // since the last one.
                                boolean diffColor = false;
                                if (colorString == null) {
                                    diffColor = true;
                                    colorString = QnapDeviceIcon.getCurrentStyleColorString();
                                    int color = Color.parseColor(colorString);
                                    // SRC_ATOP keeps the icon's alpha and replaces its color.
                                    // Opaque pixels take the style color and transparent pixels
                                    // stay transparent.
                                    PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                    iconPainter.setColorFilter(filter);
                                } else {
                                    String tmpString = QnapDeviceIcon.getCurrentStyleColorString();
                                    if (!colorString.equals(tmpString)) {
                                        diffColor = true;
                                        colorString = tmpString;
                                        int color = Color.parseColor(colorString);
                                        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                        iconPainter.setColorFilter(filter);
                                    }
                                }
                                // Tint the icon with the current style color
                                Canvas canvas = new Canvas(bitmap);
                                canvas.drawBitmap(bitmap, 0, 0, iconPainter);
                                final BitmapDrawable bitmapDrawable = new BitmapDrawable(ctx.getResources(), bitmap);
                                synchronized (mBitmaps) {
                                    // After a color change, icons tinted in the old color are
                                    // dropped. Their model-to-path entries stay, so those models
                                    // miss by path and reload in the new color.
                                    if(diffColor){
                                        mBitmaps.clear();
                                    }
                                    mBitmaps.put(iconPath.path, bitmapDrawable);
                                }
                                synchronized (mRunningTaskSet) {
                                    mRunningTaskSet.remove(modelName);
                                }
                                // Delayed so several completions share one listener update through
                                // the handler.
                                mHandler.sendEmptyMessageDelayed(0,1000);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                synchronized (mRunningTaskSet) {
                                    mRunningTaskSet.remove(modelName);
                                }
                            }
                        });
                    } else {
                        // The drawable already exists under this path, so only the flag and the
                        // notification are needed.
                        synchronized (mRunningTaskSet) {
                            mRunningTaskSet.remove(modelName);
                        }
                        mHandler.sendEmptyMessageDelayed(0,1000);
                    }
                }
            }
        }
    }

}
