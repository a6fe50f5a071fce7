/*
 * Turns headset-noisy and media-button broadcasts into command strings sent to AudioPlayerService
 * through startService, with a fixed action and a "command" extra. Press state lives in static
 * fields because a new receiver object may handle each broadcast, so mDown, mLastClickTime and
 * mLaunched carry state from a key's down event to its repeats and its up event. Handled media
 * keys are consumed when the broadcast is ordered; unmapped keys pass through untouched.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

public class MediaButtonIntentReceiver extends BroadcastReceiver
{
    /**
     * Milliseconds a play/pause key must stay down after its last click before a long-press
     * message is posted.
     */
    private static final int LONG_PRESS_DELAY = 1000;
    private static final int MSG_LONGPRESS_TIMEOUT = 1;
    private static long mLastClickTime = 0L;
    private static boolean mDown = false;
    private static boolean mLaunched = false;
    /**
     * Marks a long press as launched when MSG_LONGPRESS_TIMEOUT arrives; the up event removes any
     * pending message.
     */
    private static Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_LONGPRESS_TIMEOUT:
                    if (!mLaunched)
                        mLaunched = true;
                    break;
                default:
                    break;
            }
            return true;
        }
    });


    @Override
    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();
        // Audio about to switch to the speaker, such as when headphones are unplugged, pauses
        // playback.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction))
        {
            Intent i = new Intent(context, AudioPlayerService.class);
            i.setAction("com.zendavel.qmusic.mediacenter.audioplayer.servicecommand");
            i.putExtra("command", "pause");
            context.startService(i);
        }
        else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction))
        {
            KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null)
            {
                return;
            }
            int keycode = event.getKeyCode();
            int action = event.getAction();
            long eventtime = event.getEventTime();
            String command = null;
            // Keys not listed leave command null and are ignored.
            switch (keycode)
            {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    command = "volume_up";
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    command = "volume_down";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = "stop";
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = "toggleplaypause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = "next";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = "previous";
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    command = "fast_forward";
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    command = "rewind";
                    break;
            }
            if (command != null)
            {
                if (action == KeyEvent.ACTION_DOWN)
                {
                    // mDown set means this event repeats a key already held.
                    if (mDown)
                    {
                        // A held seek key keeps re-sending its command
                        if (keycode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keycode == KeyEvent.KEYCODE_MEDIA_REWIND)
                        {
                            Intent i = new Intent(context, AudioPlayerService.class);
                            i.setAction("com.zendavel.qmusic.mediacenter.audioplayer.servicecommand");
                            i.putExtra("command", command);
                            context.startService(i);
                            mLastClickTime = eventtime;
                        }
                        else if ("toggleplaypause".equals(command) && mLastClickTime != 0L &&
                                eventtime - mLastClickTime > LONG_PRESS_DELAY)
                        {
                            // Held play/pause: after more than 1000 ms since the click, posts the
                            // long-press message; a press at 5000 and a repeat at 6100 give 1100 >
                            // 1000.
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_LONGPRESS_TIMEOUT, context));
                        }
                    }
                    else if (event.getRepeatCount() == 0)
                    {
                        // First down event only; auto-repeats with a count above zero are skipped
                        // while mDown is unset.
                        Intent i = new Intent(context, AudioPlayerService.class);
                        i.setAction("com.zendavel.qmusic.mediacenter.audioplayer.servicecommand");

                        // A quick second press of the headset button skips to the next track
                        if ((keycode == KeyEvent.KEYCODE_HEADSETHOOK) &&
                                (eventtime - mLastClickTime < 300L))
                        {
                            i.putExtra("command", "next");
                            context.startService(i);
                            // Reset to 0 so a third quick press toggles instead of skipping again:
                            // presses at 1000 and 1200 give toggle, then next (200 < 300), and a
                            // press at 1400 then compares against 0.
                            mLastClickTime = 0L;
                        }
                        else
                        {

                            i.putExtra("command", command);
                            context.startService(i);
                            mLastClickTime = eventtime;
                        }
                        mLaunched = false;
                        mDown = true;
                    }
                }
                else
                {
                    // Releasing a seek key tells the service to end fast forward or rewind.
                    if (keycode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keycode == KeyEvent.KEYCODE_MEDIA_REWIND)
                    {
                        Intent i = new Intent(context, AudioPlayerService.class);
                        i.putExtra("command", "end_forward_rewind");
                        i.setAction("com.zendavel.qmusic.mediacenter.audioplayer.servicecommand");
                        context.startService(i);
                    }
                    mHandler.removeMessages(MSG_LONGPRESS_TIMEOUT);
                    mDown = false;
                }
                // Consumes the handled key so lower-priority receivers of an ordered broadcast
                // don't act on it too.
                if (isOrderedBroadcast())
                {
                    abortBroadcast();
                }
            }
        }
    }

}
