/*
 * Keeps a queue of audio entries to be cached and downloads them one at a time on a single-thread
 * pool, with each entry wrapped in a BackgroundCacheFileTask. enqueue rebuilds the queue, and
 * start runs its head. When a task ends without being cancelled, it posts TASK_FINISH to mHandler,
 * which drops the head and runs the next one. Tasks that end with a file add themselves to
 * mCompletedList, which getDestFile reads. waitForCompletion blocks the caller until the head task
 * leaves the waiting and downloading states.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.cachefile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_PercentageListener;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class CacheFileTaskManager {
    private static final int DEFAULT_THREAD_POOL_SIZE = 1;
    /**
     * A pool of one thread means that at most one task downloads at a time, and any other executed
     * tasks wait in the pool's queue.
     */
    private ThreadPoolExecutor mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);

    private Context mContext = null;
    /**
     * Each entry maps TASKLIST_TASK to its task and TASKLIST_FILEITEM to its audio entry. Index 0
     * is the head, the task that is running or runs next.
     */
    private ArrayList<HashMap<String, Object>> mDownloadTaskList = new ArrayList<>();
    private ArrayList<BackgroundCacheFileTask> mCompletedList = new ArrayList<>();

    private static final String TASKLIST_TASK = "task";
    private static final String TASKLIST_FILEITEM = "fileItem";

    private static final int TASK_FINISH = 0;

    /**
     * The handler is built without an explicit Looper, so it uses the looper of the thread that
     * creates the manager. Messages are acted on only when that looper is the main one.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if ((Looper.myLooper() == Looper.getMainLooper())) {
                switch (msg.what) {
                    case TASK_FINISH:
                        boolean removed = false;
                        synchronized (mDownloadTaskList) {
                            // The head is removed only if it is the same task instance that sent
                            // the message, so a late finish message from a task that has already
                            // been replaced does not drop the new head.
                            if (mDownloadTaskList.size() > 0 && mDownloadTaskList.get(0).get(TASKLIST_TASK) == msg.obj) {
                                mDownloadTaskList.remove(0);
                                removed = true;
                            }
                        }
                        if (removed) {
                            startNext();
                        }
                        break;
                }
            }
            return true;
        }
    });

    public CacheFileTaskManager(Context context) {
        if (mThreadPool.getPoolSize() == 0) {
            mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
        }
        mContext = context;
    }

    /**
     * Null or empty lists are ignored. Holding the manager's lock serialises concurrent enqueue
     * calls.
     */
    public void enqueue(ArrayList<QCL_AudioEntry> fileList) {
        synchronized (this) {
            if ((fileList != null) && (fileList.size() > 0)) {
                enqueueDownloadList(fileList);
            }
        }
    }

    /**
     * Replaces the queue with queueList and clears any completed results. If the first new entry
     * has the same file name as the head and the head is downloading, the head keeps running and
     * only the tail is replaced. For example, running A with queue [A,X,Y] and a new list [A,B,C]
     * gives [A,B,C] with A untouched. A new list [D,E] stops every task and gives [D,E]. If the
     * names match but the head is not downloading, the queue is left as it was.
     */
    private void enqueueDownloadList(ArrayList<QCL_AudioEntry> queueList) {
        int i;
        if ((queueList != null) && (queueList.size() > 0)) {
            if (mDownloadTaskList == null)
                mDownloadTaskList = new ArrayList<HashMap<String, Object>>();
            if (mCompletedList == null)
                mCompletedList = new ArrayList<>();
            // Clearing here means getDestFile returns null until a task from the new list
            // completes.
            if (mCompletedList != null) {
                synchronized (mCompletedList) {
                    mCompletedList.clear();
                }
            }

            if (mDownloadTaskList != null) {
                // When the queue is empty, tasks are only created here and none is executed, so
                // start must be called to begin.
                if (mDownloadTaskList.size() == 0) {
                    for (i = 0; i < queueList.size(); i++) {
                        BackgroundCacheFileTask task = new BackgroundCacheFileTask(mContext, queueList.get(i));
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put(TASKLIST_TASK, task);
                        item.put(TASKLIST_FILEITEM, queueList.get(i));
                        mDownloadTaskList.add(item);
                    }
                } else {
                    synchronized (mDownloadTaskList) {
                        BackgroundCacheFileTask topTask = (BackgroundCacheFileTask) mDownloadTaskList.get(0).get(TASKLIST_TASK);
                        QCL_AudioEntry topItem = (QCL_AudioEntry) mDownloadTaskList.get(0).get(TASKLIST_FILEITEM);
                        String topFileName = topItem.getFileName();

                        if (queueList.get(0).getFileName().equals(topFileName)) {  //Task that is running
                            if (topTask.getStatus() == BackgroundCacheFileTask.DOWNLOADTASK_STATUS_DOWNLOADING) {
                                //stop the task at pos 1~n
                                HashMap<String, Object> tempTopItem = mDownloadTaskList.get(0);
                                // Stopping sets each task's cancel flag, and remove takes it out
                                // of the pool's queue if it has not started yet. That relies on
                                // the identity equals defined on the task.
                                for (i = 1; i < mDownloadTaskList.size(); i++) {
                                    BackgroundCacheFileTask task = (BackgroundCacheFileTask) mDownloadTaskList.get(i).get(TASKLIST_TASK);
                                    task.stop();
                                    mThreadPool.remove(task);
                                }
                                //clear mDownloadTask
                                mDownloadTaskList.clear();

                                //add top task to mDownloadTaskList
                                mDownloadTaskList.add(tempTopItem);

                                //add new task to mDownloadTaskList
                                for (i = 1; i < queueList.size(); i++) {
                                    BackgroundCacheFileTask task = new BackgroundCacheFileTask(mContext, queueList.get(i));
                                    HashMap<String, Object> item = new HashMap<String, Object>();
                                    item.put(TASKLIST_TASK, task);
                                    item.put(TASKLIST_FILEITEM, queueList.get(i));
                                    // The head sits at index 0, so inserting at i appends in
                                    // order, giving queueList[i] at position i.
                                    mDownloadTaskList.add(i, item);
                                }
                            }
                        } else {
                            //stop the task 0~n
                            for (i = 0; i < mDownloadTaskList.size(); i++) {
                                BackgroundCacheFileTask task = (BackgroundCacheFileTask) mDownloadTaskList.get(i).get(TASKLIST_TASK);
                                task.stop();
                                mThreadPool.remove(task);
                            }
                            //clear mDownloadTask
                            mDownloadTaskList.clear();

                            //add new task to mDownloadTaskList
                            for (i = 0; i < queueList.size(); i++) {
                                BackgroundCacheFileTask task = new BackgroundCacheFileTask(mContext, queueList.get(i));
                                HashMap<String, Object> item = new HashMap<String, Object>();
                                item.put(TASKLIST_TASK, task);
                                item.put(TASKLIST_FILEITEM, queueList.get(i));
                                mDownloadTaskList.add(item);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Executes the head unless it is already downloading, which avoids submitting the same running
     * task twice.
     */
    public void start() {
        if (mDownloadTaskList.size() > 0) {
            BackgroundCacheFileTask task = (BackgroundCacheFileTask) mDownloadTaskList.get(0).get(TASKLIST_TASK);
            if (task.getStatus() != BackgroundCacheFileTask.DOWNLOADTASK_STATUS_DOWNLOADING)
                mThreadPool.execute(task);
        }
    }

    /**
     * Called from the handler after the finished head is removed. It executes the new head with no
     * status check.
     */
    private void startNext() {
        if (mDownloadTaskList.size() > 0) {
            BackgroundCacheFileTask task = (BackgroundCacheFileTask) mDownloadTaskList.get(0).get(TASKLIST_TASK);
            mThreadPool.execute(task);
        }
    }

    /**
     * After shutdown the pool accepts no more tasks, so start and startNext cannot run anything
     * afterwards on this manager.
     */
    public void clearAllCacheList() {
        for (int i = 0; i < mDownloadTaskList.size(); i++) {
            BackgroundCacheFileTask task = (BackgroundCacheFileTask) mDownloadTaskList.get(i).get(TASKLIST_TASK);
            task.stop();
        }
        mThreadPool.shutdown();

        mDownloadTaskList.clear();
        if (mCompletedList != null) {
            mCompletedList.clear();
        }
    }

    /**
     * Only waits when no task has completed yet and there is a head. It blocks on that head's own
     * notifier and does not wait on the tasks that follow it.
     */
    public void waitForCompletion() {
        if ((mCompletedList.size() == 0) && (mDownloadTaskList.size() > 0)) {
            BackgroundCacheFileTask task = (BackgroundCacheFileTask) mDownloadTaskList.get(0).get(TASKLIST_TASK);
            task.waitForCompletion();
        }
    }

    /**
     * Returns the file of the first task to complete since the last enqueue, or null if none has.
     */
    public File getDestFile() {
        synchronized (mCompletedList) {
            if (mCompletedList.size() > 0) {
                return mCompletedList.get(0).getDestFile();
            } else {
                return null;
            }
        }
    }

    /**
     * One queued download of a single audio entry into the cache directory. status moves from
     * WAITING to DOWNLOADING and then to COMPLETED, CANCEL or FAILED, and completionNotifier wakes
     * threads blocked in waitForCompletion at each end state or on stop.
     */
    public class BackgroundCacheFileTask implements Runnable {
        private MusicStationAPI musicStationAPI = null;
        private QCL_AudioEntry downloadFile = null;
        private boolean cancel = false;
        private int percentageProgress = 0;
        private Object completionNotifier = new Object();
        private int status = DOWNLOADTASK_STATUS_WAITING;
        private File destFileInfo = null;

        public static final int DOWNLOADTASK_STATUS_DISKSPACENOTENOUGH = -2;
        public static final int DOWNLOADTASK_STATUS_FAILED = -1;
        public static final int DOWNLOADTASK_STATUS_WAITING = 1;
        public static final int DOWNLOADTASK_STATUS_DOWNLOADING = 2;
        public static final int DOWNLOADTASK_STATUS_COMPLETED = 3;
        public static final int DOWNLOADTASK_STATUS_CANCEL = 4;

        public BackgroundCacheFileTask(Context context, QCL_AudioEntry downloadFile) {
            this.musicStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(context).getMusicStationAPI();
            this.downloadFile = downloadFile;
        }

        /**
         * The cancel flag is read by run before and after a transfer. Notifying here releases any
         * waiter at once, even while the transfer is still unwinding.
         */
        public void stop() {
            this.cancel = true;
            this.musicStationAPI.cancelGetFileFromServer();
            synchronized (completionNotifier) {
                completionNotifier.notifyAll();
            }
        }

        public void waitForCompletion() {
            synchronized (completionNotifier) {
                try {
                    // The loop re-checks the condition after each wake-up, so a notify that comes
                    // before the status changes does not end the wait early. An interrupt is
                    // logged and ends the wait.
                    while (!cancel && (status == DOWNLOADTASK_STATUS_WAITING || status == DOWNLOADTASK_STATUS_DOWNLOADING)) {
                        completionNotifier.wait();
                    }
                } catch (InterruptedException e) {
                    DebugLog.log(e);
                }
            }
        }

        @Override
        public void run() {
            // Starting at -1 means that every path that does not set result, such as no network,
            // too little space or cancel, ends as FAILED or CANCEL.
            int result = -1;
            boolean isRetry = false;
            boolean retryNow;
            do {
                retryNow = false;
                try {
                    if (cancel) {
                        isRetry = false;
                    } else {
                        status = DOWNLOADTASK_STATUS_DOWNLOADING;
                        percentageProgress = 0;

                        String extension = downloadFile.getExtension();
                        String linkID = downloadFile.getLinkID();
                        if (downloadFile.getFileName().equals("")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh.mm.ss");
                            sdf.format(new Date(System.currentTimeMillis()));
                        }

                        String fileFolder = QCL_StorageHelper.getCacheDirectory(mContext).getPath();
                        // The cache name comes from the entry through
                        // MusicCommonResource.getCahceFileNameSha256, so the same entry maps to
                        // the same file and an existing file counts as already cached.
                        QCL_File destFile = new QCL_File(mContext, fileFolder, MusicCommonResource.getCahceFileNameSha256(downloadFile));
                        destFileInfo = destFile;

                        if (destFile.exists()) {
                            DebugLog.log("File exist in cache folder");
                            result = 0;
                            isRetry = false;
                        } else if (musicStationAPI.checkNetworkAvailable(mContext, musicStationAPI != null ? musicStationAPI.getServer() : null)) {
                            if (!QmediaShareResource.checkCacheSpaceAvailable(mContext, downloadFile)) {
                                status = DOWNLOADTASK_STATUS_DISKSPACENOTENOUGH;
                            } else {
                                // A negative result is a failed transfer. It is marked for retry
                                // only if the network is unavailable when it is checked right
                                // after the failure.
                                result = musicStationAPI.getFileFromServer(destFile, extension, linkID, new CacheFilePercentageListener(), true);
                                if (result < 0) {
                                    if (!musicStationAPI.checkNetworkAvailable(mContext, musicStationAPI != null ? musicStationAPI.getServer() : null)) {
                                        isRetry = true;
                                    }
                                }
                                // a pending retry starts the next attempt at once, without handling the result
                                retryNow = isRetry;
                            }
                        } else {
                            isRetry = false;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                } finally {
                    // Final handling runs only on the last pass of the loop, so a retried attempt
                    // neither notifies waiters nor posts a finish message.
                    if (!retryNow) {
                        DebugLog.log("Dowload service result = " + result);
                        // A result of 0 or more, including the already-cached case, counts as
                        // completed, and the task becomes visible through getDestFile.
                        if (result >= 0) {
                            status = DOWNLOADTASK_STATUS_COMPLETED;
                            synchronized (mCompletedList) {
                                mCompletedList.add(this);
                            }
                        } else {
                            if (cancel) {
                                status = DOWNLOADTASK_STATUS_CANCEL;
                            } else {
                                status = DOWNLOADTASK_STATUS_FAILED;
                            }
                        }

                        // Waiters are woken before the handler is told, so waitForCompletion
                        // returns even on the early return below.
                        synchronized (completionNotifier) {
                            completionNotifier.notifyAll();
                        }

                        // If the task failed and the network is unavailable, no finish message is
                        // posted, so the task stays at the head and the next entry is not started.
                        if (status == DOWNLOADTASK_STATUS_FAILED && !musicStationAPI.checkNetworkAvailable(mContext, musicStationAPI != null ? musicStationAPI.getServer() : null)) {
                            return;
                        }

                        // Cancelled tasks post nothing, because enqueue or clearAllCacheList has
                        // already rebuilt or emptied the queue.
                        if (!cancel) {
                            //let the handler drop this task and start the next one
                            mHandler.sendMessage(mHandler.obtainMessage(TASK_FINISH, this));
                        }
                    }
                }
            } while (retryNow);
        }

        /**
         * Only the percentage is kept, for getPercentageProgress. Speed and info updates are
         * ignored.
         */
        class CacheFilePercentageListener implements QCL_PercentageListener {
            @Override
            public void notifyProgress(int percent) {
                percentageProgress = percent;
            }

            @Override
            public void notifyAverageSpeed(float speed) {
            }

            @Override
            public void notifyInfo(long value) {
            }
        }

        public int getPercentageProgress() {
            return percentageProgress;
        }

        public QCL_AudioEntry getCurrentCacheFile() {
            return downloadFile;
        }

        public int getStatus() {
            return status;
        }

        public File getDestFile() {
            return destFileInfo;
        }

        /**
         * Identity equality lets the pool's remove and the handler's head check match only this
         * exact instance, even if two tasks hold the same entry.
         */
        @Override
        public boolean equals(Object obj) {
            return this == obj;
        }
    }
}
