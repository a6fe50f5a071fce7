/*
 * Lets the user review the subtitle track and character set before playback, then returns a player
 * launch intent to the calling activity as its result. Every step reads its inputs from the
 * hosting activity's launching intent: the selected subtitle entry and index, the charset,
 * video_info, server and video_resume_time. The two list actions push the selection and charset
 * fragments on top of this one, and onCreateView re-reads the same extras to refresh their
 * descriptions. The play button starts GetDownloadSubtitleUrlTask, which resolves a subtitle
 * location off the main thread and then builds the ACTION_VIEW intent, sets it as the activity
 * result and finishes the activity.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.model.VideoInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MXPlayerSubtitleSettingFragment extends GuidedStepFragment {
    /**
     * Ids 0 and 1 tag the two list actions and 100 the play button; the switches in onCreateView
     * and onGuidedActionClicked depend on these three values staying distinct.
     */
    public final int ACTION_ID_SUBTITLE_SELECT_BTN = 0;
    public final int ACTION_ID_CHARSET_SELECT_BTN = 1;
    public final int ACTION_ID_PLAY_BTN = 100;
    /**
     * Captured in onCreate and used by every callback and by the background task, all of which
     * read the activity's intent through it.
     */
    private Activity mActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate because the leanback base class calls onCreateActions and
        // onCreateButtonActions from its own onCreate, and onCreateActions dereferences mActivity.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Walks the built actions and overwrites each description with the current intent values,
        // so the rows show the latest choices whenever the view is recreated.
        if (null != getActions()) {
            Intent intent = mActivity.getIntent();
            for (int i = 0; i < getActions().size(); i++) {
                GuidedAction action = getActions().get(i);
                int actionId = (int) action.getId();
                switch (actionId) {
                    case ACTION_ID_SUBTITLE_SELECT_BTN:
                        if (intent.hasExtra("key_selected_subtitle_entry")) {
                            SubtitleEntry subtitleEntry = intent.getParcelableExtra("key_selected_subtitle_entry");
                            if (subtitleEntry != null) {
                                // The description comes from getSubtitleString, so option codes 1,
                                // 2, 3 and 7 show a fixed label instead of the entry's own name;
                                // notifyActionChanged(i) rebinds just that row.
                                action.setDescription(getSubtitleString(subtitleEntry));
                                notifyActionChanged(i);
                            }
                        }
                        break;
                    case ACTION_ID_CHARSET_SELECT_BTN:
                        if (intent.hasExtra("key_selected_subtitle_charset")) {
                            String charset = intent.getStringExtra("key_selected_subtitle_charset");
                            action.setDescription(VideoCommonResource.composeFullCharSetName(mActivity, charset));
                            notifyActionChanged(i);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return view;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.subtitle_settings);
        String caption = null;
        Intent intent = mActivity.getIntent();
        // The caption is the video's picture title, or null when the video_info extra is absent,
        // which leaves the guidance with a title only.
        VideoInfo videoInfo = intent.getParcelableExtra("video_info");
        if (videoInfo != null) {
            caption = videoInfo.getVideoEntry().getPictureTitle();
        }
        GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(title, caption, null, null);
        return guidance;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        Intent intent = mActivity.getIntent();
        // A missing or negative index becomes 0. If the static list is null or the index is past
        // its end, the row shows the "disable" string; for example, index -1 with three entries
        // shows the first entry's name, and index 5 shows "disable".
        int subtitleIndex = intent.getIntExtra("key_selected_subtitle_index", 0);
        if (subtitleIndex < 0) {
            subtitleIndex = 0;
        }
        final String DEFAULT_CHARSET = "UTF-8";
        ArrayList<SubtitleEntry> subtitleList = MXPlayerSubtitleActivity.getSubtitleList();
        String subtitletrackName = getResources().getString(R.string.disable);
        if (subtitleList != null && subtitleIndex < subtitleList.size())
            subtitletrackName = subtitleList.get(subtitleIndex).getSubtitleName();
        actions.add(new GuidedAction.Builder(mActivity)
                .id(ACTION_ID_SUBTITLE_SELECT_BTN)
                .title(getResources().getString(R.string.subtitle_track))
                .description(subtitletrackName)
                .build());

        // UTF-8 is shown whenever the intent has no charset extra; composeFullCharSetName turns
        // the raw charset into the text displayed.
        String charsetDisplayText = DEFAULT_CHARSET;
        String charset = intent.getStringExtra("key_selected_subtitle_charset");

        if (charset != null)
            charsetDisplayText = charset;

        actions.add(new GuidedAction.Builder(mActivity)
                .id(ACTION_ID_CHARSET_SELECT_BTN)
                .title(getResources().getString(R.string.charset))
                .description(VideoCommonResource.composeFullCharSetName(mActivity, charsetDisplayText))
                .build());
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_PLAY_BTN)
                .title(getResources().getString(R.string.play))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        int index = (int) action.getId();
        switch (index) {
            case ACTION_ID_SUBTITLE_SELECT_BTN:
                // add() pushes the child step onto the fragment manager's stack, so this fragment
                // stays underneath and is shown again when the child is popped.
                GuidedStepFragment fragment = new MXPlayerSubtitleSelectionFragment();
                add(getFragmentManager(), fragment);
                break;
            case ACTION_ID_CHARSET_SELECT_BTN:
                GuidedStepFragment charsetFragment = new MXPlayerSubtitleCharsetFragment();
                add(getFragmentManager(), charsetFragment);
                break;
            case ACTION_ID_PLAY_BTN:
                // The subtitle lookup may download over the network, so it runs in an AsyncTask
                // and the player intent is built afterwards in onPostExecute.
                new GetDownloadSubtitleUrlTask().execute();
                break;
            default:
                break;
        }
    }

    /**
     * Resolves selSubtitleUrl in doInBackground and then builds and returns the player intent on
     * the main thread. An empty selSubtitleUrl means that no subtitle will be attached, and
     * selCharset stays UTF-8 unless the intent carries a charset.
     */
    private class GetDownloadSubtitleUrlTask extends AsyncTask<String, Void, Boolean> {
        private SubtitleEntry selSubtitle;
        private VideoInfo videoInfo;
        private int resumeTime = 0;
        private String selSubtitleUrl = "";
        private String selCharset = "UTF-8";

        @Override
        protected Boolean doInBackground(String... strings) {
            Intent intent = mActivity.getIntent();
            selSubtitle = intent.getParcelableExtra("key_selected_subtitle_entry");
            videoInfo = intent.getParcelableExtra("video_info");
            // Defaults to 1 when no resume time is passed; playToMxPlayer later turns 0 into 1 as
            // well.
            resumeTime = intent.getIntExtra("video_resume_time", 1);
            if (intent.hasExtra("key_selected_subtitle_charset")) {
                selCharset = intent.getStringExtra("key_selected_subtitle_charset");
            }

            QCL_Server server = intent.getParcelableExtra("server");

            // Without both a selected subtitle and video info, selSubtitleUrl stays empty and
            // playback starts with an empty subtitle array.
            if (selSubtitle != null && videoInfo != null) {
                VideoEntry videoEntry = videoInfo.getVideoEntry();
                if (videoEntry != null && !videoEntry.isLocalFile()) {
                    VSSubtitleEntry subtitleEntry = new VSSubtitleEntry();
                    // The server-side entry gets the subtitle option as its type. Options 1 and 2
                    // send the fixed file names "download" and "import", and any other option
                    // sends the subtitle's own name.
                    subtitleEntry.setType(selSubtitle.getSubtitleOption());
                    // 1: subtitle from online, 2: imported subtitle
                    if (selSubtitle.getSubtitleOption() == 1) {
                        // Appends the SRT extension only if the name does not already contain it;
                        // for example, "movie" becomes "movie" plus the extension, while a name
                        // that already contains it is left unchanged.
                        if (!selSubtitle.getSubtitleName().contains(VideoCommonResource.SUBTITLE_SRT_EXTENSTION)){
                            selSubtitle.setSubtitleName(selSubtitle.getSubtitleName() + VideoCommonResource.SUBTITLE_SRT_EXTENSTION);
                        }
                        subtitleEntry.setFileName("download");
                    } else if (selSubtitle.getSubtitleOption() == 2) {
                        if (!selSubtitle.getSubtitleName().contains(VideoCommonResource.SUBTITLE_SRT_EXTENSTION)){
                            selSubtitle.setSubtitleName(selSubtitle.getSubtitleName() + VideoCommonResource.SUBTITLE_SRT_EXTENSTION);
                        }
                        subtitleEntry.setFileName("import");
                    } else {
                        subtitleEntry.setFileName(selSubtitle.getSubtitleName());
                    }

                    VideoStationAPI  videoStationAPI = QmediaShareResource.getSingletonObject()
                            .getQMediaAPI(mActivity.getApplicationContext())
                            .getVideoStationAPI();

                    // When the server's SSL flag is "1", the subtitle is downloaded to
                    // <cache>/subtitle/<renamed name> and its local path is used; the internal
                    // cache is the fallback when the external cache directory is unavailable.
                    if (server != null && server.getSSL().equals("1")) {
                        File cacheDir = mActivity.getExternalCacheDir();
                        if (cacheDir == null) {
                            cacheDir = mActivity.getCacheDir();
                        }

                        File downloadSubtitlePath = videoStationAPI.downloadSubtitle(videoEntry, subtitleEntry, cacheDir.getAbsolutePath() + "/subtitle/" + VideoCommonResource.renameDownloadSubtitleToLocal(selSubtitle.getSubtitleName()), 0, selCharset, new QtsHttpCancelController());

                        // Only a non-null file with a non-empty path replaces the empty default.
                        if ((downloadSubtitlePath != null) && (!downloadSubtitlePath.getPath().isEmpty())) {
                            selSubtitleUrl = downloadSubtitlePath.getPath();
                        }
                    } else {
                        // Without SSL, the API builds a download URL that the player fetches
                        // itself; an empty result leaves selSubtitleUrl empty.
                        String downloadSubtitleUrl = videoStationAPI.getDownloadSubtitleUrl(videoEntry, subtitleEntry, 0, selCharset);
                        if (!downloadSubtitleUrl.isEmpty()) {
                            selSubtitleUrl = downloadSubtitleUrl;
                        }
                    }
                } else {
                    // For local videos, the subtitle's own path is used as is, with no server
                    // call.
                    selSubtitleUrl = selSubtitle.getPath();
                }
            }

            DebugLog.log("selSubtitleUrl: " + selSubtitleUrl);
            // The result is true on every path, and onPostExecute does not read it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            playToMxPlayer();
        }

        private void playToMxPlayer() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A local file plays from its play URL; anything else plays from the URL carried in
            // videoInfo.
            VideoEntry entry = videoInfo.getVideoEntry();
            String url = "";
            if (entry != null && entry.isLocalFile()) {
                url = entry.getPlayUrl();
            } else {
                url = videoInfo.getUrl();
            }
            intent.setDataAndType(Uri.parse(url), entry.getMime());
            // 1: MX Player Pro is installed
            if (VideoCommonResource.getMXPlayerInstallStatus(mActivity) == 1) {
                intent.setPackage("com.mxtech.videoplayer.pro");
                intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
            } else {
                intent.setPackage("com.mxtech.videoplayer.ad");
                intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
            }

            // The subs and subs.name extras are parallel one-element arrays. Options 1 and 2 use
            // localized labels as the name, and other options use the subtitle's own name.
            if (!selSubtitleUrl.isEmpty()) {
                Parcelable[] subs = new Parcelable[1];
                String[] subs_name = new String[1];
                switch (selSubtitle.getSubtitleOption()) {
                    case 1:
                        subs_name[0] = mActivity.getString(R.string.subtitle_name_from_online);
                        break;
                    case 2:
                        subs_name[0] = mActivity.getString(R.string.subtitle_name_from_imported);
                        break;
                    default:
                        subs_name[0] = selSubtitle.getSubtitleName();
                        break;
                }

                // For local files, this is the same path that doInBackground stored in
                // selSubtitleUrl.
                if (entry.isLocalFile()) {
                    subs[0] = Uri.parse(selSubtitle.getPath());
                } else {
                    subs[0] = Uri.parse(selSubtitleUrl);
                }

                intent.putExtra("subs", subs);
                intent.putExtra("subs.name", subs_name);
            } else {
                // An empty array is still passed, so the player receives the subs key even when
                // there is no subtitle.
                Parcelable[] subs = {};
                intent.putExtra("subs", subs);
            }

            // Local files always start at 1. Remote files use resumeTime unless it is 0; for
            // example, resumeTime 0 gives 1 and resumeTime 5000 gives 5000.
            int pos = 1;
            if (entry.isLocalFile()) {
                pos = 1;
            } else if (resumeTime != 0) {
                pos = resumeTime;
            }
            intent.putExtra("position", pos);

            final int ORIENTATION_UNSPECIFIED = 10;
            intent.putExtra("orientation", ORIENTATION_UNSPECIFIED);

            intent.putExtra("return_result", true);

            try {
                // The intent is not started here. It is handed back to the calling activity as
                // RESULT_OK, and the activity finishes.
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps option codes 1, 2, 3 and 7 to fixed string resources; any other code falls back to the
     * entry's subtitle name.
     */
    private String getSubtitleString(final SubtitleEntry item) {
        String retVal = "";

        switch (item.getSubtitleOption()) {
            case 1:
                retVal = getResources().getString(R.string.subtitle_name_from_online);
                break;
            case 2:
                retVal = getResources().getString(R.string.subtitle_name_from_imported);
                break;
            case 3:
                retVal = getResources().getString(R.string.subtitle_name_from_local);
                break;
            case 7:
                retVal = getResources().getString(R.string.subtitle_track);
                break;
            default:
                retVal = item.getSubtitleName();
                break;
        }

        return retVal;
    }

}
