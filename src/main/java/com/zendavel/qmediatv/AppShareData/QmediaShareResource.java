/*
 * Holds process-wide shared objects and helpers for the app: a singleton that keeps the server
 * controller, the station API wrapper and a table of sessions, plus static caches for drawables,
 * the card presenter selector and image-loader setup. A local transfer HTTP server is started
 * lazily by the getUrlFromTransferHttpServer overloads and turns remote media addresses into
 * transfer URLs; each overload falls back to its input when the server cannot start or returns no
 * URL. Dialog helpers post alert dialogs to the UI thread, and a Handler shows or hides one static
 * loading dialog in response to message codes 1 and 2. Most state is static, so it lasts as long
 * as the process unless a release or clear method resets it.
 */
package com.zendavel.qmediatv.AppShareData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.KeyedImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zendavel.TransferHttpServer.Service.TransferHttpServer;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.DefaultImageOptions;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaStationApiWrapper;
import com.zendavel.qmediatv.StationWrapper.UnsafeOkHttpClient;
import com.zendavel.qmediatv.Widget.dialog.LoadingDialog;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.lanmetro.base.ui.widget.imageprocess.QBU_ThumbnailDecoderV2;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.debugtools.DebugLog;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

public class QmediaShareResource {
    /**
     * Created on first call to getSingletonObject. Instance fields such as serverController and
     * mSessionList are shared through this one object.
     */
    private  static QmediaShareResource mInstance;

    /**
     * Static, so getDomainList can reach it without the singleton. It stays null until
     * getQMediaAPI(Context) creates it, and again after releaseQMediaAPI.
     */
    private static QmediaStationApiWrapper mQmediaAPI = null;
    /**
     * Hashtable synchronizes each call and rejects null keys and values, so setSession with a null
     * key or session throws NullPointerException.
     */
    private Hashtable<String, QCL_Session> mSessionList = new Hashtable<String, QCL_Session>();//<site name, instance>
    private QBW_ServerController serverController;
    /**
     * Keyed by drawable resource id. Every caller asking for the same id gets the same Drawable
     * object back until clearReusableDrawable empties the map.
     */
    private static Map<Integer, Drawable > mReusableDrawableMap = new HashMap<Integer, Drawable >();//resid,drawable
    private static CardPresenterSelector mCardPresenterSelector = null;
    /**
     * Set once initPicasso has run, so later calls skip building another Picasso instance.
     */
    private static boolean mIsPicassoInited = false;
    /**
     * Holds the result of the last checkIsFireTv call; isFireTv reports false until that method
     * has run.
     */
    private static boolean mIsFireTv = false;
    private static String mAppUserAgentName = "";

    public static final String KEY_LOADING_DIALOG_TITLE = "loading_dialog_title";
    public static final String AMAZON_FEATURE_FIRE_TV = "amazon.hardware.fire_tv";

