/*
 * Draws one status row per station (indexes 0 to 2) for the install/enable screens, with the
 * station list handed in as a map from station index to its command result controller.
 * onCreateActions turns each map entry into a non-focusable row whose Intent carries a status code
 * under KEY_STATUS. The custom stylist reads that code back each time a row is bound, then picks
 * the row's text and shows either the status icon or the loading view. Subclasses update a row by
 * writing new extras into its Intent and asking for the row to be rebound, so the Intent acts as
 * the row's only state.
 */
package com.zendavel.qmediatv.LoginTv.InstallEnable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.LoadingLinearLayout;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;

import java.util.HashMap;
import java.util.List;

public abstract class BaseInstallEnableFragment extends GuidedStepFragment {
    /**
     * Intent extra keys used as per-row state: the status code, plus a progress number for the
     * downloading and installing states.
     */
    protected final String KEY_STATUS = "status";
    protected final String KEY_INSTALL_PROGRESS = "install_progress";
    /**
     * Row status codes written into each row's Intent and switched on in onBindViewHolder, so a
     * new status needs a matching case there or it falls through to the preparing display.
     */
    protected final int PROCESS_STATUS_PREPARING = 0;
    protected final int PROCESS_STATUS_ENABLING = 1;
    protected final int PROCESS_STATUS_INSTALLING = 2;
    protected final int PROCESS_STATUS_DOWNLOADING = 3;
    protected final int PROCESS_STATUS_DOWNLOAD_COMPLETED = 4;
    protected final int PROCESS_STATUS_COMPLETE = 5;
    protected final int PROCESS_STATUS_ENABLE_FAIL = 6;
    protected final int PROCESS_STATUS_INSTALL_FAIL = 7;

