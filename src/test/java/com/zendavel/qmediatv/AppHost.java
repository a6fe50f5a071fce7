package com.zendavel.qmediatv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.tv.TvContract;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.ImageCardView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays the host's part for the app under Robolectric, as the system would: builds the activities
 * the app asks for, pops finished ones and hands back their results, starts the services it asks
 * for (bound services are real through robolectric.bindRealServices), and sends keys through the
 * top window's input pipeline as a remote does. Used by the start and by the tests.
 */
public class AppHost {
    public static final String TV = "w960dp-h540dp-land-television-mdpi";

    /** One activity on the back stack and who asked for it. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final LinkedList<Entry> mStack = new LinkedList<>();
    private final List<String> mToasts = new ArrayList<>();
    private final List<Intent> mOutside = new ArrayList<>();
    private Toast mLastToast;

    /**
     * The app's singletons that hold a context or a login, cleared so that each test starts like a
     * new process (Robolectric keeps static fields between the tests of a class).
     */
    private static final String[][] SINGLETONS = {
            {"com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper", "mInstance", "mIsInit", "mIsLogin", "mServer"},
            {"com.zendavel.qmediatv.AppShareData.QmediaShareResource", "mInstance", "mQmediaAPI", "mCardPresenterSelector",
                    "mLoadingDialog"},
            {"com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.mediasession.MediaSessionHelper", "mInstance"},
            {"com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.RemoteControlManager", "mThis"},
            {"com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager", "sInstance"},
            {"com.zendavel.qmediatv.Utils.DeviceIconLoadingHelper", "instance"},
            {"com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager", "sInstance"},
    };

