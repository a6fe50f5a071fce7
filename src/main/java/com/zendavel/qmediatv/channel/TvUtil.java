/*
 * Drives the app's TV home-screen channels through JobScheduler and the TV provider. Job ids fall
 * into ranges: one fixed id for the channel sync, and per-channel ids made by adding the channel
 * row id to 1000 for program sync and to 2000 for the periodic sid check. Scheduling again for the
 * same channel therefore replaces its job, and clearAllChannels can cancel both jobs by id.
 * updateChannel looks a channel up by display name before inserting one. Video and TV show entries
 * travel in intents as Base64 strings, the first as Parcel bytes and the second as Java
 * serialization read through a class filter.
 */
package com.zendavel.qmediatv.channel;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.util.Base64;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.Splash.SplashActivity;
import com.zendavel.qmediatv.channel.model.Subscription;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The TV home-screen channels: scheduling their sync jobs, creating and removing the channels, the
 * URL that keeps a channel's session alive, and the entries a program's intent carries.
 */
public class TvUtil {
    /**
     * A single fixed id, so scheduling a new channel sync replaces any pending one instead of
     * queuing a second.
     */
    private static final int SYNC_CHANNEL_JOB_ID = 1;
    /**
     * The program-sync id is this base plus the channel id, so channel 7 gets job 1007, and its
     * sid check gets 2007.
     */
    private static final int SYNC_PROGRAMS_JOB_ID_BASE = 1000;
    private static final int VERIFY_SID_JOB_ID_BASE = 2000;
    /** After a login the channels are synced a little later, so the main page loads first. */
    private static final long SYNC_DELAY_AFTER_LOGIN = TimeUnit.SECONDS.toMillis(30);
    /**
     * 15 minutes, which is also the smallest period JobScheduler allows for a periodic job.
     */
    private static final long VERIFY_SID_PERIOD = TimeUnit.MINUTES.toMillis(15);
    /**
     * These keys hold the Base64 strings that the write methods put into an intent and the read
     * methods take out, so both sides must use the same key.
     */
    private static final String EXTRA_VIDEO_ENTRY = "video_entry_extra_pref_0";
    private static final String EXTRA_TVSHOW_ENTRY = "tvshow_entry_extra_pref_0";

