/*
 * Keeps an Android TV home-screen preview channel filled with media cards fetched from a server.
 * The job's persisted extras carry the channel id and a station index (0 video, 1 photo, 2 music).
 * Its transient extras may also carry a session. onStartJob starts a SyncProgramsTask on a
 * background thread. The task checks that the channel still exists, deletes the channel's preview
 * programs, fetches entries for the chosen station, converts them into Program objects and inserts
 * each as a PreviewProgram. It then asks for the channel to be made browsable and reports
 * completion through jobFinished. The running task is kept in mSyncProgramsTask so that onStopJob
 * can cancel it.
 */
package com.zendavel.qmediatv.channel;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumData;
import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumEntry;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.Video.XMLVideoListData;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.zendavel.qmediatv.StationWrapper.PhotoStationAPI;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.Utils.Utils;
import com.zendavel.qmediatv.channel.model.Program;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.videolan.libvlc.util.AndroidUtil;

/**
 * Each job run builds a new task; the task reaches back into this service for the content
 * resolver, the extras readers and the conversion methods, so it only works as an inner class of a
 * live service.
 */
public class SyncProgramsJobService extends JobService {
    private static final String TAG = "SyncProgramsJobService";
    private final int PAGE_SIZE = 100;
    private SyncProgramsTask mSyncProgramsTask;

    /**
     * Returning true tells JobScheduler that work continues on the background task and that
     * jobFinished will be called later. Returning false ends the job at once. That happens when
     * the extras hold no channel id, or when building or starting the task throws.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        DebugLog.log("SyncProgramsJobServiceonStartJob() JobParameters: " + params);
        try {
            // The -1 sentinel from getChannelId means the job was scheduled without a channel, so
            // there is nothing to sync.
            long channelId = getChannelId(params);
            if (channelId == -1) {
                return false;
            }
            DebugLog.log("SyncProgramsJobServiceonStartJob(): Scheduling syncing for programs for channel " + channelId);
            // The task gets the application context rather than the service, and captures params
            // so onPostExecute can pass the same object to jobFinished.
            mSyncProgramsTask = new SyncProgramsTask(getApplicationContext(), channelId, params);
            mSyncProgramsTask.execute();
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
        return true;
    }

    /**
     * cancel(true) may interrupt the background thread mid-request. A cancelled AsyncTask runs
     * onCancelled instead of onPostExecute, so jobFinished is not called for it. Returning true
     * asks JobScheduler to reschedule the job.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        DebugLog.log("onStopJob on call");
        if (mSyncProgramsTask != null) {
            // Stop the task and postpone the task as failed. It will be executed in the later time.
            mSyncProgramsTask.cancel(true);
        }
        return true;
    }

    /**
     * Reads the channel id from the persisted extras. Both a missing bundle and a missing key give
     * -1, which onStartJob treats as "no job".
     */
    private long getChannelId(JobParameters params) {
        DebugLog.log("getChannelId on call");
        PersistableBundle extras = params.getExtras();
        if (extras == null) {
            return -1;
        }
        return extras.getLong(TvContract.EXTRA_CHANNEL_ID, -1);
    }

    /**
     * The station index selects the branch in doInBackground. A missing value gives -1, which
     * matches no case, so the channel's old programs are deleted and nothing new is inserted.
     */
    private int getStationId(JobParameters params) {
        DebugLog.log("getStationId on call");
        PersistableBundle extras = params.getExtras();
        if (extras == null) {
            return -1;
        }
        return extras.getInt("station_index", -1);
    }