    /**
     * Keyed by station index 0, 1 or 2, and must be set before the step builds its actions or no
     * station rows appear; the same map object is handed on from step to step, so error codes
     * changed by one step are seen by the next.
     */
    public HashMap<Integer, QBW_CommandResultController> mEnableInstallMap;
    protected Activity mActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because the guided-step setup calls onCreateActions from
        // there, and that method needs mActivity to look up station names.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        // With no map only the library's default actions are added, so the step shows no station
        // rows.
        if (mEnableInstallMap == null) {
            return;
        }
        int i;
        String stationName;
        // Only indexes 0 to 2 are visited in order, so any other keys in the map are ignored and
        // rows always appear video, photo, music.
        for (i = 0; i <= 2; i++) { //0(Video Station), 1(Photo Station), 2(Music Station)
            if ( mEnableInstallMap.containsKey(i)) {
                QBW_CommandResultController controller = mEnableInstallMap.get(i);
                stationName = getStationString( mActivity, i);
                Intent intent = new Intent();
                // Translates the controller's error code into a starting row status, for example
                // 368 gives complete (ok icon) and 118 gives install failed; any code not listed
                // leaves KEY_STATUS unset, which binding treats as preparing.
                switch (controller.getErrorCode()) {
                    case 112:
                    case 115:
                        intent.putExtra(KEY_STATUS, PROCESS_STATUS_PREPARING);
                        break;
                    case 368:
                    case 371:
                        intent.putExtra(KEY_STATUS, PROCESS_STATUS_COMPLETE);
                        break;
                    case 118:
                        intent.putExtra(KEY_STATUS, PROCESS_STATUS_INSTALL_FAIL);
                        break;
                    case 119:
                        intent.putExtra(KEY_STATUS, PROCESS_STATUS_ENABLE_FAIL);
                        break;
                }
                // The row id equals the station index, which is how findActionById(i) and the
                // handler's msg.what locate the row later; the preparing description is replaced
                // at bind time.
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(i)
                        .title(stationName)
                        .focusable(false)
                        .intent(intent)
                        .description(R.string.preparing)
                        .editable(false)
                        .build());
            }
        }
    }

    @NonNull
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new GuidedActionsStylist() {
            @Override
            public int onProvideItemLayoutId() {
                // Both overloads return the same layout, so every row uses it;
                // updateStatusViewLoadingView expects that layout to hold the icon and loading
                // views.
                return R.layout.guidedactions_installing_enabling;
            }

            @Override
            public int onProvideItemLayoutId(int viewType) {
                return R.layout.guidedactions_installing_enabling;
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder vh, @NonNull GuidedAction action) {
                super.onBindViewHolder(vh, action);
                int progress;
                String description;
                // A missing status extra defaults to preparing, so a fresh row shows the loading
                // view until a status is written.
                switch (action.getIntent().getIntExtra(KEY_STATUS, PROCESS_STATUS_PREPARING)) {
                    case PROCESS_STATUS_DOWNLOAD_COMPLETED:
                        updateStatusViewLoadingView(action, vh.itemView, false, 0, mActivity.getString(R.string.dialogProcessing));
                        break;
                    case PROCESS_STATUS_ENABLING:
                        updateStatusViewLoadingView(action, vh.itemView, false, 0, mActivity.getString(R.string.enabling));
                        break;
                    case PROCESS_STATUS_INSTALLING:
                        // The progress number is formatted into the string, so a progress extra of
                        // 40 yields the installing text with 40 filled in; a missing extra shows
                        // 0.
                        progress = action.getIntent().getIntExtra(KEY_INSTALL_PROGRESS, 0);
                        description = mActivity.getString(R.string.installing_status_installing, progress);
                        updateStatusViewLoadingView(action, vh.itemView, false, 0, description);
                        break;
                    case PROCESS_STATUS_DOWNLOADING:
                        progress = action.getIntent().getIntExtra(KEY_INSTALL_PROGRESS, 0);
                        description = mActivity.getString(R.string.installing_status_downloading, progress);
                        updateStatusViewLoadingView(action, vh.itemView, false, 0, description);
                        break;
                    case PROCESS_STATUS_INSTALL_FAIL:
                        updateStatusViewLoadingView(action, vh.itemView, true, R.drawable.ic_status_42_error, mActivity.getString(R.string.install_failed));
                        break;
                    case PROCESS_STATUS_ENABLE_FAIL:
                        updateStatusViewLoadingView(action, vh.itemView, true, R.drawable.ic_status_42_error, mActivity.getString(R.string.enable_failed));
                        break;
                    case PROCESS_STATUS_COMPLETE:
                        updateStatusViewLoadingView(action, vh.itemView, true, R.drawable.ic_status_42_ok, mActivity.getString(R.string.completed));
                        break;
                    case PROCESS_STATUS_PREPARING:
                    default:
                        updateStatusViewLoadingView(action, vh.itemView, false, 0, mActivity.getString(R.string.preparing));
                        break;
                }
                // super.onBindViewHolder already drew the old description, so the text view is
                // rewritten with the description just stored on the action.
                vh.getDescriptionView().setText(action.getDescription());
            }

            /*
            Show status view or loading view.
             */
            private void updateStatusViewLoadingView( GuidedAction action,
                                                      View itemView,
                                                      boolean isStatusVisible,
                                                      int drawableResource,
                                                      String description) {
                // Stored on the action itself so the chosen text survives and is read back by the
                // setText call after this method returns.
                action.setDescription(description);
                ImageView statusView = itemView.findViewById(R.id.guidedactions_item_icon);
                // Each view is changed only when the row layout contains it; a missing view is
                // simply skipped.
                if (statusView != null) {
                    statusView.setVisibility(isStatusVisible ? View.VISIBLE : View.GONE);
                    // A zero resource means keep the current image, which is used for the states
                    // where the icon is hidden anyway.
                    if (drawableResource != 0) {
                        statusView.setImageResource(drawableResource);
                    }
                }
                LoadingLinearLayout loadingView = itemView.findViewById(R.id.guidedactions_loading);
                if (loadingView != null) {
                    // Opposite of the icon's visibility, so a row shows either the result icon or
                    // the loading view, never both.
                    loadingView.setVisibility( isStatusVisible ? View.GONE : View.VISIBLE );
                }
            }
        };
    }

    public void setEnableInstallMap(HashMap<Integer, QBW_CommandResultController> enableInstallMap) {
        mEnableInstallMap = enableInstallMap;
    }

    /**
     * Maps a station index to its display name; any index outside 0 to 2 returns an empty string.
     */
    private String getStationString(Context context, int stationType) {
        switch (stationType) {
            case 0:
                return context.getString(R.string.video_station);
            case 1:
                return context.getString(R.string.photo_station);
            case 2:
                return context.getString(R.string.music_station);
            default:
                return "";
        }
    }
}
