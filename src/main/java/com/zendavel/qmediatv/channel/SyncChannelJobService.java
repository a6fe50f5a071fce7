/*
 * Runs as a scheduled job that refreshes the app's TV channels in the background. onStartJob wraps
 * a Task in a FutureTask and runs it on a new cached thread pool, returning true so the job stays
 * active until done() calls jobFinished; onStopJob cancels that future with interruption. The task
 * logs into the first stored server using three result controllers held in a static map keyed by
 * station index (0 video, 1 photo, 2 music). It then builds one subscription per station, writes
 * each as a channel, and schedules program syncing for each. cancelSyncChannelJob lets other code
 * cancel those logins.
 */
package com.zendavel.qmediatv.channel;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.channel.model.Subscription;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class SyncChannelJobService extends JobService {

    private FutureTask<Boolean> mSyncChannelFutureTask;

    private static final String DESCRIOTION_VIDEO = "Recommendatory Video";
    private static final String DESCRIOTION_PHOTO = "Recommendatory Photo";
    private static final String DESCRIOTION_MUSIC = "Recommendatory Music";

    /**
     * Static so that cancelSyncChannelJob can reach the controllers of a running sync without a
     * service instance; the keys match the station index given to each subscription.
     */
    private static final HashMap<Integer, QBW_CommandResultController> mLoginResultControllerMap = new HashMap<>();

    static {
        mLoginResultControllerMap.put(0, new QBW_CommandResultController());
        mLoginResultControllerMap.put(1, new QBW_CommandResultController());
        mLoginResultControllerMap.put(2, new QBW_CommandResultController());
    }

    public static void cancelSyncChannelJob(){
        mLoginResultControllerMap.get(0).cancel();
        mLoginResultControllerMap.get(1).cancel();
        mLoginResultControllerMap.get(2).cancel();
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        DebugLog.log( "Starting channel creation job" );
        Task task = new Task(getApplicationContext());

        mSyncChannelFutureTask = new FutureTask<Boolean>(task){
            @Override
            protected void done() {
                super.done();
                try {
                    // A true result means success. The reschedule flag is its negation, so a false
                    // result asks for a retry. A task that throws also asks for a retry. On
                    // interruption or cancellation, jobFinished is not called.
                    jobFinished(jobParameters, !get());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    jobFinished(jobParameters, true);
                }catch (CancellationException e) {
                    e.printStackTrace();
                }
            }
        };
        // Use an executor pool.
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(mSyncChannelFutureTask);
        // Returning true tells the job scheduler the work continues on another thread and will end
        // with jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Interrupts the running task, after which done() sees a CancellationException and does
        // not call jobFinished; returning true asks the scheduler to retry the job.
        mSyncChannelFutureTask.cancel(true);
        return true;
    }

    private static class Task implements Callable {

        private final Context mContext;
        /**
         * Static, so the chosen server persists across job runs while the process lives.
         */
        private static QCL_Server mFirstServer;

        Task(Context context) {
            mContext = context;
        }
        @Override
        public Object call() throws Exception
        {
            List serverList = QmediaShareResource.getSingletonObject().getServerController(mContext).getServerList();

            // With no saved servers, all channels are removed and false is returned, which done()
            // turns into a reschedule request.
            if (serverList == null || serverList.isEmpty()) {
                TvUtil.clearAllChannels(mContext);
                return false;
            } else {
                QCL_Server server = QmediaConnectionHelper.getSingletonObject().getFirstServer(mContext);
                if (mFirstServer== null || !mFirstServer.getUniqueID().equals(server)) {
                    mFirstServer = server;
                }

                // All channels are created or updated first, so every subscription has its id
                // before the second loop schedules any program sync.
                List<Subscription> subsList = createUniversalSubscriptions(mContext);
                for (Subscription channel : subsList) {
                    long channelId = TvUtil.updateChannel(mContext, channel);
                    channel.setChannelId(channelId);
                }
                for (Subscription channel : subsList) {
                    TvUtil.scheduleSyncingProgramsForChannel(mContext,
                            channel.getChannelId(), channel.getStationIndex());
                }
                return true;
            }
        }

        public List<Subscription> createUniversalSubscriptions(Context context) {
            QmediaShareResource shareResource = QmediaShareResource.getSingletonObject();
            // Called only for its side effect; the returned API object is not used here.
            shareResource.getQMediaAPI(context);

            QmediaConnectionHelper connectionHelper = QmediaConnectionHelper.getSingletonObject();
            connectionHelper.initSessionManager(context);
            QCL_Session videoSession;
            QCL_Session musicSession;
            QCL_Session photoSession;
            // Each controller is reset before doLogin receives the whole map; the same controller
            // is then passed to that station's session call below.
            mLoginResultControllerMap.get(0).reset();
            mLoginResultControllerMap.get(1).reset();
            mLoginResultControllerMap.get(2).reset();

            connectionHelper.doLogin(mFirstServer, null, mLoginResultControllerMap);
            videoSession = connectionHelper.getVideoSession(mFirstServer,
                    mLoginResultControllerMap.get(0));
            Subscription videoSubscription = Subscription.createSubscription(
                    context.getString(R.string.recommendatory_video),
                    DESCRIOTION_VIDEO,
                    R.drawable.ic_launcher,
                    0, videoSession);
            photoSession = connectionHelper.getPhotoSession(mFirstServer,
                    mLoginResultControllerMap.get(1));
            Subscription photoSubscription = Subscription.createSubscription(
                    context.getString(R.string.recommendatory_photo),
                    DESCRIOTION_PHOTO,
                    R.drawable.ic_launcher,
                    1, photoSession);
            musicSession = connectionHelper.getMusicSession(mFirstServer,
                    mLoginResultControllerMap.get(2),
                    false);
            Subscription musicSubscription = Subscription.createSubscription(
                    context.getString(R.string.recommendatory_music),
                    DESCRIOTION_MUSIC,
                    R.drawable.ic_launcher,
                    2, musicSession);

            // The list always holds three subscriptions in video, photo, music order, each created
            // with whatever session its lookup returned.
            return Arrays.asList(videoSubscription, photoSubscription, musicSubscription);
        }
    }
}