    private static TransferHttpServer mTransferHttpServer = null;
    private static LoadingDialog    mLoadingDialog = null;
    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }
    public static final String MUSIC_TYPE="music";
    public static final String AUDIO_TYPE="audio";

    /**
     * Options for NAS icons: images are cached in memory but not on disc, and display callbacks
     * are posted through a handler on the main looper.
     */
    public static final DisplayImageOptions NasIconOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(false)
            .handler(new Handler(Looper.getMainLooper())).build();

    /**
     * Set by getEmptyDialogClickListener and cleared again when any dialog button built by
     * showAlertDialog, or the empty listener itself, is clicked.
     */
    private static DialogInterface.OnClickListener mDismissDialogClickListener = null;

    /**
     * Synchronized so two threads calling it for the first time cannot each create their own
     * instance.
     */
    public synchronized static QmediaShareResource getSingletonObject() {
        if (mInstance == null) {
            mInstance = new QmediaShareResource();
        }
        return mInstance;
    }

    /**
     * Creates the controller on first call with the given context and then returns the same one.
     * The no-argument overload below returns null until this has run, or after
     * releaseServerController.
     */
    public QBW_ServerController getServerController (Context context) {
        if( serverController==null ) {
            serverController= new QBW_ServerController(context);
        }
        return serverController;
    }
    public QBW_ServerController getServerController () {
        return serverController;
    }
    public void releaseServerController(){
        serverController=null;
    }



    /**
     * Same lazy pattern as getServerController, but the wrapper is held in a static field, so it
     * is shared across the process.
     */
    public QmediaStationApiWrapper getQMediaAPI(Context context) {
        if( mQmediaAPI== null ) {
            mQmediaAPI = new QmediaStationApiWrapper(context);
        }
        return mQmediaAPI;
    }

    public QmediaStationApiWrapper getQMediaAPI() {
        return mQmediaAPI;
    }
    public void releaseQMediaAPI(){
        mQmediaAPI = null;
    }


    public void setSession(String key, QCL_Session a_Session ) {
        mSessionList.put(key, a_Session);
    }

    public QCL_Session getSession(String key ) {
        return mSessionList.get( key );
    }

    /**
     * Returns true only if a session was stored under the key.
     */
    public boolean removeSession(String key ) {
        return mSessionList.remove(key)!=null;
    }

    /**
     * Loads the drawable through the context only on the first request for an id; later calls
     * reuse the cached object, whichever context they pass.
     */
    public static Drawable getReusableDrawable( Context context, int iconResID ) {
        Drawable drawable = mReusableDrawableMap.get( iconResID );
        if( drawable == null ) {
            drawable = context.getDrawable( iconResID );
            mReusableDrawableMap.put( iconResID,  drawable );
        }
        return drawable;
    }

    /**
     * Builds a Picasso instance whose downloader uses the OkHttp client from UnsafeOkHttpClient,
     * and logs every failed load.
     */
    public static void initPicasso (Context context) {
        if( mIsPicassoInited ) {
            return;
        }
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(new OkHttpDownloader(UnsafeOkHttpClient.getUnsafeOkHttpClient()));
        builder.listener(new Picasso.Listener()
        {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception)
            {
                DebugLog.log("Picasso load fail:"+exception.toString());
            }
        });
        // Picasso.setSingletonInstance throws IllegalStateException when a singleton already
        // exists, so that case is caught and ignored. The flag below is set either way so this is
        // not tried again.
        try {
            Picasso.setSingletonInstance(builder.build());
        }catch (IllegalStateException e) {
            // singleton instance already set
        }
        mIsPicassoInited = true;
    }

    public static void clearReusableDrawable() {
            mReusableDrawableMap.clear();
    }


    /**
     * Creates the selector on first call; clearCardPresenterSelector forces a new one to be built
     * from the next context passed in.
     */
    public static CardPresenterSelector getCardPresenterSelector (Context context) {
        if( mCardPresenterSelector == null ) {
            mCardPresenterSelector = new CardPresenterSelector(context);
        }
        return mCardPresenterSelector;
    }

    public static void clearCardPresenterSelector() {
        mCardPresenterSelector = null;
    }

    /**
     * type must not be null, since equals is called on it. Both "audio" and "music" count as
     * audio.
     */
    public static boolean isAudioType (String type) {
        return (type.equals(AUDIO_TYPE)||type.equals(MUSIC_TYPE));
    }

    /**
     * Prefers the external cache directory and falls back to internal cache; returns null when
     * context is null.
     */
    public static File getAvailableCacheDir (Context context) {
        File cacheDir = null;
        if( context!= null ) {
            cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }

        }
        return cacheDir;
    }

    /**
     * Decides whether the server file for audioEntry fits in the cache. Free space is read from
     * external storage when an external cache dir exists, otherwise from system storage; with a
     * null context it stays 0. A null audioEntry gives false.
     */
    public static boolean checkCacheSpaceAvailable(Context context, QCL_AudioEntry audioEntry) {
        boolean isOk = false;
        File cacheDir = null;
        long availableSize = 0;
        if( audioEntry!= null ) {
            if( context!= null ) {
                cacheDir = context.getExternalCacheDir();
                if (cacheDir != null) {
                    availableSize = QCL_StorageHelper.getExternalAvailableSpaceInBytes();
                } else {
                    cacheDir = context.getCacheDir();
                    if (cacheDir != null) {
                        availableSize = QCL_StorageHelper.getSystemFreeSpaceInBytes();
                    }
                }
            }
            long neededSize = MusicCommonResource.getServerFileSize( audioEntry );
            isOk = availableSize>neededSize;
            // If space is short but the audio cache already uses more than the file needs, old
            // files are pruned and space is measured again. Example: file needs 50 MB, 30 MB free,
            // cache holds 200 MB, so files older than 31 days are deleted and the free space is
            // read once more.
            if( !isOk ) {
                //Check cache folder to see we can clear it to get space to store
                long cacheAudioUsingSize = MusicCommonResource.getCacheFolderUsingSpace(context);
                if( cacheAudioUsingSize>neededSize ) {
                    //Try to remove old cache data
                    for (File file : QCL_StorageHelper.getCacheDirectory(context).listFiles()) {
                        // 1000 ms × 60 × 60 × 24 × 31 is 31 days; only files last modified before
                        // that cutoff are deleted.
                        if (file.lastModified()+ (1000L * 60 * 60 * 24 * 31) < System.currentTimeMillis())
                        {
                            file.delete();
                        }
                    } //only delete very old cache file
                    // Re-reads free space for the cache directory itself after deleting. Note that
                    // this check uses >= while the first check uses >.
                    availableSize = QCL_StorageHelper.getCacheAvailableSpaceInBytes(QCL_StorageHelper.getCacheDirectory(context).getPath());
                    isOk = availableSize>=neededSize;
                }
            }
        }

        return isOk;
    }

    /**
     * Shows a non-cancelable dialog on the UI thread. Context must be an Activity: the cast runs
     * inside the try, so a non-Activity context only gets an exception logged and no dialog. Pass
     * -1 as iconResID for no icon. A button is added only when its listener is non-null.
     */
    public static void showAlertDialog( final Context context,
                                        final String title,
                                        final String message,
                                        final int iconResID,
                                        final String positiveButtonText,
                                        final DialogInterface.OnClickListener positiveButtonClickListener,
                                        final String negativeButton,
                                        final DialogInterface.OnClickListener negativeButtonClickListener) {
        if( context != null ) {
            try{
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        // The check runs inside the posted Runnable, when the dialog is about to
                        // be built, not when showAlertDialog is called.
                        if( context.getApplicationContext() != null ) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle(title);
                            if( iconResID!=-1 ) {
                                alertDialog.setIcon(iconResID);
                            }
                            alertDialog.setMessage( message );
                            if( positiveButtonClickListener!=null ) {
                                // Each button dismisses the dialog before calling the caller's
                                // listener, then clears mDismissDialogClickListener.
                                alertDialog.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        if( positiveButtonClickListener != null ) {
                                            positiveButtonClickListener.onClick( dialogInterface, i );
                                        }
                                        mDismissDialogClickListener = null;
                                    }
                                });
                            }
                            if( negativeButtonClickListener!=null ) {
                                alertDialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        if ( negativeButtonClickListener != null) {
                                            negativeButtonClickListener.onClick(dialogInterface, i);
                                        }
                                        mDismissDialogClickListener = null;
                                    }
                                });
                            }
                            final AlertDialog dialog = alertDialog.create();
                            // Gives the positive button focus once the dialog is shown, so key
                            // navigation starts on it.
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {
                                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    button.setFocusable(true);
                                    button.setFocusableInTouchMode(true);
                                    button.requestFocus();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }catch(Exception ex){
                DebugLog.log(ex);
            }
        }
    }

    /**
     * Returns a listener that does nothing except clear mDismissDialogClickListener. It is stored
     * in that static field, so each call replaces the previous one.
     */
    public static DialogInterface.OnClickListener getEmptyDialogClickListener() {
        mDismissDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mDismissDialogClickListener = null;
            }
        };
        return mDismissDialogClickListener;
    }
    /**
     * Linear scan that returns the first key, in the map's iteration order, whose value equals
     * value. Objects.equals lets a null value match a null entry. Returns null when nothing
     * matches.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Maps label strings "0" to "6" to the select_* colors. Any other string, like "0" itself,
     * gives select_white. labelStr must not be null.
     */
    public static int convertLabelToColor(Context context,String labelStr) {
        int color =context.getResources().getColor(R.color.select_white);
        if                 (labelStr.equals("0"))
            color = context.getResources().getColor(R.color.select_white);
        else if                 (labelStr.equals("1"))
            color = context.getResources().getColor(R.color.select_yellow);
        else if                 (labelStr.equals("2"))
            color = context.getResources().getColor(R.color.select_red);
        else if                 (labelStr.equals("3"))
            color = context.getResources().getColor(R.color.select_blue);
        else if                 (labelStr.equals("4"))
            color = context.getResources().getColor(R.color.select_green);
        else if                 (labelStr.equals("5"))
            color = context.getResources().getColor(R.color.select_brown);
        else if                 (labelStr.equals("6"))
            color = context.getResources().getColor(R.color.select_purple);
        return color;
    }

    /**
     * Initializes the shared KeyedImageLoader only on first use. It uses a weak memory cache
     * capped at 20 MB, two threads, one cached size per image, and LIFO queueing so the most
     * recently requested images are processed first. Decoding goes through QBU_ThumbnailDecoderV2.
     */
    public static KeyedImageLoader getImageLoader(Context context){
        KeyedImageLoader imageLoader = KeyedImageLoader.getInstance();
        if(KeyedImageLoader.getInstance().isInited()==false) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCache(new WeakMemoryCache())
                    .threadPoolSize(2)
                    .memoryCacheSize( 20 * 1024 * 1024 )
                    .threadPriority(Thread.NORM_PRIORITY)
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .imageDecoder( new QBU_ThumbnailDecoderV2(false,context) )
                    .defaultDisplayImageOptions(DefaultImageOptions.optionsDefault).build();
            KeyedImageLoader.getInstance().init(config);
        }

        return imageLoader;
    }
    /**
     * Decodes a raw image resource scaled down near the screen size and sets it as the view's
     * background. A null view or id 0 does nothing.
     */
    public static void setBackgroundImage( Activity context, View view, int id ){
        if( view == null ) {
            return;
        }
        if( id == 0 ){
            return;//if id=0, don't do everything below
        }

        Display display = context.getWindowManager().getDefaultDisplay();
        Point windowSize = new Point();
        display.getSize(windowSize);
        int width = windowSize.x;
        int height = windowSize.y;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        // This first pass reads only the image dimensions into outWidth and outHeight without
        // allocating a bitmap. The stream is then closed and a new one is opened for the real
        // decode.
        options.inJustDecodeBounds = true;
        InputStream boundsStream = context.getResources().openRawResource(id);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            IOUtils.closeQuietly(boundsStream);
        }
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving still covers the screen in both
        // dimensions. Example: a 3840×2160 image on a 1920×1080 screen: at size 1, 3840/2 ≥ 1920
        // and 2160/2 ≥ 1080, so it becomes 2; at 2, 3840/4 < 1920, so the loop stops and the
        // bitmap is decoded at 1920×1080.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        InputStream imageResStream = context.getResources().openRawResource(id);
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeStream(imageResStream, null, options);
        } finally {
            IOUtils.closeQuietly(imageResStream);
        }
        view.setBackground( new BitmapDrawable(context.getResources(), bmp));
    }

    /**
     * With isMyfiles true, creates the server if needed and starts it; on failure the field is
     * reset to null so callers fall back to the raw address. With false, stops any running server,
     * clears the field and returns true.
     */
    public static boolean startTransferHttpServer (Context context, boolean isMyfiles, String user_agent) {
        if( isMyfiles ) {
            if (mTransferHttpServer == null) {
                mTransferHttpServer = new TransferHttpServer(context);
            }
            boolean isOk = mTransferHttpServer.startHttpServer(user_agent);
            if( !isOk ) {
                mTransferHttpServer = null;
            }
            return isOk;
        }
        //close http server
        if( mTransferHttpServer != null ) {
            mTransferHttpServer.stopHttpServer();

        }
        mTransferHttpServer = null;
        return true;
    }

    /**
     * Same as the next overload with isMyfiles set to true.
     */
    public static String getUrlFromTransferHttpServer( Context context, String
            nasEntry, String nasSid, String user_agent ) {
        return getUrlFromTransferHttpServer( context, nasEntry, nasSid, true, user_agent );
    }
    public static String getUrlFromTransferHttpServer( Context context, String
            mediaNasInfo, String nasSid, boolean isMyfiles, String user_agent ) {
        // Only strings beginning with "http" go through the transfer server; anything else,
        // including null, is returned unchanged.
        if( (mediaNasInfo!=null) && ( mediaNasInfo.startsWith("http") || mediaNasInfo.startsWith("https") ) ) {
            startTransferHttpServer(context, true, user_agent);
            // A null server here means startTransferHttpServer failed, so the original address is
            // used as is.
            if( mTransferHttpServer == null ) {
                return mediaNasInfo;
            }
            String result = mTransferHttpServer.getTransferUrl(mediaNasInfo, nasSid, isMyfiles );
            if( result!=null ) {
                mediaNasInfo = result;
            }
            return mediaNasInfo;
        }
        return mediaNasInfo;
    }
    /**
     * Unlike the overload above, this one does not check the input for null or an "http" prefix
     * before handing it to the server with url_type.
     */
    public static String getUrlFromTransferHttpServer( Context context, String
            mediaNasInfo,String url_type, String nasSid, String user_agent ) {
        startTransferHttpServer(context, true, user_agent);
        if( mTransferHttpServer == null ) {
            return mediaNasInfo;
        }
        String result = mTransferHttpServer.getTransferUrl(mediaNasInfo, url_type, nasSid );
        if( result!=null ) {
            mediaNasInfo = result;
        }
        return mediaNasInfo;
    }
    /**
     * Variant that also passes file_name to the server. The input is kept whenever the server is
     * unavailable or returns null.
     */
    public static String getUrlFromTransferHttpServer( Context context, String
            mediaNasInfo,String url_type, String file_name, String nasSid, String user_agent ) {
        startTransferHttpServer(context, true, user_agent);
        if( mTransferHttpServer == null ) {
            return mediaNasInfo;
        }
        String result = mTransferHttpServer.getTransferUrl(mediaNasInfo, url_type, file_name, nasSid );
        if( result!=null ) {
            mediaNasInfo = result;
        }
        return mediaNasInfo;
    }
    /**
     * A null cdssUrl returns at once without starting the server.
     */
    public static String getUrlFromTransferHttpServer( Context context, String
            cdssUrl, String user_agent ) {
        if( cdssUrl == null ) {
            return cdssUrl;
        }
        startTransferHttpServer(context, true, user_agent);
        if( mTransferHttpServer == null ) {
            return cdssUrl;
        }
        String result =mTransferHttpServer.getTransferUrl(cdssUrl);
        if( result!=null) {
            cdssUrl = result;
        }
        return cdssUrl;
    }

    /**
     * Queries the package manager for the Fire TV system feature and caches the answer for
     * isFireTv.
     */
    public static boolean checkIsFireTv(Context context)
    {
        mIsFireTv = context.getPackageManager().hasSystemFeature(AMAZON_FEATURE_FIRE_TV);
        return mIsFireTv;
    }

    public static boolean isFireTv()
    {
        return mIsFireTv;
    }

    public static String getAppUserAgentName()
    {
        return mAppUserAgentName;
    }

    public static void setAppUserAgentName( String user_agent )
    {
        mAppUserAgentName = user_agent;
    }

    /**
     * Replaces every "+" with "%20", for example "a+b+c" becomes "a%20b%20c". str must not be
     * null.
     */
    public static String replaceBlank(String str)
    {
        if (str.contains("+")) {
            return str.replace("+", "%20");
        }
        return str;
    }

    /**
     * Returns null when the static API wrapper has not been created with getQMediaAPI(Context).
     */
    public static QCL_DomainIPList getDomainList (Context context, QBW_CommandResultController cmdResult ) {
        if( mQmediaAPI != null ) {
            return mQmediaAPI.getDomainList( context, cmdResult );
        }
        return null;
    }
    /**
     * Builds a Handler that drives the single static mLoadingDialog. The Handler binds to the
     * calling thread's looper, but messages are acted on only when handled on the main looper.
     * Returns null for a null activity.
     */
    public static Handler getLoadingDialogHandler( final Activity activity ) {
        if( activity == null ) {
            return null;
        }
        Handler loadingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (Looper.myLooper() == Looper.getMainLooper()) {
                    switch (msg.what) {
                        // Code 1: shows a new dialog unless one is already showing, and sets the
                        // dialog text from the KEY_LOADING_DIALOG_TITLE entry of the message data
                        // when that key is present. Nothing happens while the activity is
                        // finishing.
                        case 1:
                            try {
                                if( !activity.isFinishing() ) {
                                    if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
                                        mLoadingDialog = new LoadingDialog(activity, R.style.Theme_AppCompat_NoActionBar);
                                        if (mLoadingDialog != null) {
                                            mLoadingDialog.show();
                                        }
                                    }
                                    if (msg.getData().containsKey(KEY_LOADING_DIALOG_TITLE)) {
                                        String title = msg.getData().getString(KEY_LOADING_DIALOG_TITLE);
                                        mLoadingDialog.setText(title);
                                    }
                                }
                            }catch (Exception ex){
                                DebugLog.log(ex);
                            }
                            break;
                        // Code 2: dismisses the dialog if it is showing and the activity is not
                        // finishing, then drops the reference either way so the next code 1
                        // creates a new dialog.
                        case 2:
                            try {
                                if (mLoadingDialog != null && mLoadingDialog.isShowing()&&(!activity.isFinishing())) {
                                    mLoadingDialog.dismiss();
                                }
                            }catch (Exception ex){
                                DebugLog.log(ex);
                            }
                            mLoadingDialog = null;
                            break;
                    }
                }
            }
        };
        return loadingHandler;
    }

    /**
     * Only exact values 0, 20, 40, 60, 80 and 100 pick a matching star image; any other value,
     * such as 70, falls to the default zero-star image.
     */
    public static int getRatingImageResource(int stars){
        switch (stars){
            case 100:
                return R.drawable.player_info_rating_5;
            case 80:
                return R.drawable.player_info_rating_4;
            case 60:
                return R.drawable.player_info_rating_3;
            case 40:
                return R.drawable.player_info_rating_2;
            case 20:
                return R.drawable.player_info_rating_1;
            case 0:
            default:
                return R.drawable.player_info_rating_0;

        }
    }
}