    public AppHost() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(AppHost::probe);
        Robolectric.setupContentProvider(HostTvProvider.class, TvContract.AUTHORITY);
        try {
            // a new process has its own queue of AsyncTasks: one left from an earlier test can't hold this one up
            java.lang.reflect.Constructor<?> serial = Class.forName("android.os.AsyncTask$SerialExecutor").getDeclaredConstructor();
            serial.setAccessible(true);
            android.os.AsyncTask.class.getMethod("setDefaultExecutor", java.util.concurrent.Executor.class)
                    .invoke(null, serial.newInstance());
            for (String[] singleton : SINGLETONS) {
                Class<?> cls = Class.forName(singleton[0]);
                for (int i = 1; i < singleton.length; i++) {
                    Field f = cls.getDeclaredField(singleton[i]);
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? (Object) false : null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity startLauncher() {
        leaveTouchMode();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(app().getPackageName());
        return start(launch);
    }

    /** A TV has a remote, not a touch screen: windows start out of touch mode, so focus requests work. */
    private static void leaveTouchMode() {
        try {
            java.lang.reflect.Method set = org.robolectric.shadows.ShadowWindowManagerGlobal.class
                    .getDeclaredMethod("setInTouchMode", boolean.class);
            set.setAccessible(true);
            set.invoke(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's media player: it reads the start of the stream to learn its length (the
     * X-Content-Duration the NAS sends); a stream that can't be read ends in an error event
     * once playback starts (events fire when the position passes their offset).
     */
    private static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo probe(org.robolectric.shadows.util.DataSource source) {
        java.net.HttpURLConnection connection = null;
        try {
            String url = (String) field(source, "dataSource");
            connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setRequestProperty("Range", "bytes=0-0");
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            String seconds = connection.getHeaderField("X-Content-Duration");
            // the completion comes at the end of the stream's length
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(
                    seconds == null ? 0 : (int) (Double.parseDouble(seconds) * 1000), 100);
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo info = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(0, 100);
            info.scheduleErrorAtOffset(1, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
            return info;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Starts an activity as the launcher would and follows what the app does next. */
    public Activity start(Intent intent) {
        push(intent, -1);
        settle();
        return current();
    }

    /** Starts an activity of the tests' own (an example), made known to the package manager as one of the app's. */
    public Activity startOwn(Class<? extends Activity> activity) {
        ActivityInfo info = new ActivityInfo();
        info.name = activity.getName();
        info.packageName = app().getPackageName();
        info.applicationInfo = app().getApplicationInfo();
        shadowOf(app().getPackageManager()).addOrUpdateActivity(info);
        return start(new Intent(app(), activity));
    }

    /** The runtime permissions the top activity asks for and the user has not answered yet, else null. */
    public String[] permissionRequest() {
        ShadowActivity.PermissionsRequest request = mStack.isEmpty() ? null : shadowOf(current()).getLastRequestedPermission();
        return request == null || request == mAnswered ? null : request.requestedPermissions;
    }

    /**
     * Answers the pending permission request as the user would in the system's dialog. After a
     * first denial the system asks the app to explain; after a second it asks no more.
     */
    public void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        if (permissionRequest() == null) {
            throw new IllegalStateException("no permission request");
        }
        mAnswered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (grant) {
                shadowOf(app()).grantPermissions(permission);
            } else {
                boolean explained = current().shouldShowRequestPermissionRationale(permission);
                shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission,
                        !explained && mDenied.add(permission));
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    private ShadowActivity.PermissionsRequest mAnswered;
    private Activity mLastGone;
    private final Set<String> mDenied = new HashSet<>();

    /**
     * Runs the jobs the app has scheduled, as the system would once their time comes, and then the
     * ones they schedule; a one-off job is then done, a periodic one stays. Their services' names.
     */
    public List<String> runJobs() {
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<String> ran = new ArrayList<>();
        Set<Integer> done = new HashSet<>();
        settle();
        for (boolean more = true; more; ) {
            more = false;
            for (JobInfo job : scheduler.getAllPendingJobs()) {
                if (!done.add(job.getId())) {
                    continue;
                }
                more = true;
                if (!job.isPeriodic()) {
                    scheduler.cancel(job.getId());
                }
                try {
                    JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName())
                            .asSubclass(JobService.class)).create().get();
                    JobParameters params = new JobParameters(null, null, job.getId(),
                            job.getExtras(), job.getTransientExtras(), null, 0, false, false, false, null, null, null);
                    if (service.onStartJob(params)) {
                        waitUntil(() -> shadowOf(service).getIsJobFinished(), 30000);
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                ran.add(job.getService().getShortClassName() + " " + job.getExtras());
            }
        }
        settle();
        return ran;
    }

    /** The TV home screen's channels and their programs ([id] title), as the TV provider holds them. */
    public String tvHome() {
        StringBuilder sb = new StringBuilder();
        ContentResolver resolver = app().getContentResolver();
        try (Cursor channels = resolver.query(TvContract.Channels.CONTENT_URI, null, null, null, null)) {
            while (channels.moveToNext()) {
                long id = channels.getLong(channels.getColumnIndex("_id"));
                sb.append("channel ").append(channels.getString(channels.getColumnIndex("display_name"))).append('\n');
                try (Cursor programs = resolver.query(TvContract.buildPreviewProgramsUriForChannel(id), null, null, null, null)) {
                    while (programs.moveToNext()) {
                        sb.append("  [").append(programs.getLong(programs.getColumnIndex("_id"))).append("] ")
                                .append(programs.getString(programs.getColumnIndex("title"))).append('\n');
                    }
                }
            }
        }
        return sb.toString();
    }

    /** Starts a program's intent, as the TV home screen does when the user picks its card. */
    public Activity openProgram(long id) {
        try (Cursor program = app().getContentResolver().query(
                TvContract.buildPreviewProgramUri(id), null, null, null, null)) {
            if (!program.moveToNext()) {
                throw new IllegalStateException("no program " + id);
            }
            Intent intent = Intent.parseUri(program.getString(program.getColumnIndex("intent_uri")), Intent.URI_INTENT_SCHEME);
            return start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean hasActivity() {
        return !mStack.isEmpty();
    }

    public Activity current() {
        return mStack.isEmpty() ? null : mStack.peek().controller.get();
    }

    /** The dialog shown on top, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.getWindow() != null) {
                return d;
            }
        }
        return null;
    }

    private View topDecor() {
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    public View focus() {
        return topDecor().findFocus();
    }

    // ---- input ----

    public void key(String name) {
        press(keyCode(name));
    }

    public void press(int keyCode) {
        ViewRootImpl root = topDecor().getViewRootImpl();
        root.windowFocusChanged(true);
        idle();
        long down = SystemClock.uptimeMillis();
        KeyEvent[] events = {new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0),
                new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0)};
        for (KeyEvent event : events) {
            if (!KeyEvent.isMediaSessionKey(keyCode)) {
                root.dispatchInputEvent(event);
            } else if (!topDecor().dispatchKeyEvent(event)) {
                toMediaSession(event);
            }
            idle();
        }
        settle();
    }

    /**
     * A media key that the focused window leaves unhandled goes on to the active media session, as
     * the system hands it on; the app's session is MediaSessionHelper's.
     */
    private static void toMediaSession(KeyEvent event) {
        try {
            Field helper = com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.mediasession.MediaSessionHelper.class
                    .getDeclaredField("mInstance");
            helper.setAccessible(true);
            Object instance = helper.get(null);
            android.media.session.MediaSession session = instance == null ? null
                    : (android.media.session.MediaSession) field(instance, "mMediaSession");
            if (session != null && session.isActive()) {
                java.lang.reflect.Method dispatch = session.getClass().getDeclaredMethod("dispatchMediaButton",
                        android.media.session.MediaSessionManager.RemoteUserInfo.class, Intent.class);
                dispatch.setAccessible(true);
                dispatch.invoke(session, new android.media.session.MediaSessionManager.RemoteUserInfo("android",
                        android.os.Process.myPid(), android.os.Process.SYSTEM_UID),
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the view showing this text (or its clickable parent), moving to it first, as OK on the remote would. */
    public void click(String text) {
        View v = find(topDecor(), text);
        if (v == null) {
            focus(text);
            v = find(topDecor(), text);
        }
        if (v == null) {
            throw new IllegalStateException("no view shows \"" + text + "\" in " + text());
        }
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof android.widget.AdapterView) {
            // a row of a list (as in a list dialog) is clicked through its list
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        settle();
    }

    /** The visible views of a kind, in view order (cards without a title, for example). */
    public <T extends View> List<T> views(Class<T> kind) {
        List<T> out = new ArrayList<>();
        collectViews(topDecor(), kind, out);
        return out;
    }

    private static <T extends View> void collectViews(View v, Class<T> kind, List<T> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (kind.isInstance(v)) {
            out.add(kind.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectViews(((ViewGroup) v).getChildAt(i), kind, out);
            }
        }
    }

    /** Clicks a view, as OK on the remote would. */
    public void click(View v) {
        v.performClick();
        settle();
    }

    /** Moves the focus to the n'th visible view showing this text (or its focusable parent), as the remote would. */
    public void focus(String text, int occurrence) {
        List<View> found = new ArrayList<>();
        findAll(topDecor(), text, found);
        // a list shows only what fits: move down it, then up, until the entry comes into view
        for (int i = 0; i < 40 && found.size() <= occurrence; i++) {
            press(i < 15 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
            found.clear();
            findAll(topDecor(), text, found);
        }
        if (found.size() <= occurrence) {
            throw new IllegalStateException("no view shows \"" + text + "\" in " + text());
        }
        View v = found.get(occurrence);
        while (!v.isFocusable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.requestFocus();
        settle();
    }

    public void focus(String text) {
        focus(text, 0);
    }

    private static void findAll(View v, String text, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (shows(v, text)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                findAll(g.getChildAt(i), text, out);
            }
        }
    }

    /** A text view with exactly this text, or an image button labelled with it. */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(String.valueOf(((TextView) v).getText()));
        }
        return v.getContentDescription() != null && text.contentEquals(v.getContentDescription());
    }

    /** The visible view showing exactly this text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (shows(v, text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the focused text field. */
    public void type(String text) {
        View focus = focus();
        if (!(focus instanceof EditText)) {
            throw new IllegalStateException("no text field has focus");
        }
        ((EditText) focus).append(text);
        settle();
    }

    /** The on-screen keyboard's action key (Search, Next, Done) for the focused text field. */
    public void submit() {
        View focus = focus();
        if (!(focus instanceof EditText)) {
            throw new IllegalStateException("no text field has focus");
        }
        int action = ((EditText) focus).getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        ((EditText) focus).onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
        settle();
    }

    static int keyCode(String name) {
        String n = name.trim().toUpperCase();
        if (n.matches("\\d+")) {
            return Integer.parseInt(n);
        }
        if (!n.startsWith("KEYCODE_")) {
            n = "KEYCODE_" + n;
        }
        try {
            return KeyEvent.class.getField(n).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown key " + name);
        }
    }

    // ---- time ----

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A screen's frame: the pre-draw step of the top window. Robolectric does not run a traversal
     * for invalidate() alone (nothing is on screen), so work that waits for the next frame, such as
     * leanback's header transitions, would never run.
     */
    private void frame() {
        if (!mStack.isEmpty()) {
            topDecor().getViewTreeObserver().dispatchOnPreDraw();
        }
    }

    /** Lets real time pass in small steps, so replies from other threads arrive, and keeps the app's clock in step. */
    public void waitReal(long millis) {
        run(millis, 20, 20);
    }

    /** Lets the app's clock run ten times as fast as real time, for waits such as the end of a song. */
    public void passTime(long millis) {
        run(millis / 10, 20, 200);
        settle();
    }

    private void run(long realMillis, long realStep, long appStep) {
        long end = System.currentTimeMillis() + realMillis;
        do {
            follow();
            frame();
            try {
                Thread.sleep(realStep);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(appStep));
        } while (System.currentTimeMillis() < end);
        follow();
    }

    /** Runs the app for a short moment: animations end, started screens and services come up. */
    public void settle() {
        waitReal(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        follow();
    }

    /** Lets the app run until the condition holds, at most the given time; true when it does. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            waitReal(100);
        }
        return true;
    }

    public boolean waitForText(String text, long millis) {
        return waitUntil(() -> text().contains(text), millis);
    }

    public boolean waitFor(Class<? extends Activity> activity, long millis) {
        return waitUntil(() -> activity.isInstance(current()), millis);
    }

    // ---- the system's part ----

    private void follow() {
        for (int round = 0; round < 20; round++) {
            idle();
            boolean changed = false;
            if (mStack.isEmpty()) {
                // a finished activity may still start another one, from a thread it began
                ShadowActivity.IntentForResult late = mLastGone == null ? null : shadowOf(mLastGone).getNextStartedActivityForResult();
                if (late == null) {
                    return;
                }
                push(late.intent, late.requestCode);
                continue;
            }
            ShadowActivity.IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
            if (next != null) {
                push(next.intent, next.requestCode);
                changed = true;
            }
            Intent service = shadowOf(app()).getNextStartedService();
            if (service != null) {
                startService(service);
                changed = true;
            }
            changed |= popFinished();
            if (!changed) {
                return;
            }
        }
    }

    /** An intent as the system hands it on: written to a parcel and read back, so no object is shared. */
    static Intent parceled(Intent intent) {
        if (intent == null) {
            return null;
        }
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(AppHost.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    private void push(Intent intent, int requestCode) {
        Intent explicit = parceled(intent);
        ActivityInfo info = resolve(explicit);
        if (info == null) {
            mOutside.add(intent);     // another app's screen, such as the home screen
            return;
        }
        explicit.setClassName(info.packageName, info.name);
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                mStack.pop().controller.pause().stop().destroy();
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            Entry existing = null;
            for (Entry e : mStack) {
                if (e.controller.get().getClass().getName().equals(info.name)) {
                    existing = e;
                    break;
                }
            }
            if (existing != null && (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP || existing == mStack.peek())) {
                while (mStack.peek() != existing) {
                    mStack.pop().controller.pause().stop().destroy();
                }
                existing.controller.pause().newIntent(explicit).resume().windowFocusChanged(true);
                return;
            }
        }
        if (!mStack.isEmpty()) {
            mStack.peek().controller.pause();
        }
        try {
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, explicit);
            mStack.push(new Entry(controller, intent, requestCode));
            reportTask();
            controller.setup();
            if (!controller.get().isFinishing()) {
                controller.windowFocusChanged(true);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (mStack.size() > 1) {
            Entry below = mStack.get(1);
            if (!below.controller.get().isFinishing()) {
                below.controller.stop();
            }
        }
    }

    /** The task as ActivityManager reports it: this app's back stack, top first. */
    private void reportTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = mStack.size();
        task.topActivity = new ComponentName(app(), mStack.peek().controller.get().getClass());
        task.baseActivity = new ComponentName(app(), mStack.getLast().controller.get().getClass());
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private ActivityInfo resolve(Intent intent) {
        PackageManager pm = app().getPackageManager();
        if (intent.getComponent() != null) {
            try {
                return pm.getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        ResolveInfo ri = pm.resolveActivity(intent, 0);
        return ri == null || !app().getPackageName().equals(ri.activityInfo.packageName) ? null : ri.activityInfo;
    }

    /** Destroys finished activities, hands their results back and resumes the new top. */
    private boolean popFinished() {
        boolean changed = false;
        for (int i = 0; i < mStack.size(); i++) {
            Entry e = mStack.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean wasTop = i == 0;
            mStack.remove(i);
            mLastGone = a;
            if (wasTop) {
                e.controller.pause();
                idle();     // what the pause posts runs before onStop, as on a device
            }
            e.controller.stop().destroy();
            if (e.requestCode >= 0 && i < mStack.size()) {
                shadowOf(mStack.get(i).controller.get()).receiveResult(e.intent,
                        shadowOf(a).getResultCode(), parceled(shadowOf(a).getResultIntent()));
            }
            if (wasTop && !mStack.isEmpty()) {
                mStack.peek().controller.restart().resume().windowFocusChanged(true);
            }
            i--;
            changed = true;
            if (!mStack.isEmpty()) {
                reportTask();
            }
        }
        return changed;
    }

    private int mStartId = 0;

    /**
     * Starts a service as the system does: it is created once (through Robolectric's real bound
     * services, so binding and starting meet the same instance), bindings that wait for it without
     * BIND_AUTO_CREATE get connected, and it receives onStartCommand.
     */
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        try {
            Object instrumentation = org.robolectric.shadow.api.Shadow.extract(
                    org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
            Object bound = field(instrumentation, "realBoundServices");
            java.lang.reflect.Method tryBind = bound.getClass().getDeclaredMethod("tryBind", Intent.class, int.class,
                    android.content.ServiceConnection.class, java.util.concurrent.Executor.class);
            tryBind.setAccessible(true);
            android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
            java.util.concurrent.Executor executor = main::post;
            tryBind.invoke(bound, new Intent(intent), Context.BIND_AUTO_CREATE, mHostConnection, executor);
            idle();
            Map<?, ?> byConnection = (Map<?, ?>) field(bound, "recordsByConnection");
            for (android.content.ServiceConnection waiting : shadowOf(app()).getBoundServiceConnections()) {
                if (!byConnection.containsKey(waiting) && !shadowOf(app()).getUnboundServiceConnections().contains(waiting)) {
                    tryBind.invoke(bound, new Intent(intent), 0, waiting, executor);
                }
            }
            idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Service service = boundService(component);
        if (service != null) {
            service.onStartCommand(parceled(intent), 0, ++mStartId);
        }
    }

    /** The system's own hold on started services. */
    private final android.content.ServiceConnection mHostConnection = new android.content.ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, android.os.IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** The instance Robolectric made when the app bound to this service, if any. */
    private static Service boundService(ComponentName component) {
        try {
            Object instrumentation = org.robolectric.shadow.api.Shadow.extract(
                    org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
            Object bound = field(instrumentation, "realBoundServices");
            Map<?, ?> records = (Map<?, ?>) field(bound, "records");
            Object record = records.get(component);
            return record == null ? null : (Service) field(record, "service");
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    // ---- what the screen shows ----

    /** The visible text of the top screen (a dialog's over its activity), in view order. */
    public String text() {
        if (mStack.isEmpty()) {
            return "";
        }
        List<String> out = new ArrayList<>();
        collect(topDecor(), out);
        Dialog d = dialog();
        if (d != null && shadowOf(d).getTitle() != null && !out.contains(shadowOf(d).getTitle().toString())) {
            out.add(0, shadowOf(d).getTitle().toString());
        }
        return out.toString();
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                boolean secret = ((TextView) v).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod;
                out.add(secret ? t.toString().replaceAll(".", "*") : t.toString());
            } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
                out.add("(" + ((EditText) v).getHint() + ")");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Intents the app sent to other apps (home screen, players, store) since the last call. */
    public List<Intent> outside() {
        List<Intent> out = new ArrayList<>(mOutside);
        mOutside.clear();
        return out;
    }

    /** Ends every activity, as when the app's process is gone; saved data stays. */
    public void closeAll() {
        while (!mStack.isEmpty()) {
            mStack.pop().controller.pause().stop().destroy();
        }
    }

    /** Toasts shown since the last call. */
    public List<String> toasts() {
        Toast latest = ShadowToast.getLatestToast();
        if (latest != null && latest != mLastToast) {
            mLastToast = latest;
            mToasts.add(ShadowToast.getTextOfLatestToast());
        }
        List<String> out = new ArrayList<>(mToasts);
        mToasts.clear();
        return out;
    }

    public static String describeView(View v) {
        if (v == null) {
            return "none";
        }
        String label = null;
        if (v instanceof ImageCardView) {
            label = String.valueOf(((ImageCardView) v).getTitleText());
        } else if (v instanceof TextView) {
            label = String.valueOf(((TextView) v).getText());
        } else if (v.getContentDescription() != null) {
            label = v.getContentDescription().toString();
        } else if (v instanceof ViewGroup) {
            List<String> inside = new ArrayList<>();
            collect(v, inside);
            label = inside.isEmpty() ? null : String.join(" ", inside);
        }
        return v.getClass().getSimpleName() + (label == null ? "" : " \"" + label + "\"");
    }

    /** What the start prints after each command. */
    public String describe() {
        if (mStack.isEmpty()) {
            return "no activity";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("activity: ").append(current().getClass().getName()).append('\n');
        Dialog d = dialog();
        if (d != null) {
            sb.append("dialog: ").append(d.getClass().getSimpleName()).append('\n');
        }
        for (String toast : toasts()) {
            sb.append("toast: ").append(toast).append('\n');
        }
        for (Intent intent : outside()) {
            sb.append("outside the app: ").append(intent).append('\n');
        }
        if (permissionRequest() != null) {
            sb.append("permission request: ").append(java.util.Arrays.toString(permissionRequest())).append('\n');
        }
        sb.append("text: ").append(text()).append('\n');
        sb.append("focus: ").append(describeView(focus())).append('\n');
        sb.append("> ");
        return sb.toString();
    }

    /** Draws the top screen (the activity, then a dialog over it) into a PNG. */
    public File shot(File file) {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        File abs = file.getAbsoluteFile();
        if (abs.getParentFile() != null) {
            abs.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(abs)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return abs;
    }
}
