/*
 * Runs a scheduled job that, for a TV channel id taken from the job extras, checks that the
 * channel row is in the TV provider and then sends a GET request to a URL also taken from the
 * extras. onStartJob reads the channel id and starts an AsyncTask. The task's background step
 * queries the channel, then calls verifySid, which reads the URL and server id and calls
 * getRequest. onPostExecute clears the shared task field and reports completion with jobFinished.
 * onStopJob cancels the running task and asks the scheduler to run the job again.
 */
package com.zendavel.qmediatv.channel;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.tvprovider.media.tv.TvContractCompat;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class VerifySidJobService extends JobService {

    private static final String TAG = "VerifySidJobService - ";

    /**
     * Task for the current job: set in onStartJob, cancelled by onStopJob and cleared in
     * onPostExecute, all on the main thread.
     */
    private SidVerifyTask mSidVerifyTask;

    @Override
    public boolean onStartJob(JobParameters params) {
        long channelId = getChannelId(params);
        // A value of -1 means the extras or the channel id are missing; returning false tells
        // JobScheduler there is no pending work, so the job ends at once.
        if (channelId == -1) {
            return false;
        }

        mSidVerifyTask = new SidVerifyTask(getApplicationContext(), channelId, params);
        mSidVerifyTask.execute();
        // Returning true keeps the job running until jobFinished is called from onPostExecute.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (mSidVerifyTask != null) {
            // AsyncTask does not call onPostExecute for a cancelled task, so this path does not
            // reach jobFinished; the true below asks for the job to be rescheduled.
            mSidVerifyTask.cancel(true);
        }
        // Reschedule this job.
        return true;
    }

    /**
     * Reads the channel id from the persisted extras, falling back to -1 when the extras or the
     * key are absent.
     */
    private long getChannelId(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        if (extras == null) {
            return -1;
        }
        return extras.getLong("android.media.tv.extra.CHANNEL_ID", -1);
    }

    /**
     * Returns -1 when the extras or the station index are absent; only the task constructor reads
     * it.
     */
    private int getStationId(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        if (extras == null) {
            return -1;
        }
        return extras.getInt("station_index", -1);
    }
    /**
     * Returns an empty string when absent; getRequest then skips the custom SSL setup.
     */
    private String getServerId(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        if (extras == null) {
            return "";
        }
        return extras.getString("serverid_index", "");
    }
    /**
     * Returns an empty string when absent, and verifySid then sends no request.
     */
    private String getVerifyUrl(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        if (extras == null) {
            return "";
        }
        return extras.getString("verify_sid_url", "");
    }
    /**
     * Reads from the transient extras rather than the persisted ones, returning null when there
     * are none.
     */
    private QCL_Session getSession(JobParameters params) {
        Bundle extras = params.getTransientExtras();
        if (extras == null) {
            return null;
        }
        return extras.getParcelable("channel_session");
    }

    /**
     * Does the provider lookup and the network call off the main thread; its Boolean result
     * decides the reschedule flag passed to jobFinished.
     */
    private class SidVerifyTask extends AsyncTask<Void, Void, Boolean> {

        private final int mStationIndex;
        private final long mChannelId;
        private final Context mContext;
        private JobParameters mJobParameter;
        /**
         * Receives each opened connection from getRequest, after connect.
         */
        private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
        private QtsHttpCancelController mCancelController = new QtsHttpCancelController();


        private SidVerifyTask(Context context, long channelId, JobParameters params) {
            mContext = context;
            mChannelId = channelId;
            mJobParameter = params;
            mStationIndex = getStationId(params);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Verification runs only when the cursor has at least one row for this channel URI;
            // try-with-resources closes the cursor on every path.
            try (Cursor cursor = getContentResolver().query(TvContractCompat.buildChannelUri(mChannelId), null, null, null,  null)) {
                if(cursor!=null) {
                    if (cursor.moveToNext()) {
                        verifySid();
                    }
                }

            }catch (Exception ex){
                // Any failure, such as a provider or security error, is only logged, and the
                // result below stays true.
                DebugLog.log(ex.toString());
            }

            // The task always returns true, so jobFinished is called with needsReschedule false.
            return true;
        }

        /**
         * Reads the URL and server id from the job extras; an empty URL means no request, and any
         * exception is printed rather than passed on.
         */
        public void verifySid(){
            try {
                String verifyUrl = getVerifyUrl(mJobParameter);
                DebugLog.log(TAG+verifyUrl);
                if (!TextUtils.isEmpty(verifyUrl)) {
                    getRequest(mContext, verifyUrl, getServerId(mJobParameter), mCommandResultController);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Sends a GET with caching off and timeouts of 10 s to connect and 15 s to read. It joins
         * the body lines, each followed by "\n", so lines "a" and "b" give "a\nb\n". If a read
         * fails midway, the text read so far is returned.
         */
        public String getRequest(Context context, String requestUrl, String serverId, QBW_CommandResultController commandResultController) {
            HttpRequestSSLUtil httpUtil = null;
            StringBuilder buffer = null;
            String line = null;
            try {
                URL url;
                HttpURLConnection urlconnection;
                HttpsURLConnection urlconnectionHttps;
                if(requestUrl.startsWith("https://")){
                    url = new URL(requestUrl);
                    urlconnectionHttps = (HttpsURLConnection) url.openConnection();
                    // With no server id, the connection keeps the platform's default SSL settings.
                    if (!TextUtils.isEmpty(serverId)) {
                        httpUtil = new HttpRequestSSLUtil(context, serverId,true);
                        httpUtil.setConnectionInfo(urlconnectionHttps);
                    }
                    urlconnectionHttps.setUseCaches(false);
                    urlconnectionHttps.setDoOutput(false);
                    urlconnectionHttps.setDoInput(true);
                    urlconnectionHttps.setRequestMethod("GET");
                    urlconnectionHttps.setConnectTimeout(10000);
                    urlconnectionHttps.setReadTimeout(15000);
                    urlconnectionHttps.connect();
                    if (commandResultController != null) {
                        commandResultController.setHttpUrlConnection(urlconnectionHttps);
                    }
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnectionHttps.getInputStream()))) {
                        buffer = new StringBuilder();
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line + "\n");
                        }
                    } finally {
                        // Disconnects in finally, so the connection is released even when reading
                        // the body throws.
                        urlconnectionHttps.disconnect();
                    }
                }else{
                    url = new URL(requestUrl);
                    urlconnection = (HttpURLConnection) url.openConnection();
                    urlconnection.setUseCaches(false);
                    urlconnection.setDoOutput(false);
                    urlconnection.setDoInput(true);
                    urlconnection.setRequestMethod("GET");
                    urlconnection.setConnectTimeout(10000);
                    urlconnection.setReadTimeout(15000);
                    urlconnection.connect();
                    // The response code is read here only to log it; reading it also waits for the
                    // server's reply before the body is read.
                    DebugLog.log("Connection_response_code"+urlconnection.getResponseCode());
                    if (commandResultController != null) {
                        commandResultController.setHttpUrlConnection(urlconnection);
                    }
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()))) {
                        buffer = new StringBuilder();
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line + "\n");
                        }
                    } finally {
                        urlconnection.disconnect();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // An empty string means no body reading was started, for example when connect failed.
            return buffer != null ? buffer.toString() : "";
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Clears the field before reporting, so a later onStopJob has no finished task to
            // cancel.
            mSidVerifyTask = null;

            // Passes the inverse of the result as needsReschedule; with the current true result,
            // no retry is requested.
            jobFinished(mJobParameter, !result);

        }
    }

}
