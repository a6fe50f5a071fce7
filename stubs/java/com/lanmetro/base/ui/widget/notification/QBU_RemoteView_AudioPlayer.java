/*
 * Stand-in for the maker's music notification view: the song, its album and artist, and the
 * previous, play/pause, next and clear buttons, each sending its PendingIntent.
 */
package com.lanmetro.base.ui.widget.notification;

import android.content.Context;
import android.app.PendingIntent;
import android.view.View;
import android.widget.RemoteViews;

import com.lanmetro.base.ui.R;

public class QBU_RemoteView_AudioPlayer {
    public static RemoteViews createRemoteView(Context context, boolean isLoading, boolean isPlaying, int smallIcon,
            String title, String album, String artist, PendingIntent prevIntent, PendingIntent nextIntent,
            PendingIntent playPauseIntent, PendingIntent clearIntent) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.qbu_remote_view_audio_player);
        views.setImageViewResource(R.id.qbu_notification_icon, smallIcon);
        views.setTextViewText(R.id.qbu_notification_title, title);
        views.setTextViewText(R.id.qbu_notification_subtitle, artist + (album.isEmpty() ? "" : " - " + album));
        views.setViewVisibility(R.id.qbu_notification_loading, isLoading ? View.VISIBLE : View.GONE);
        views.setImageViewResource(R.id.qbu_notification_play_pause,
                isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        views.setOnClickPendingIntent(R.id.qbu_notification_prev, prevIntent);
        views.setOnClickPendingIntent(R.id.qbu_notification_play_pause, playPauseIntent);
        views.setOnClickPendingIntent(R.id.qbu_notification_next, nextIntent);
        views.setOnClickPendingIntent(R.id.qbu_notification_clear, clearIntent);
        return views;
    }
}