    private static JobScheduler scheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static void scheduleSyncingChannel(Context context, boolean afterLogin) {
        JobInfo.Builder builder = new JobInfo.Builder(SYNC_CHANNEL_JOB_ID,
                new ComponentName(context, SyncChannelJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Without afterLogin the job has no minimum delay and may run as soon as any network is
        // available.
        if (afterLogin) {
            builder.setMinimumLatency(SYNC_DELAY_AFTER_LOGIN);
        }
        scheduler(context).schedule(builder.build());
    }

    /** Drops the pending channel sync and stops the logins of a running one. */
    public static void cancelSyncingChannel(Context context) {
        scheduler(context).cancel(SYNC_CHANNEL_JOB_ID);
        SyncChannelJobService.cancelSyncChannelJob();
    }

    public static void scheduleSyncingProgramsForChannel(Context context, long channelId, int stationIndex) {
        PersistableBundle extras = new PersistableBundle();
        extras.putLong(TvContract.EXTRA_CHANNEL_ID, channelId);
        extras.putInt("station_index", stationIndex);
        // The (int) channelId makes the job id unique to each channel, so scheduling the same
        // channel again replaces its earlier program-sync job.
        scheduler(context).schedule(new JobInfo.Builder(SYNC_PROGRAMS_JOB_ID_BASE + (int) channelId,
                new ComponentName(context, SyncProgramsJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build());
    }

    public static void scheduleVerifySidForSyncPrograms(Context context, long channelId, int stationIndex,
            String serverId, String verifySidUrl) {
        PersistableBundle extras = new PersistableBundle();
        extras.putLong(TvContract.EXTRA_CHANNEL_ID, channelId);
        extras.putInt("station_index", stationIndex);
        extras.putString("serverid_index", serverId);
        extras.putString("verify_sid_url", verifySidUrl);
        // This job is periodic: it repeats every VERIFY_SID_PERIOD until cancelVerifySid or
        // clearAllChannels cancels it by the same id.
        scheduler(context).schedule(new JobInfo.Builder(VERIFY_SID_JOB_ID_BASE + (int) channelId,
                new ComponentName(context, VerifySidJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(VERIFY_SID_PERIOD)
                .setExtras(extras)
                .build());
    }

    public static void cancelVerifySid(Context context, long channelId) {
        scheduler(context).cancel(VERIFY_SID_JOB_ID_BASE + (int) channelId);
    }

    /** The station request that proves a sid is still valid, which keeps it alive. */
    public static String getStationVerifyCgi(int stationIndex, QCL_Session session) {
        // getSSL() supplies whatever comes before the host, joined as it is with the host, a colon
        // and the port.
        String base = session.getSSL() + session.getServerHost() + ":" + session.getPortInt();
        // Station index 0 targets video and 1 targets photo; any other index, including one that
        // is not known, gets the music URL.
        switch (stationIndex) {
            case 0:
                return base + "/video/api/list.php?sid=" + session.getSid() + "&t=albums&s=name&sd=ASC";
            case 1:
                return base + "/photo/api/utility.php?a=lastUpdate&sid=" + session.getSid();
            default:
                return base + "/musicstation/api/list.php?sid=" + session.getSid() + "&t=verify";
        }
    }

    /** Creates the channel of a subscription, or renews the one with its name; its row id. */
    public static long updateChannel(Context context, Subscription subscription) {
        Intent appLink = new Intent(context, SplashActivity.class);
        ContentValues values = new Channel.Builder()
                .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName(subscription.getName())
                .setDescription(subscription.getDescription())
                .setAppLinkIntent(appLink)
                .build().toContentValues();
        // The lookup is by display name, so two subscriptions that share a name share one channel
        // row.
        long channelId = findChannel(context, subscription.getName());
        if (channelId == -1) {
            Uri uri = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, values);
            // insert returns null when the provider refuses the row; -1 then matches findChannel's
            // not-found value.
            if (uri == null) {
                return -1;
            }
            channelId = ContentUris.parseId(uri);
            // The logo is stored only when the channel is first inserted; an update leaves the
            // existing logo as it is.
            ChannelLogoUtils.storeChannelLogo(context, channelId,
                    BitmapFactory.decodeResource(context.getResources(), subscription.getLogoResId()));
        } else {
            context.getContentResolver().update(TvContractCompat.buildChannelUri(channelId), values, null, null);
        }
        return channelId;
    }

    /**
     * Returns the first matching row's id, or -1 when no row matches or the query returns null;
     * try-with-resources accepts a null cursor and closes a real one on both paths.
     */
    private static long findChannel(Context context, String name) {
        try (Cursor cursor = context.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI,
                new String[]{TvContract.Channels._ID}, TvContract.Channels.COLUMN_DISPLAY_NAME + " = ?",
                new String[]{name}, null)) {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    /** Removes every channel of the app, with its jobs. */
    public static void clearAllChannels(Context context) {
        try (Cursor cursor = context.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI,
                new String[]{TvContract.Channels._ID}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                long channelId = cursor.getLong(0);
                // The jobs are cancelled before the row is deleted; cancelling an id that has no
                // job does nothing.
                scheduler(context).cancel(SYNC_PROGRAMS_JOB_ID_BASE + (int) channelId);
                cancelVerifySid(context, channelId);
                context.getContentResolver().delete(TvContractCompat.buildChannelUri(channelId), null, null);
            }
        } catch (Exception e) {
            // Any failure, whether in the query, a cancel or a delete, is logged and ends the
            // loop, so the channels after it stay in place.
            DebugLog.log(e);
        }
    }

    /** The home screen keeps a program's intent as a URI, so the entry travels as one string. */
    public static void writeVideoEntryToIntent(VideoEntry entry, Intent intent) {
        // The entry is written into a pooled Parcel and its raw bytes are marshalled; recycle then
        // returns the Parcel to the pool.
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        // NO_WRAP keeps the string on one line and matches the flag used when decoding.
        intent.putExtra(EXTRA_VIDEO_ENTRY, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        parcel.recycle();
    }

    public static VideoEntry readVideoEntryFromIntent(Intent intent) {
        String data = intent.getStringExtra(EXTRA_VIDEO_ENTRY);
        if (data == null) {
            return null;
        }
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        // unmarshall leaves the data position at the end, so it must be reset to 0 before CREATOR
        // reads.
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        // CREATOR must read the fields in the same order that writeToParcel wrote them.
        VideoEntry entry = VideoEntry.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return entry;
    }

    public static void writeTvShowEntryToIntent(TVshowEntry entry, Intent intent) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which flushes its buffer into bytes before
        // toByteArray runs.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(entry);
        } catch (IOException e) {
            DebugLog.log(e);
            // On failure the intent is left without the extra, so readTvShowEntryFromIntent later
            // returns null.
            return;
        }
        intent.putExtra(EXTRA_TVSHOW_ENTRY, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    public static TVshowEntry readTvShowEntryFromIntent(Intent intent) {
        String data = intent.getStringExtra(EXTRA_TVSHOW_ENTRY);
        if (data == null) {
            return null;
        }
        // The stream is subclassed inline so that every class named in the data must pass
        // isEntryClass before it is loaded.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP))) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isEntryClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName());
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                // Proxy classes in the data are always refused.
                throw new InvalidClassException("proxy");
            }
        }) {
            return (TVshowEntry) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            // A refused class arrives as InvalidClassException, which is an IOException, and a
            // wrong top-level type arrives as ClassCastException; every such case returns null.
            DebugLog.log(e.toString());
            return null;
        }
    }

    /** The classes an entry may be made of: the app's and its station library's, java.lang, java.util and primitive arrays. */
    private static boolean isEntryClass(String name) {
        // Strips the array markers so that element types are checked: "[[Ljava.lang.String;"
        // becomes "java.lang.String", and "[I" becomes "I", whose length of 1 marks a primitive
        // array.
        String n = name.replaceFirst("^\\[+L?", "").replace(";", "");
        return n.length() == 1 || n.startsWith("com.zendavel.")
                || n.startsWith("java.lang.") || n.startsWith("java.util.");
    }
}