    /**
     * The session travels in the transient extras as a Parcelable. Any failure while reading it is
     * logged and yields null. With a null session, the video branch looks up a session itself; the
     * photo and music branches always look one up anyway.
     */
    private QCL_Session getSession(JobParameters params) {
        DebugLog.log("getSession on call");
        QCL_Session session = null;
        try {
            Bundle ex = params.getTransientExtras();
            if (ex != null) {
                session = ex.getParcelable("channel_session");
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
        return session;
    }

    /**
     * Inserts one row per Program in list order and writes the new row id back into the Program.
     * An exception here propagates up to doInBackground, which logs it, so programs after the
     * failing one are not inserted.
     */
    private void createPreviewPrograms(long channelId, List<Program> programs, QCL_Session session) {
        DebugLog.log("createPreviewPrograms on call");
        for (Program program : programs) {
            PreviewProgram previewProgram = buildProgram(channelId, program, session);
            Uri programUri =
                    getContentResolver()
                            .insert(TvContractCompat.PreviewPrograms.CONTENT_URI, previewProgram.toContentValues());
            long programId = ContentUris.parseId(programUri);
            Log.d(TAG, "Inserted new program: " + programId);
            program.setProgramId(programId);
        }
    }

    /**
     * Uses the channel-scoped preview-program URI, so only this channel's rows are removed.
     * doInBackground calls this before inserting, so repeated syncs replace the cards instead of
     * piling up duplicates.
     */
    private void deletePrograms(long channelId) {
        DebugLog.log("deletePrograms on call");
        Uri uri = TvContractCompat.buildPreviewProgramsUriForChannel(channelId);
        getContentResolver().delete(uri, null, null);
    }


    /**
     * Maps a Program onto PreviewProgram.Builder. The poster comes from the card image URL when
     * one is set, otherwise from the default drawable as a resource URI. Release date and duration
     * are only set when present.
     */
    private PreviewProgram buildProgram(long channelId, Program program, QCL_Session session) {
        DebugLog.log("buildProgram on call");
        Context appCtx = getApplicationContext();
        PreviewProgram.Builder builder =
                new PreviewProgram.Builder()
                        .setChannelId(channelId)
                        .setType(program.getType())
                        .setPosterArtAspectRatio(program.getCardImageType())
                        .setTitle(program.getTitle())
                        .setDescription(program.getDescription());
        if (program.getCardImageUrl() != null) {
            String url = program.getCardImageUrl();
            // Only URLs beginning with "https" are rewritten through the transfer HTTP server. Any
            // other URL is handed to the launcher as is.
            if (url.startsWith("https")) {
                // With no session or no server, the unique id stays empty, so the cache name is
                // just the entry id. For example, server id "S1" and entry "42" give the cache
                // file name "S142" in the cache directory.
                String serverUniqueID = "";
                if (session != null && session.getServer() != null) {
                    serverUniqueID = session.getServer().getUniqueID();
                }
                url = QmediaShareResource.getUrlFromTransferHttpServer(appCtx, url, getCacheFileName(appCtx, serverUniqueID + program.getEntryId()), serverUniqueID);
            }
            builder.setPosterArtUri(Uri.parse(url));
        } else if (program.getDefaultImageResId() != -1) {

            builder.setPosterArtUri(Utils.getResourceUri(appCtx, program.getDefaultImageResId()));
        }

        if (program.getLinkIntent() != null) {
            builder.setIntent(program.getLinkIntent());
        }

        if (program.getYear() != null && !program.getYear().isEmpty()) {
            builder.setReleaseDate(program.getYear());
        }

        // A duration of 0 means the entry had no parsable duration, so the column is left unset.
        if (program.getDuration() != 0)
            builder.setDurationMillis(program.getDuration());
        return builder.build();
    }


    /**
     * Accepts a mixed list of VideoEntry and TVshowEntry objects. The program id is the item's
     * index in the input list. An item of any other type still yields a Program, carrying only
     * that id and a link intent with key_station 0.
     */
    protected List<Program> cvtVideoEntry2Program(QCL_Session session, List<Object> videoEntryList) {
        DebugLog.log("cvtVideoEntry2Program on call");

        Program program;
        List<Program> programs = new ArrayList<>();
        Intent linkIntent;
        if (videoEntryList == null) return programs;
        VideoEntry videoEntry;
        TVshowEntry tvshowEntry;
        Context appCtx = getApplicationContext();
        for (int i = 0; i < videoEntryList.size(); i++) {
            linkIntent = new Intent(appCtx, AppLinkActivity.class);
            linkIntent.putExtra("key_station", 0);
            program = new Program();
            program.setId(i);
            if (videoEntryList.get(i) instanceof VideoEntry) {
                videoEntry = (VideoEntry) videoEntryList.get(i);
                program.setEntryId(videoEntry.getMediaId());
                program.setTitle(videoEntry.getPictureTitle());
                program.setDescription(videoEntry.getExtOutline());
                program.setType(TvContractCompat.PreviewProgramColumns.TYPE_MOVIE);
                try {
                    // The duration string is taken as seconds and converted to milliseconds; for
                    // example, "125" becomes 125000. A non-numeric value leaves the duration at 0,
                    // which buildProgram then skips.
                    program.setDuration(Integer.parseInt(videoEntry.getDuration()) * 1000);
                } catch (NumberFormatException ignored) {
                }

                // The link intent is filled from the entry so that choosing the card opens
                // AppLinkActivity on this video.
                TvUtil.writeVideoEntryToIntent(videoEntry, linkIntent);

                // Entries with mask 1 take a year and, if they have a poster path, a
                // movie-poster-shaped card. Every other case uses the entry's thumbnail at 16:9.
                if (videoEntry.getMask() == 1) {

                    program.setYear(videoEntry.getExtYear());
                    if (videoEntry.getPosterPath() != null && !videoEntry.getPosterPath().isEmpty()) {
                        program.setCardImageUrl(ImageDisplayHelper.getVS_ImagePosterUrl(session, videoEntry.getPosterPath(), false));
                        program.setDefaultImageResId(R.drawable.video_default_poster);
                        program.setCardImageType(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_MOVIE_POSTER);
                    } else {
                        program.setCardImageUrl(ImageDisplayHelper.getVS_ImageUrl(session, videoEntry, false));
                        program.setDefaultImageResId(R.drawable.video_default_video);
                        program.setCardImageType(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9);

                    }
                } else {
                    program.setCardImageUrl(ImageDisplayHelper.getVS_ImageUrl(session, videoEntry, false));
                    program.setDefaultImageResId(R.drawable.video_default_video);
                    program.setCardImageType(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9);
                }
            } else if (videoEntryList.get(i) instanceof TVshowEntry) {
                tvshowEntry = (TVshowEntry) videoEntryList.get(i);
                program.setEntryId(tvshowEntry.getTvId());
                program.setTitle(tvshowEntry.getTvName());
                program.setDefaultImageResId(R.drawable.video_default_poster);
                program.setCardImageType(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_MOVIE_POSTER);
                program.setDescription(tvshowEntry.getOutline());

                TvUtil.writeTvShowEntryToIntent(tvshowEntry, linkIntent);
                // The air date is parsed as yyyy-MM-dd. Date.getYear counts years since 1900, so
                // adding 1900 gives the four-digit year. A date in another format is logged and
                // the year is left unset.
                if (!tvshowEntry.getAirDate().isEmpty()) {
                    try {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = df.parse(tvshowEntry.getAirDate());
                        program.setYear(Integer.toString(date.getYear() + 1900));
                    } catch (Exception e) {
                        DebugLog.log(e.toString());
                    }
                }
                if (tvshowEntry.getPosterPath() != null && !tvshowEntry.getPosterPath().isEmpty()) {
                    program.setCardImageUrl(ImageDisplayHelper.getVS_ImagePosterUrl(session, tvshowEntry.getPosterPath(), true));
                } else {
                    // Without a poster, the first episode's thumbnail is used. If neither exists,
                    // no URL is set and buildProgram falls back to the default poster drawable.
                    if (!tvshowEntry.getFirstVideoMediaId().isEmpty()) {
                        program.setCardImageUrl(ImageDisplayHelper.getVS_ImageUrl(session, tvshowEntry.getFirstVideoMediaId(), false));
                    }
                }
            }
            program.setLinkIntent(linkIntent);
            programs.add(program);
        }
        return programs;
    }

    /**
     * Only PhotoAlbumEntry items are converted; anything else is skipped. The id is the index in
     * the input list, so ids can have gaps.
     */
    protected List<Program> cvtPhotoAlbum2Program(QCL_Session session, List<Object> photoEntryList) {
        DebugLog.log("cvtPhotoAlbum2Program on call");
        Context appCtx = getApplicationContext();
        PhotoAlbumEntry album;
        List<Program> programs = new ArrayList<>();
        if (photoEntryList == null) return programs;
        for (int i = 0; i < photoEntryList.size(); i++) {
            if (photoEntryList.get(i) instanceof PhotoAlbumEntry) {
                album = (PhotoAlbumEntry) photoEntryList.get(i);
                Program program = new Program();
                program.setId(i);
                program.setEntryId(album.getPhotoAlbumId());
                program.setTitle(album.getAlbumTitle());
                program.setDescription(PhotoCommonResource.getAlbumeString(appCtx, album));

                program.setDefaultImageResId(R.drawable.photo_default_album);
                program.setCardImageType(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_1_1);
                // A cover URL is built only for albums whose photo count is non-empty and not "0".
                // Other albums keep the default album drawable.
                if (!album.getPhotoCount().isEmpty() && !album.getPhotoCount().equals("0")) {
                    String url = album.getAlbumCover().equals("") ? "" : ImageDisplayHelper.getPS_ImageUrl(session, album.getAlbumCover(), "image", ImageDisplayHelper.ThumbQuality.LARGE, "0");
                    program.setCardImageUrl(url);
                }
                // The extras tell AppLinkActivity to open this album by its id, with the album
                // title as the screen title.
                Intent linkIntent = new Intent();
                linkIntent.setClass(appCtx, AppLinkActivity.class);
                linkIntent.putExtra("key_title_res", album.getAlbumTitle());
                linkIntent.putExtra("key_station", 1);
                linkIntent.putExtra("key_api_index", 6);
                linkIntent.putExtra("key_api_subdata", "");
                linkIntent.putExtra("key_link_id", album.getPhotoAlbumId());
                program.setLinkIntent(linkIntent);
                programs.add(program);
            }
        }
        return programs;
    }

    /**
     * Turns audio entries into square cards. Two shortcut entries are recognised by their titles
     * and open fixed lists. Every other entry becomes a track card that links by its link id.
     */
    protected List<Program> cvtAudioEntry2Program(List<QCL_AudioEntry> audioEntryList, Context appCtx) {
        DebugLog.log("cvtAudioEntry2Program on call");
        QCL_AudioEntry audioEntry;
        List<Program> programs = new ArrayList<>();
        Intent linkIntent;
        if (audioEntryList == null) return programs;
        String unknown = appCtx.getString(R.string.str_unknown);
        for (int i = 0; i < audioEntryList.size(); i++) {
            linkIntent = new Intent(appCtx, AppLinkActivity.class);
            linkIntent.putExtra("key_station", 2);
            audioEntry = audioEntryList.get(i);
            Program program = new Program();
            program.setId(i);
            program.setEntryId(audioEntry.getLinkID());
            // An empty title or album artist is shown as the localised "unknown" string.
            program.setTitle(audioEntry.getTitle().isEmpty() ? unknown : audioEntry.getTitle());

            // A shortcut is recognised only by its title being exactly equal to these resource
            // strings; such entries get a fixed image and no description.
            if (audioEntry.getTitle().equals(appCtx.getString(R.string.tv_random_music_100))) {
                program.setDefaultImageResId(R.drawable.img_music_random100);
                linkIntent.putExtra("key_api_index", 20);
                linkIntent.putExtra("key_api_subdata", "");
            } else if (audioEntry.getTitle().equals(appCtx.getString(R.string.tv_frequently_play_music))) {
                program.setDefaultImageResId(R.drawable.img_music_frequently);
                linkIntent.putExtra("key_api_index", 22);
                linkIntent.putExtra("key_api_subdata", "");
            } else {
                program.setDescription(audioEntry.getAlbumArtist().isEmpty() ? unknown : audioEntry.getAlbumArtist());

                // A cover URL is generated only when the image path does not start with "image/".
                // Otherwise the card relies on the default album drawable.
                if (!audioEntry.getImagePath().startsWith("image/")) {
                    program.setCardImageUrl(MusicCommonResource.generateCoverUrl(appCtx, audioEntry, true));
                }
                program.setDefaultImageResId(R.drawable.ic_music_default_album);
                linkIntent.putExtra("key_api_index", 26);
                linkIntent.putExtra("key_api_subdata", "");
                linkIntent.putExtra("key_link_id", audioEntry.getLinkID());
            }

            program.setLinkIntent(linkIntent);
            program.setCardImageType(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_1_1);
            programs.add(program);
        }
        return programs;
    }


    /**
     * Returns null when the bitmap is null or when MediaStore returns no path. Otherwise it parses
     * the path MediaStore returned for the inserted image.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        DebugLog.log("getImageUri on call");
        if (inImage == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        if (path == null) return null;
        return Uri.parse(path);
    }

    /**
     * Joins the storage helper's cache directory with the given name; buildProgram uses it to name
     * the local copy of a remote poster.
     */
    private String getCacheFileName(Context context, String fileName) {
        DebugLog.log("getCacheFileName on call");
        File downloadPath = QCL_StorageHelper.getCacheDirectory(context);
        return downloadPath.getPath() + File.separator + fileName;
    }

    /**
     * Runs one sync on a background thread. The station index is read once at construction.
     * mSession either comes from the job or is looked up by the station branch.
     */
    private class SyncProgramsTask extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;
        private final long mChannelId;
        private final int mStationIndex;
        private JobParameters mJobParameter;
        private QCL_Session mSession;
        /**
         * Both controllers are created per task and handed to the session lookups and station
         * requests made during this sync.
         */
        private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
        private QtsHttpCancelController mCancelController = new QtsHttpCancelController();

        private SyncProgramsTask(Context context, long channelId, JobParameters jobParameters) {
            DebugLog.log("SyncProgramsTask on call");
            mContext = context;
            mChannelId = channelId;
            mJobParameter = jobParameters;
            mStationIndex = getStationId(jobParameters);
            DebugLog.log("AndroidUtil.isOOrLater = " + AndroidUtil.isOOrLater);
            // The session is only read from the job on Android O or later; on earlier versions
            // mSession starts as null.
            if (AndroidUtil.isOOrLater) {
                mSession = getSession(jobParameters);
            }
        }

        /**
         * Every path returns true, even after an exception or a missing channel. onPostExecute
         * therefore always reports that the job needs no reschedule.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            DebugLog.log("SyncProgramsTask doInBackground on call");
            //make sure the channel still exist
            try (Cursor cursor = getContentResolver()
                    .query(
                            TvContractCompat.buildChannelUri(mChannelId), null, null, null, null)) {
                // If the channel row is gone, for example because the user removed the channel,
                // nothing is deleted or created and the job just finishes.
                if (cursor != null && cursor.moveToNext()) {
                    Channel channel = Channel.fromCursor(cursor);
                    // Delete existing programs for this channel
                    deletePrograms(mChannelId);

                    DebugLog.log("Channel " + mChannelId + " is browsable? " + channel.isBrowsable());

                    // Old programs were already deleted above, so an unknown index leaves the
                    // channel empty.
                    switch (mStationIndex) {
                        case 0:
                            createVideioProgram();
                            break;
                        case 1:
                            createPhotoProgram();
                            break;
                        case 2:
                            createMusicProgram();
                            break;
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e.toString());
            }
            return true;
        }



        /**
         * Runs on the main thread after doInBackground. It clears the service's task reference
         * before telling JobScheduler the job is done.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            DebugLog.log("SyncProgramsTask onPostExecute on call");
            super.onPostExecute(success);
            mSyncProgramsTask = null;
            jobFinished(mJobParameter, !success);
        }

        /**
         * Builds the video row in this order: continue-watching entries, then up to 4 movies, 4 TV
         * shows and 4 random videos. Each row's shortfall is passed on to the later rows.
         */
        public void createVideioProgram() {
            DebugLog.log("SyncProgramsTask createVideioProgram on call");
            QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
            // A session from the job is reused; only when none was passed is the first known
            // server asked for a video session.
            if (mSession == null) {
                helper.initSessionManager(mContext);
                mSession = helper.getVideoSession(helper.getFirstServer(mContext), mCommandResultController);
            }
            // A usable session schedules a later sid check for this channel and station; otherwise
            // any pending check for the channel is cancelled.
            if (mSession != null &&
                    !TextUtils.isEmpty(mSession.getSid()) &&
                    mSession.getServer() != null) {
                TvUtil.scheduleVerifySidForSyncPrograms(mContext, mChannelId, mStationIndex, mSession.getServer().getUniqueID(), TvUtil.getStationVerifyCgi(mStationIndex, mSession));
            } else {
                TvUtil.cancelVerifySid(mContext, mChannelId);
            }

            QmediaShareResource shareResource = QmediaShareResource.getSingletonObject();
            VideoStationAPI videoAPI = shareResource.getQMediaAPI(mContext).getVideoStationAPI();
            ArrayList<Object> videoEntries;
            // Without a session there is no server to ask, so the channel stays empty.
            if (videoAPI != null && mSession != null) {
                XMLVideoListData data;

                data = new XMLVideoListData();
                videoAPI.getSystemCollectionVideoList(data, 0, 14, 1, 0, 2, mSession.getServer().isTVRemoteServer(), mCancelController);

                ArrayList<VideoEntry> continueWatchingList = data.getAllVideoFileList();
                if (continueWatchingList != null) {
                    // The outline is replaced with the continue-watching label, and
                    // cvtVideoEntry2Program uses it as the card description.
                    for (VideoEntry entry : continueWatchingList) {
                        entry.setExtOutline(mContext.getString(R.string.continue_wacthing));
                    }
                }

                data = new XMLVideoListData();
                videoAPI.getClassificationVideoList(data, "", "1", 18, 1, 0, 14, "", "", "", "", null, mCancelController);
                ArrayList<VideoEntry> movielist = data.getAllVideoFileList();


                XMLVideoListData tvdata = new XMLVideoListData();
                videoAPI.getTVshowList(tvdata, "2", 18, 1, 0, 14, "", "", "", "", mCancelController);
                ArrayList<TVshowEntry> tvlist = tvdata.getTVshowlist();

                data = new XMLVideoListData();
                videoAPI.getSystemCollectionVideoList(data, 0, 18, 1, 0, 50, mSession.getServer().isTVRemoteServer(), mCancelController);
                ArrayList<VideoEntry> randomList = data.getAllVideoFileList();

                // Random entries with mask 1 or 2 are dropped before counting, so only the
                // remaining ones can fill the random slots.
                Iterator<VideoEntry> entryIterator = randomList.iterator();
                while (entryIterator.hasNext()) {
                    VideoEntry entry = entryIterator.next();
                    if (entry.getMask() == 1 || entry.getMask() == 2) {
                        entryIterator.remove();
                    }
                }

                // missing_num is the total shortfall across the three rows. For example, 2 movies,
                // 6 shows and 10 random videos give 2 + 0 + 0 = 2.
                int missing_num = 0;
                if (movielist.size() < 4) {
                    missing_num += 4 - movielist.size();
                }
                if (tvlist.size() < 4) {
                    missing_num += 4 - tvlist.size();
                }
                if (randomList.size() < 4) {
                    missing_num += 4 - randomList.size();
                }
                videoEntries = new ArrayList<>();
                videoEntries.addAll(continueWatchingList);
                // In that example, the movies add 2 and pass on 2 missing. The shows have 6 ≥ 4 +
                // 2, so all 6 are added and 0 are passed on. The random row then adds 4.
                missing_num = fillInsufficientList(videoEntries, movielist, 4, missing_num);
                missing_num = fillInsufficientList(videoEntries, tvlist, 4, missing_num);
                fillInsufficientList(videoEntries, randomList, 4, missing_num);

                List<Program> programs = new ArrayList<>();
                programs.addAll(cvtVideoEntry2Program(mSession, videoEntries));
                createPreviewPrograms(mChannelId, programs, mSession);

                // The channel is only asked to become browsable when at least one card was
                // inserted.
                if (!programs.isEmpty()) {
                    requestChannelBrowsable(mContext, mChannelId);
                }
            }
        }

        /**
         * Builds the photo row from two album lists, with 5 albums per list and any shortfall
         * carried from the first list to the second. A photo session from the helper always
         * replaces the session passed with the job.
         */
        public void createPhotoProgram() {
            DebugLog.log("SyncProgramsTask createPhotoProgram on call");
            QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
            mSession = helper.getPhotoSession(mCommandResultController);
            if (mSession == null) {
                helper.initSessionManager(mContext);
                mSession = helper.getPhotoSession(helper.getFirstServer(mContext), mCommandResultController);

            }
            if (mSession != null &&
                    !TextUtils.isEmpty(mSession.getSid()) &&
                    mSession.getServer() != null) {
                TvUtil.scheduleVerifySidForSyncPrograms(mContext, mChannelId, mStationIndex, mSession.getServer().getUniqueID(), TvUtil.getStationVerifyCgi(mStationIndex, mSession));
            } else {
                TvUtil.cancelVerifySid(mContext, mChannelId);
            }

            QmediaShareResource shareResource = QmediaShareResource.getSingletonObject();
            PhotoStationAPI photoAPI = shareResource.getQMediaAPI(mContext).getPhotoStationAPI();
            if (photoAPI != null) {
                PhotoAlbumData pData;
                pData = new PhotoAlbumData();
                photoAPI.getAlbumListXML(pData, "DESC", "0", 0, 50, false, false, mCancelController);
                ArrayList<PhotoAlbumEntry> photoList = pData.getAlbumList();

                pData = new PhotoAlbumData();
                // The second request differs from the first only in its sixth argument; its result
                // is kept as the smart-album list.
                photoAPI.getAlbumListXML(pData, "DESC", "0", 0, 50, true, false, mCancelController);
                ArrayList<PhotoAlbumEntry> smartPhotoList = pData.getAlbumList();

                // Empty albums are removed before the shortfall is counted, so they never take a
                // slot.
                removeEmptyAlbum(photoList);
                removeEmptyAlbum(smartPhotoList);

                // For example, 3 regular and 12 smart albums give missing_num 2. The regular list
                // adds 3 and passes on 2, then the smart list adds 5 + 2 = 7, for 10 cards.
                int missing_num = 0;
                if (photoList.size() < 5) {
                    missing_num += 5 - photoList.size();
                }
                if (smartPhotoList.size() < 5) {
                    missing_num += 5 - smartPhotoList.size();
                }

                ArrayList<Object> albumEntries = new ArrayList<>();
                missing_num = fillInsufficientList(albumEntries, photoList, 5, missing_num);
                fillInsufficientList(albumEntries, smartPhotoList, 5, missing_num);

                List<Program> programs = new ArrayList<>();
                programs.addAll(cvtPhotoAlbum2Program(mSession, albumEntries));
                createPreviewPrograms(mChannelId, programs, mSession);

                if (!programs.isEmpty()) {
                    requestChannelBrowsable(mContext, mChannelId);
                }
            }
        }

        /**
         * Builds the music row from a random track list, led by the two shortcut cards. A music
         * session from the helper always replaces the session passed with the job.
         */
        public void createMusicProgram() {
            DebugLog.log("SyncProgramsTask createMusicProgram on call");
            QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
            mSession = helper.getMusicSession(mCommandResultController);
            if (mSession == null) {
                helper.initSessionManager(mContext);
                mSession = helper.getMusicSession(helper.getFirstServer(mContext), mCommandResultController, false);
            }
            if (mSession != null &&
                    !TextUtils.isEmpty(mSession.getSid()) &&
                    mSession.getServer() != null) {
                TvUtil.scheduleVerifySidForSyncPrograms(mContext, mChannelId, mStationIndex, mSession.getServer().getUniqueID(), TvUtil.getStationVerifyCgi(mStationIndex, mSession));
            } else {
                TvUtil.cancelVerifySid(mContext, mChannelId);
            }
            QmediaShareResource shareResource = QmediaShareResource.getSingletonObject();
            MusicStationAPI musicAPI = shareResource.getQMediaAPI(mContext).getMusicStationAPI();
            if (musicAPI != null) {
                List<QCL_AudioEntry> audioEntries;

                QCL_AudioEntry music = new QCL_AudioEntry();
                music.setTitle(mContext.getString(R.string.tv_random_music_100));

                QCL_AudioEntry frequently = new QCL_AudioEntry();
                frequently.setTitle(mContext.getString(R.string.tv_frequently_play_music));

                audioEntries = new ArrayList<>();

                QCL_AudioListInfo info = new QCL_AudioListInfo();
                musicAPI.getRandomList(info, 2, 8, mCommandResultController);

                // A null list from the request keeps the empty list created above.
                if (info.getAudioEntryList() != null)
                    audioEntries = info.getAudioEntryList();
                List<QCL_AudioEntry> audioEntryList = new ArrayList<>();
                // The shortcuts are only added when random tracks came back. With no tracks, no
                // cards are inserted and the channel is not requested to be browsable.
                if (audioEntries != null && !audioEntries.isEmpty()) {
                    audioEntryList.add(music);
                    audioEntryList.add(frequently);
                    audioEntryList.addAll(audioEntries);
                }

                List<Program> programs = new ArrayList<>();
                programs.addAll(cvtAudioEntry2Program(audioEntryList, mContext));
                createPreviewPrograms(mChannelId, programs, mSession);

                if (!programs.isEmpty()) {
                    requestChannelBrowsable(mContext, mChannelId);
                }
            }
        }

        // Adds up to base_num + missingNum items of list2 to list1; returns how many slots are still missing.
        private int fillInsufficientList(ArrayList list1, ArrayList list2, int base_num, int missingNum) {
            DebugLog.log("SyncProgramsTask fillInsufficientList on call");
            // For example, with base_num 4 and missingNum 3, a list of 10 adds its first 7 and
            // returns 0. A list of 5 adds all 5 and returns 3 - 1 = 2. A list of 2 adds both and
            // returns 3, because the caller already counted that list's own shortfall into
            // missingNum.
            if (list2 == null) {
                return missingNum;
            }
            if (list2.size() >= (missingNum + base_num)) {
                list1.addAll(list2.subList(0, missingNum + base_num));
                return 0;
            } else {
                if (list2.size() >= base_num) {
                    list1.addAll(list2);
                    return missingNum - (list2.size() - base_num);
                } else {
                    list1.addAll(list2);
                    return missingNum;
                }
            }

        }

        private void removeEmptyAlbum(ArrayList<PhotoAlbumEntry> list) {
            DebugLog.log("SyncProgramsTask removeEmptyAlbum on call");
            // Removing through the iterator avoids the ConcurrentModificationException a direct
            // list.remove would cause during the loop.
            Iterator<PhotoAlbumEntry> iter = list.iterator();

            while (iter.hasNext()) {
                PhotoAlbumEntry entry = iter.next();
                // The count is a string, so both an empty value and "0" count as an empty album.
                if (entry.getPhotoCount().isEmpty() || entry.getPhotoCount().equals("0")) {
                    iter.remove();
                }
            }
        }

        private void requestChannelBrowsable(Context context, long channelId) {
            DebugLog.log("SyncProgramsTask requestChannelBrowsable on call");
            // TvContractCompat.requestChannelBrowsable needs Android O or later; on older versions
            // no request is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TvContractCompat.requestChannelBrowsable(context, channelId);
            }
        }
    }
}
