/*
 * Handles an incoming link to a station item. It shows an animated loading screen styled by the
 * key_station extra, then runs LoadContentTask off the main thread. That task gets a session for
 * video (0), photo (1) or music (2) and opens the matching screen or starts playback. Each loader
 * first reuses an existing session, and otherwise initialises the session manager and logs into
 * the first server. On success onPostExecute finishes this activity. On failure a message with the
 * error code and station name goes to mLoginErrorHandler, which shows a login-failed alert and
 * finishes the activity on dismissal, or finishes at once when no alert is needed.
 */
package com.zendavel.qmediatv.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttpapi.musicstation.QtsMusicStationDefineValue;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.DetailPageTv.Video.VideoDetailViewActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class AppLinkActivity extends Activity {

    /**
     * Turns a login error code into an alert; the station names come from the
     * no_permission_station_array bundle entry that createLoginErrorMsg fills in.
     */
    private Handler mLoginErrorHandler = new QmediaConnectionHelper.LoginErrorHanlder(this)
    {
        @Override
        public void handleMessage(Message msg) {
            String alertMsg = null;
            String[] msgArray = null;
            Bundle bundle = msg.getData();
            if(bundle != null){ msgArray = bundle.getStringArray("no_permission_station_array"); }
            switch(msg.what)
            {
                // Codes map to messages as follows: 3 is bad credentials, 114 no permission, 113
                // and 116 station not installed, 1 no network, 0 no message, and anything else a
                // generic connection failure.
                case 3:
                    alertMsg = m_activity.getString(R.string.incorrect_username_or_password);
                    break;
                case 114:
                    // If the bundle lacks the station array, codes 114, 113 and 116 leave alertMsg
                    // null, and the activity simply finishes without a dialog.
                    if(msgArray != null){
                        // Names are joined with slashes, so the single name that
                        // createLoginErrorMsg supplies comes through unchanged, with no slash.
                        String combinedText = TextUtils.join("/", msgArray );
                        alertMsg = m_activity.getString(R.string.user_no_permission, combinedText);
                    }
                    break;
                case 113:
                case 116:
                    if(msgArray != null){
                        String combinedText = TextUtils.join("/", msgArray );
                        alertMsg = m_activity.getString(R.string.station_not_install, combinedText);
                    }
                    break;
                case 1:
                    alertMsg = m_activity.getString(R.string.noNetwork);
                    break;
                // Code 0 shows nothing and falls through to the silent finish below.
                case 0:
                    break;
                default:
                    alertMsg = m_activity.getString(R.string.connect_fail_recommend_you_use_other_connection);
                    break;
            }
            if(alertMsg != null){
                QmediaShareResource.showAlertDialog(m_activity, m_activity.getString(R.string.login_failed),
                        alertMsg, -1, m_activity.getString(R.string.qbu_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog can be dismissed after the activity has started
                                // finishing, so finish is only called if it is not already
                                // finishing.
                                if (m_activity != null && !m_activity.isFinishing()) {
                                    m_activity.finish();
                                }
                            }
                        },
                        null, null);
            }else {
                if (m_activity != null && !m_activity.isFinishing()) {
                    m_activity.finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops before inflating anything if the activity is already being finished.
        if(isFinishing()) {
            return;
        }

        setContentView(R.layout.loading_view);

        View backgroundView = findViewById(android.R.id.content);
        if(backgroundView != null){
            // The background is chosen before the key_station check below, so a missing extra
            // reads -1 here and briefly shows the main page background.
            int station = getIntent().getIntExtra("key_station", -1);
            switch (station){
                case 0:
                    backgroundView.setBackgroundResource(R.drawable.bg_content_page_video);
                    break;
                case 1:
                    backgroundView.setBackgroundResource(R.drawable.bg_content_page_photo);
                    break;
                case 2:
                    backgroundView.setBackgroundResource(R.drawable.bg_content_page_music);
                    break;
                default:
                    backgroundView.setBackgroundResource(R.drawable.bg_main_page);
                    break;
            }
        }
        ImageView loadingImageView = (ImageView)findViewById(R.id.loading_image_view);
        // The loading image's drawable is cast to AnimationDrawable and started, so the spinner
        // animates while the task runs.
        if(loadingImageView != null) {
            ((AnimationDrawable)loadingImageView.getDrawable()).start();
        }

        // Without a station there is nothing to load, so the activity ends instead of starting the
        // task.
        if( !getIntent().hasExtra("key_station") ) {
            finish();
            return;
        }

        new LoadContentTask().execute();
    }

    /**
     * Background loader whose Boolean result tells onPostExecute whether to finish the activity;
     * failures are reported through mLoginErrorHandler instead.
     */
    private class LoadContentTask extends AsyncTask<Void,Void,Boolean> {

        private QmediaConnectionHelper helper;
        private Activity activity;
        private int stationIndex;
        private TabInfo tabInfo;
        private int apiIndex;
        private String linkId;

        private QBW_CommandResultController resultController;
        private QtsHttpCancelController cancelController;

        /**
         * Built in onCreate on the main thread, so every intent extra is read here before
         * doInBackground starts.
         */
        public LoadContentTask(){
            activity = AppLinkActivity.this;
            stationIndex = -1;
            tabInfo = null;
            apiIndex = -1;
            linkId = null;
            helper = QmediaConnectionHelper.getSingletonObject();

            resultController = new QBW_CommandResultController();
            cancelController = new QtsHttpCancelController();

            Intent intent = getIntent();
            stationIndex = intent.getIntExtra("key_station", -1);
            apiIndex = intent.getIntExtra("key_api_index", -1);

            int type = apiIndex;
            String subtype = intent.getStringExtra("key_api_subdata");
            tabInfo = new TabInfo(type, subtype);

            // apiIndex is replaced by the type id that TabInfo derives from the raw key_api_index
            // value and key_api_subdata; the music switch uses that id.
            apiIndex = tabInfo != null ? tabInfo.getTypeId() : -1;

            linkId = intent.getStringExtra("key_link_id");
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            switch (stationIndex){
                case 0:
                {
                    return loadVideoContent();
                }
                case 1:
                {
                    return loadPhotoContent();
                }
                case 2:
                {
                    return loadMusicContent();
                }
                // An unknown station index loads nothing but still returns true, which finishes
                // the activity.
                default:
                    break;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Only a true result finishes here; on false the error handler finishes the activity
            // after its dialog.
            if(result){
                AppLinkActivity.this.finish();
            }
        }

        private boolean loadMusicContent()
        {
            // check session
            QCL_Session session = helper.getMusicSession(resultController);
            // A missing session, or one with an empty sid, triggers a fresh login on the first
            // server.
            if(session == null || session.getSid().isEmpty()){
                helper.initSessionManager(activity.getApplicationContext());
                QCL_Server server = helper.getFirstServer(activity);
                session = helper.getMusicSession(server, resultController, false);
            }

            QmediaShareResource shareResource = QmediaShareResource.getSingletonObject();
            MusicStationAPI musicStationAPI = shareResource.getQMediaAPI(activity).getMusicStationAPI();

            // If there is still no usable session after the retry, the error code left in
            // resultController goes to the handler.
            if (session == null || session.getSid().isEmpty()) {
                Message msg = createLoginErrorMsg(activity.getString(R.string.music_station));
                mLoginErrorHandler.sendMessage(msg);
                return  false;
            }
            // The API must hold the session before the list requests below use it.
            musicStationAPI.setSession(session);

            // play item
            AudioPlayerManager playerManager = AudioPlayerManager.initialize(AppLinkActivity.this.getApplicationContext(), null);
            QCL_AudioListInfo playList = new QCL_AudioListInfo();

            switch (apiIndex){
                // Ids 20 and 22 fetch a spotlight list of up to 100 entries, using the id itself
                // as the type. Id 26 fetches the list named by key_link_id from index 0, sorted by
                // track ascending. Any other id fills nothing, so the empty-list path below
                // reports failure.
                case 20:
                case 22:
                {
                    int type = apiIndex;
                    int pageSize = 100 ;

                    musicStationAPI.getSpotlightMusicList(playList, type, pageSize, resultController );
                }
                break;
                case 26:
                {
                    int startIndex = 0;
                    int pageSize = 100;
                    String linkID = linkId;

                    musicStationAPI.getSpecificList(playList, linkID, apiIndex,
                            pageSize, startIndex, QtsMusicStationDefineValue.MusicSortingType.TRACK,
                            QtsMusicStationDefineValue.SortingDirection.ASC, resultController);
                }
                break;
            }

            // Playback gets a copy of the fetched entries, starting at the first one, before the
            // player screen opens.
            if(playList.getTotalCounts() != 0)
            {
                ArrayList<QCL_AudioEntry> cloneList = MusicCommonResource.copyAudioList(playList.getAudioEntryList());
                playerManager.playbackFileList(activity, cloneList, 0, null, true);
                // start playback view
                Intent intent = new Intent(activity, MusicPlayerActivity.class);
                startActivity(intent);

                return  true;
            }
            Message msg = createLoginErrorMsg(activity.getString(R.string.music_station));
            // what is forced to 2, which the handler's default branch turns into the generic
            // connection-failure alert, whatever code resultController held.
            msg.what = 2;
            mLoginErrorHandler.sendMessage(msg);

            return false;
        }

        private boolean loadPhotoContent()
        {
            QCL_Session session = helper.getPhotoSession(resultController);
            if(session == null || session.getSid().isEmpty()){
                helper.initSessionManager(activity.getApplicationContext());
                QCL_Server server = helper.getFirstServer(activity);
                session = helper.getPhotoSession(server, resultController);
            }

            if(session == null || session.getSid().isEmpty()) {
                Message msg = createLoginErrorMsg(activity.getString(R.string.photo_station));
                mLoginErrorHandler.sendMessage(msg);
                return false;
            }
            // open ContentGridActivity
            Intent intent = getIntent();
            // The incoming intent is reused with all its extras, so ContentGridActivity receives
            // the same key_station, key_api_index and key_api_subdata values.
            intent.setClass(activity, ContentGridActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            return true;
        }

        private boolean loadVideoContent()
        {
            QCL_Session session = helper.getVideoSession(resultController);
            if(session == null || session.getSid().isEmpty()){
                helper.initSessionManager(activity.getApplicationContext());
                QCL_Server server = helper.getFirstServer(activity);
                session = helper.getVideoSession(server, resultController);
            }

            if(session == null || session.getSid().isEmpty()) {
                Message msg = createLoginErrorMsg(activity.getString(R.string.video_station));
                mLoginErrorHandler.sendMessage(msg);
                return false;
            }

            // A video entry in the extras is played directly; otherwise a TV show entry opens the
            // detail page. With neither, nothing opens, but true is still returned and the
            // activity finishes.
            if(getIntent().hasExtra("video_entry_extra_pref_0")) {
                VideoEntry videoEntry = TvUtil.readVideoEntryFromIntent(getIntent());

                VideoCommonResource.playVideo(activity, videoEntry, null);

            }else if(getIntent().hasExtra("tvshow_entry_extra_pref_0")){
                // VideoDetailViewActivity takes its content from static setters, so the show is
                // set and the video entry, movie list and season list are cleared before the
                // activity starts.
                VideoDetailViewActivity.setTVshowEntry(TvUtil.readTvShowEntryFromIntent(getIntent()));
                VideoDetailViewActivity.setVideoEntry(null);
                VideoDetailViewActivity.setCurrentMoviesList(null);
                VideoDetailViewActivity.setTVshowSeasonList(null);
                VideoDetailViewActivity.isShowPosterMode(true);
                // open detail view
                Intent intent = new Intent(activity, VideoDetailViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            return true;
        }

        /**
         * Packs the station name as a one-element array under the key the handler reads, and sets
         * what from resultController's current error code.
         */
        private Message createLoginErrorMsg(String station){
            String[] permissionMsg = new String[1];
            permissionMsg[0] = station;

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putStringArray("no_permission_station_array", permissionMsg);

            msg.what = resultController.getErrorCode();
            msg.setData(bundle);

            return  msg;
        }
    }
}
