/*
 * Wraps a started-and-bound playback service behind a process-wide singleton so screens can drive
 * playback without holding the connection themselves. initialize creates the instance or rebinds
 * it, and deInitialize unbinds and stops the service. Binding is asynchronous: until
 * AudioServiceBinder receives the connection, mAudioPlayerService is null, so each control method
 * does nothing and each getter returns a default, while status listeners are queued and handed
 * over on connect. The service reference, token, intent and connection map are shared state that
 * the unbind, force-stop and disconnect paths reset to null.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AudioPlayerManager
{
    private static final String TAG = "AudioPlayerManager - ";
    /**
     * Shared instance, replaced only inside the synchronized static methods.
     */
    private static AudioPlayerManager sInstance = null;
    private Activity mActivity  = null;
    private QCL_Server mServer  = null;
    /**
     * Set only in onServiceConnected and cleared on unbind, force stop or disconnect; while null,
     * every control call below is skipped.
     */
    private AudioPlayerService mAudioPlayerService = null;
    /**
     * Holds the context wrapper used for binding; non-null means a bind request succeeded, which
     * keeps initialize from binding again.
     */
    private AudioServiceToken mAudioServiceToken   = null;


    private Intent mAudioPlayerServiceIntent               = null;
    /**
     * Maps each binding wrapper to its connection so unbinding can find the connection with the
     * wrapper kept in the token; once it is empty, the service is stopped.
     */
    private HashMap<Context, AudioServiceBinder>  mConnectionMap = new HashMap<Context, AudioServiceBinder>();
    /**
     * Listeners registered while no service is connected; drained and cleared when the service
     * connects.
     */
    private Set<AudioPlayerStatusListener> mPlayerStatusListener = Collections.synchronizedSet(new HashSet<AudioPlayerStatusListener>());

    /**
     * Message code sent to the caller's Handler when playbackFileList gets a null or empty list.
     */
    public static final int ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY = 26;


    /**
     * Creates the instance on first call; later calls reuse it and bind again only if no token is
     * held, for example after a failed bind.
     */
    public synchronized static AudioPlayerManager initialize(Context context, QCL_Server server)
    {
        if (sInstance == null)
        {
            sInstance = new AudioPlayerManager(context, server);

        }
        else
        {
            sInstance.audioPlayerManager(context, server);
        }

        return sInstance;
    }

    /**
     * Unbinds and stops the service, then drops the instance so the next initialize starts fresh.
     */
    public synchronized static void deInitialize()
    {
        if (sInstance != null)
        {
            sInstance.release();
            sInstance = null;
        }
    }

    /**
     * Null before initialize or after deInitialize, so callers must check.
     */
    public synchronized static AudioPlayerManager getInstance()
    {
        return sInstance;
    }


    /**
     * Binds only when no token is held, so repeated initialize calls don't open a second
     * connection.
     */
    private void audioPlayerManager(Context context, QCL_Server server)
    {
        if (this.mAudioServiceToken == null)
            this.mAudioServiceToken = bindAudioPlayerService(context, null);
    }

    private AudioPlayerManager(Context context, QCL_Server server)
    {
        audioPlayerManager(context, server);
    }

    /**
     * Returns a token for the wrapper on success, or null if binding was refused or threw; the
     * caller then keeps a null token and a later initialize retries.
     */
    private AudioServiceToken bindAudioPlayerService(Context context, ServiceConnection callback)
    {
        ContextWrapper cw = new ContextWrapper(context);
        try
        {
            mAudioPlayerServiceIntent = new Intent(cw, AudioPlayerService.class);
            // Starting the service first keeps it running on its own; with flags 0, bindService
            // does not create the service, so without this call the binding would wait for a
            // service that never starts.
            cw.startService(mAudioPlayerServiceIntent);
            AudioServiceBinder binder = new AudioServiceBinder(callback);
            if (cw.bindService((new Intent()).setClass(cw, AudioPlayerService.class), binder, 0))
            {
                mConnectionMap.put(cw, binder);
                DebugLog.log(TAG + "bindToAudioPlayerService startService");
                return new AudioServiceToken(cw);
            }
        }
        catch (Exception localException)
        {
            DebugLog.log(localException);
        }
        return null;
    }

    public void pause()
    {
        if (mAudioPlayerService != null)
            mAudioPlayerService.pause();
    }

    public void previous()
    {
        if (mAudioPlayerService != null)
            mAudioPlayerService.playPrevious();
    }

    public void next()
    {
        if (mAudioPlayerService != null)
            mAudioPlayerService.playNext();
    }

    public void play()
    {
        if (mAudioPlayerService != null)
            mAudioPlayerService.play();
    }

    public boolean isPlaying()
    {
        return mAudioPlayerService != null && mAudioPlayerService.isPlaying();
    }

    public void resetAll()
    {
        if (mAudioPlayerService != null)
            mAudioPlayerService.resetAll();
    }

    /**
     * Unbinding clears the token when it removes the last connection, in which case
     * forceStopAudioService only logs and returns; it does the stopping when the token is still
     * held, for instance after unbinding threw.
     */
    private void release()
    {
        unbindAudioPlayerService(mAudioServiceToken);
        forceStopAudioService();
    }

    /**
     * Removes the token's connection and, when no connection is left, resets and stops the service
     * and clears the shared fields; errors are logged, not thrown.
     */
    private void unbindAudioPlayerService(AudioServiceToken token)
    {
        if (token == null)
        {
            DebugLog.logE(TAG + "Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.wrappedContext;
        try
        {
            AudioServiceBinder binder = mConnectionMap.remove(cw);
            if (binder == null)
            {
                DebugLog.logE(TAG + "Trying to unbind for unknown Context");
                return;
            }
            cw.unbindService(binder);
            // Only the last connection stops the service, so other bound contexts keep playback
            // alive.
            if (mConnectionMap.isEmpty())
            {
                if (mAudioPlayerServiceIntent != null)
                {
                    mAudioPlayerService.resetAll();
                    cw.stopService(mAudioPlayerServiceIntent);
                    DebugLog.log(TAG + "unbindFromAudioPlayerService stopService");
                }
                mAudioPlayerServiceIntent = null;
                mAudioPlayerService = null;
                mAudioServiceToken = null;
            }
        }
        catch (Exception localException)
        {
            DebugLog.log(localException);
        }

    }

    /**
     * Identifies one binding by the wrapper it was made with; the same object is the key in
     * mConnectionMap.
     */
    private class AudioServiceToken
    {
        ContextWrapper wrappedContext;

        AudioServiceToken(ContextWrapper context)
        {
            this.wrappedContext = context;
        }
    }

    /**
     * Receives the connection result and forwards both events to an optional extra
     * ServiceConnection, which the shown bind passes as null.
     */
    private class AudioServiceBinder implements ServiceConnection
    {
        ServiceConnection callback = null;

        AudioServiceBinder(ServiceConnection callback)
        {
            this.callback = callback;
        }

        public void onServiceConnected(ComponentName compName, IBinder service)
        {

            AudioPlayerService.ServiceBinder binder = (AudioPlayerService.ServiceBinder)service;
            // From here on, control calls reach the service.
            mAudioPlayerService = binder.getService();

            // Hand over listeners registered before the service was connected
            if (mPlayerStatusListener.size() > 0)
            {
                for (AudioPlayerStatusListener listener : mPlayerStatusListener)
                {
                    mAudioPlayerService.setOnPlayerStatusChangeListener(listener);
                }
                // Cleared after hand-over so a later reconnect does not register the same
                // listeners twice.
                mPlayerStatusListener.clear();
            }

            if (callback != null)
                callback.onServiceConnected(compName, service);

        }

        public void onServiceDisconnected(ComponentName compName)
        {
            if (callback != null)
                callback.onServiceDisconnected(compName);
            // A lost service tears down the whole binding, so the manager keeps no reference to
            // it; a new initialize is needed to bind again.
            release();
        }
    }

    /**
     * Unbinds and stops the service however many connections remain, then clears the service and
     * token; without a token it only logs.
     */
    public void forceStopAudioService()
    {
        if (mAudioServiceToken == null)
        {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }

        try
        {
            if (mAudioPlayerServiceIntent != null && mAudioServiceToken.wrappedContext != null)
            {
                if (mConnectionMap != null && mConnectionMap.size() > 0)
                {
                    AudioServiceBinder binder = mConnectionMap.remove(mAudioServiceToken.wrappedContext);
                    if (binder != null)
                    {
                        mAudioServiceToken.wrappedContext.unbindService(binder);
                    }
                    // Every remaining connection entry is dropped too, though only the token's one
                    // is unbound.
                    mConnectionMap.clear();
                }

                mAudioServiceToken.wrappedContext.stopService(mAudioPlayerServiceIntent);
                mAudioPlayerServiceIntent = null;
            }

            DebugLog.log("mAudioPlayerService = null");
            mAudioPlayerService = null;
            mAudioServiceToken = null;
        }
        catch (Exception localException)
        {
            DebugLog.log(localException);
        }

    }

    public void setShuffleMode(int mode)
    {
        if (mAudioPlayerService != null)
            mAudioPlayerService.setShuffleMode(mode);
    }

    public void setRepeatMode(int mode)
    {
        if (mAudioPlayerService != null)
            mAudioPlayerService.setRepeatMode(mode);
    }

    /**
     * Before the service connects, the listener is queued and registered on connect.
     */
    public void setOnPlayerStatusChangeListener(AudioPlayerStatusListener listener)
    {
        if (mAudioPlayerService != null)
            mAudioPlayerService.setOnPlayerStatusChangeListener(listener);
        else
            mPlayerStatusListener.add(listener);
    }

    public void setHandlerCallback(Handler callback)
    {
        if (mAudioPlayerService != null)
            mAudioPlayerService.setHandlerCallback(callback);
    }

    public void setRemoteControlable(boolean isRemoteControlable)
    {
        if (mAudioPlayerService != null)
            mAudioPlayerService.setRemoteControlable(isRemoteControlable);
    }

    /**
     * Reaches only a connected service; a listener still queued from before the connection stays
     * in the queue.
     */
    public void removePlayerStatusChangeListener(AudioPlayerStatusListener listener)
    {
        if (mAudioPlayerService != null)
            mAudioPlayerService.removePlayerStatusChangeListener(listener);
    }


    /**
     * Rejects a null or empty list by sending ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY to callback
     * if one is given; otherwise optionally shows a toast and passes on a new list holding the
     * same entries, so later changes to the caller's list do not reach the queue.
     */
    public void playbackFileList(Activity activity, ArrayList<QCL_AudioEntry> mAudioEntryList, int index, Handler callback, boolean isShowToast)
    {
        if (mAudioEntryList == null || mAudioEntryList.size() == 0)
        {
            if(callback != null)
                callback.sendEmptyMessage(ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY);
            return;
        }

        if (isShowToast)
        {
            QCL_HelperUtil.toastMessage(activity, activity.getResources().getString(R.string.playing_now), Toast.LENGTH_SHORT);
        }
        ArrayList<QCL_AudioEntry> mPlayAudioEntryList = new ArrayList<QCL_AudioEntry>();
        mPlayAudioEntryList.addAll(mAudioEntryList);
        playbackFileList(mPlayAudioEntryList, index);
    }


    /**
     * Does nothing while the service is not connected. An index outside the list falls back to the
     * first entry: with three entries, index 5 or -1 starts at entry 0, while index 2 starts at
     * entry 2.
     */
    private void playbackFileList(ArrayList<QCL_AudioEntry> mAudioEntryList, int index)
    {
        if (mAudioPlayerService != null)
        {
            QCL_AudioEntry audio = null;
            if (mAudioEntryList.size() > 0)
            {
                if (index > -1 && index < mAudioEntryList.size())
                {
                    audio = mAudioEntryList.get(index);
                }
                else
                {
                    audio = mAudioEntryList.get(0);
                }
                mAudioPlayerService.changePlaylistAndPlay(mAudioEntryList, audio, 0);
            }
            else
            {
                mAudioPlayerService.clearPlaylist();
            }

        }
    }


    public void playbackFileFromNowPlayingList(QCL_AudioEntry audioEntry, Handler callback)
    {
        if (audioEntry == null)
        {
            return;
        }
        if (mAudioPlayerService != null)
        {
            mAudioPlayerService.playFile(audioEntry);
        }
    }


    public void seek(int progress)
    {
        if (mAudioPlayerService != null)
        {
            mAudioPlayerService.seek(progress);
        }
    }

    /**
     * This getter and the ones below return a default when no service is connected or the call
     * throws: null here, -1 for the index, 0 for status, modes, duration and position.
     */
    public ArrayList<QCL_AudioEntry> getNowPlayingList()
    {
        try
        {
            if (mAudioPlayerService != null)
                return mAudioPlayerService.getQueue();
        }
        catch (Exception localException)
        {

            DebugLog.log(localException);

        }
        return null;
    }


    public int getCurrentAudioIndex()
    {
        try
        {
            if (mAudioPlayerService != null)
                return mAudioPlayerService.getCurrentAudioIndex();
        }
        catch (Exception localException)
        {
            DebugLog.log(localException);
        }
        return -1;
    }


    public int getPlayerStatus()
    {
        try
        {
            if (mAudioPlayerService != null)
                return mAudioPlayerService.getCurrentPlayerStatus();
        }
        catch (Exception localException)
        {
            DebugLog.log(localException);
        }
        return 0;
    }


    public QCL_AudioEntry getCurrentPlaybackFile()
    {
        try
        {
            if (mAudioPlayerService != null)
                return mAudioPlayerService.getCurrentFile();
        }
        catch (Exception localException)
        {
            DebugLog.log(localException);
        }
        return null;
    }

    public int getShuffleMode()
    {
        try
        {
            if (mAudioPlayerService != null)
                return mAudioPlayerService.getShuffleMode();
        }
        catch (Exception localException)
        {
            DebugLog.log(localException);
        }
        return 0;
    }


    public int getRepeatMode()
    {
        try
        {
            if (mAudioPlayerService != null)
                return mAudioPlayerService.getRepeatMode();
        }
        catch (Exception localException)
        {
            DebugLog.log(localException);
        }
        return 0;
    }


    public int getDuration()
    {
        try
        {
            if (mAudioPlayerService != null)
                return mAudioPlayerService.getDuration();
        }
        catch (Exception localException)
        {
            DebugLog.log(localException);
        }
        return 0;
    }


    public int getCurrentPosition()
    {
        try
        {
            if (mAudioPlayerService != null)
                return mAudioPlayerService.getCurrentPosition();
        }
        catch (Exception localException)
        {
            DebugLog.log(localException);
        }
        return 0;
    }

    /**
     * False until the service is connected.
     */
    public boolean isNowPlayinglistReady()
    {
        if (mAudioPlayerService != null)
            return mAudioPlayerService.isNowPlayinglistReady();
        return false;
    }



    /**
     * Unlike the getters, defaults to true while no service is connected.
     */
    public boolean canSeek()
    {
        return mAudioPlayerService != null ? mAudioPlayerService.canSeek() : true;
    }
}
