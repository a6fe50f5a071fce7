/*
 * Lazily created singleton that routes the system's media-button events to
 * MediaButtonIntentReceiver or stops routing them. init must run first to store the context;
 * turnOnOffHeadsetControl then builds the AudioManager and receiver component on first use,
 * registers or unregisters the receiver, and enables or disables that component, returning false
 * only when init was never called.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.lanmetro.debugtools.DebugLog;

public class RemoteControlManager
{
    private static RemoteControlManager mThis = null;
    private AudioManager mAudioManager = null;
    private ComponentName mRemoteControlResponder = null;
    private Context mContext = null;

    public synchronized static RemoteControlManager getSingletonObject()
    {
        if (mThis == null)
        {
            mThis = new RemoteControlManager();
        }
        return mThis;
    }

    public void init(Context context)
    {
        // Application context, so the singleton does not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    public boolean turnOnOffHeadsetControl(boolean switchOn)
    {
        if (mContext == null)
        {
            DebugLog.log("Headset control manager is not init");
            return false;
        }
        if (mAudioManager == null)
            mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mRemoteControlResponder == null)
            mRemoteControlResponder = new ComponentName(mContext.getPackageName(), MediaButtonIntentReceiver.class.getName());
        if (switchOn)
        {
            mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
            // DONT_KILL_APP keeps the running app alive while the component state changes.
            mContext.getPackageManager().setComponentEnabledSetting(mRemoteControlResponder, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        else
        {
            mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
            mContext.getPackageManager().setComponentEnabledSetting(mRemoteControlResponder, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        return true;
    }

}
