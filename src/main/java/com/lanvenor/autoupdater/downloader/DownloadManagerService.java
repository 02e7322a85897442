/*
 * Runs app downloads as an Android service. Each ADD_TASK intent names a URL, and a UUID derived
 * from it becomes both the task key and the file name. addTask then installs a file already
 * present (unless pre-downloading), restarts a known task, or starts a new DownloadTask on a
 * one-thread pool. One shared listener turns task callbacks into a single notification with id 0,
 * records events, installs on success and drops the finished task from tasks. Breakpoint and
 * pre-download flags are service-wide, and intents without ADD_TASK register or unregister a
 * receiver that feeds a cached profile back in as a silent pre-download.
 */
package com.lanvenor.autoupdater.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lanvenor.autoupdater.a.EventCache;
import com.lanvenor.autoupdater.a.Preferences;
import com.lanvenor.autoupdater.db.DownloadDao;
import com.lanvenor.autoupdater.db.model.DownloadInfo;
import com.lanvenor.autoupdater.c.FileUtils;
import com.lanvenor.autoupdater.c.IconUtils;
import com.lanvenor.autoupdater.c.Logger;
import com.lanvenor.autoupdater.c.PathUtils;
import com.lanvenor.autoupdater.c.ResourceUtils;
import com.lanvenor.autoupdater.version.VersionProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class DownloadManagerService extends Service {
    private ThreadPoolExecutor threadPool;
    /**
     * Keyed by the name UUID; a task stays here after an error so a retry finds it, and is removed
     * only in onSuccess or when loadTasks replaces the map.
     */
    private HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    private NotificationManager notificationManager;
    private DownloadListener listener;
    private File downloadDir;
    private BroadcastReceiver receiver;
    private final int maxTasks = 1;
    /**
     * Service-wide flags: copied into each new task and pushed into existing ones by the setters,
     * so the most recent ADD_TASK intent decides them for every task.
     */
    private boolean breakPointSupport = false;
    private boolean preDownload = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; callers reach it through intents, not binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Read before the action check but used only for intents that are not ADD_TASK, where
            // true registers the Wi-Fi receiver and false or absent unregisters it.
            boolean registerConn = intent.getBooleanExtra("PRE_DOWNLOAD", false);
            if (action != null && action.equals("ADD_TASK")) {
                boolean bp = intent.getBooleanExtra("BreakPointSupport", false);
                boolean pre = intent.getBooleanExtra("PRE_DOWNLOAD", false);
                String url = intent.getStringExtra("DownloadUrl");
                // Requires the DownloadUrl extra. Only the last path segment is hashed into a
                // name-based UUID, so a URL ending in /app.apk gets the UUID of the bytes of
                // app.apk, and the same file name under any host maps to the same task and file.
                String name = UUID.nameUUIDFromBytes(url.substring(url.lastIndexOf("/") + 1).getBytes()).toString();
                // Applied before addTask so a new task is built with these flags and existing
                // tasks are updated to match.
                setBreakPointSupport(bp);
                setPreDownload(pre);
                // the file is already downloaded: make it readable for the installer and install it
                if (addTask(name, url, name) == 1 && !pre) {
                    try {
                        // chmod runs as a separate process and waitFor blocks until it ends; a
                        // failure only prints the trace and installation is still attempted.
                        String[] chmod = {"chmod", "644", downloadDir + "/" + name};
                        Process process = new ProcessBuilder(chmod).start();
                        process.waitFor();
                        process.destroy();
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }
                    FileUtils.installApk(this, downloadDir + "/" + name);
                }
            } else if (registerConn) {
                registerConnectivityReceiver();
            } else if (!registerConn) {
                unregisterConnectivityReceiver();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is dropped first so it cannot start new ADD_TASK intents while tasks stop;
        // pauseAll lets each thread's cancel save partial progress where breakpoint support is on,
        // before the pool shuts down.
        unregisterConnectivityReceiver();
        pauseAll();
        threadPool.shutdown();
    }

    private void initialize() {
        // Core and maximum size both equal maxTasks (1), so downloads run one after another and
        // later tasks wait in a queue bounded at 2000.
        threadPool = new ThreadPoolExecutor(maxTasks, maxTasks, 30, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(2000));
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        downloadDir = PathUtils.getDownloadDir(this);
        // One listener instance serves every task and finds a task's notification builder through
        // tasks by DownloadInfo name, so a task must be in the map when its callbacks run.
        listener = new DownloadListener() {
            @Override
            public void onStart(Context context, DownloadInfo downloadInfo, boolean pre) {
                Logger.d("AutoUpdater", "onStart: " + downloadInfo.getFileName() + ", pre: " + pre);
                // Copied into a final local so the double-brace HashMap initializer can read it.
                final boolean preDownload = pre;
                EventCache.saveEvent(context.getApplicationContext(), "DownloadStart", new HashMap<String, String>() {{
                    put("preDownload", String.valueOf(preDownload));
                }});
                // Pre-downloads stay silent: no notification is shown for them.
                if (!preDownload) {
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(),
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    // addTask starts the task before putting it in tasks, but the start message is
                    // handled by the task's Handler only after the current main-thread work
                    // returns, so this lookup finds it.
                    NotificationCompat.Builder builder = tasks.get(downloadInfo.getName()).getNotificationBuilder();
                    builder.setContentText(getString(ResourceUtils.getStringId(context, "download_progress")));
                    builder.setProgress(100, 0, false).setSmallIcon(android.R.drawable.stat_sys_download);
                    builder.setContentIntent(pendingIntent);
                    Notification notification = builder.build();
                    // FLAG_NO_CLEAR keeps the user from swiping away the in-progress notification;
                    // later updates reuse id 0 and replace it.
                    notification.flags = Notification.FLAG_NO_CLEAR;
                    notificationManager.notify(0, notification);
                }
            }

            @Override
            public void onPause(Context context, DownloadInfo downloadInfo, boolean bp, boolean pre) {
            }

            @Override
            public void onProgress(Context context, DownloadInfo downloadInfo, boolean pre) {
                Logger.d("AutoUpdater", "onProgress: " + downloadInfo.getFileName() + ", pre: " + pre);
                if (!pre) {
                    // Integer percent: 2,500,000 of 10,000,000 bytes gives 25, which fills the
                    // download_progress format string and the bar.
                    int progress = (int) (downloadInfo.getDownloadedSize() * 100 / downloadInfo.getTotalSize());
                    NotificationCompat.Builder builder = tasks.get(downloadInfo.getName()).getNotificationBuilder();
                    builder.setContentText(getString(ResourceUtils.getStringId(context, "download_progress"), progress));
                    builder.setProgress(100, progress, false).setSmallIcon(android.R.drawable.stat_sys_download);
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(),
                            PendingIntent.FLAG_CANCEL_CURRENT));
                    notificationManager.notify(0, builder.build());
                }
            }

            @Override
            public void onError(Context context, DownloadInfo downloadInfo, boolean bp, boolean pre) {
                Logger.d("AutoUpdater", "onError: " + downloadInfo.getFileName() + ", pre: " + pre);
                final boolean preDownload = pre;
                EventCache.saveEvent(context.getApplicationContext(), "DownloadError", new HashMap<String, String>() {{
                    put("preDownload", String.valueOf(preDownload));
                }});
                if (!preDownload) {
                    // tapping the notification restarts the download
                    Intent intent = new Intent(context, DownloadManagerService.class);
                    // No PRE_DOWNLOAD extra, so the retry runs as a visible download; the failed
                    // task is still in tasks, so addTask returns 2 and restarts it because its
                    // running flag is false.
                    intent.setAction("ADD_TASK");
                    intent.putExtra("BreakPointSupport", bp);
                    intent.putExtra("DownloadUrl", downloadInfo.getUrl());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder builder = tasks.get(downloadInfo.getName()).getNotificationBuilder();
                    builder.setContentText(getString(ResourceUtils.getStringId(context, "download_failed")));
                    // setProgress(0, 0, false) removes the progress bar from the notification.
                    builder.setProgress(0, 0, false).setSmallIcon(android.R.drawable.stat_sys_download_done);
                    builder.setContentIntent(pendingIntent);
                    notificationManager.notify(0, builder.build());
                }
            }

            @Override
            public void onSuccess(Context context, DownloadInfo downloadInfo, boolean pre) {
                Logger.d("AutoUpdater", "onSuccess: " + downloadInfo.getFileName() + ", pre: " + pre);
                final boolean preDownload = pre;
                EventCache.saveEvent(context.getApplicationContext(), "DownloadSuccessful", new HashMap<String, String>() {{
                    put("preDownload", String.valueOf(preDownload));
                }});
                if (!preDownload) {
                    NotificationCompat.Builder builder = tasks.get(downloadInfo.getName()).getNotificationBuilder();
                    builder.setContentText(getString(ResourceUtils.getStringId(context, "download_success")));
                    builder.setProgress(0, 0, false).setSmallIcon(android.R.drawable.stat_sys_download_done);
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(),
                            PendingIntent.FLAG_CANCEL_CURRENT));
                    notificationManager.notify(0, builder.build());
                    // The file path is the final copy made by DownloadTask, not the partial file
                    // in the temp directory.
                    FileUtils.installApk(context, downloadInfo.getFilePath());
                } else {
                    // A finished pre-download clears notification 0 and installs nothing; a later
                    // ADD_TASK for the same URL finds the file and installs it through the
                    // result-1 path.
                    notificationManager.cancel(0);
                }
                // Once removed, a later request for this name goes through checkTaskState's file
                // check instead of restarting the finished task.
                tasks.remove(downloadInfo.getName());
            }
        };
        loadTasks(this.getPackageName());
    }

    private void loadTasks(String packageName) {
        // Existing tasks are stopped before the map is replaced so no thread keeps running for a
        // task the service can no longer reach.
        pauseAll();
        this.tasks = new HashMap<String, DownloadTask>();
        DownloadDao dao = new DownloadDao(this);
        ArrayList<DownloadInfo> list;
        // Null loads every package's saved downloads; initialize passes this app's own package.
        if (packageName == null) {
            list = dao.queryAll();
        } else {
            list = dao.queryByPackage(packageName);
        }
        if (list.size() > 0) {
            int s = list.size();
            for (int i = 0; i < s; i++) {
                DownloadInfo downloadInfo = list.get(i);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setContentTitle(getString(getApplicationInfo().labelRes)).setLargeIcon(
                        IconUtils.getBitmap(this, getApplicationInfo().icon))
                        .setSmallIcon(android.R.drawable.stat_sys_download);
                // Built from rows saved by persistInfo, so sizes resume where they stopped, and
                // persistData is false because the row already exists. These tasks are not started
                // here; a matching ADD_TASK starts them through result 2.
                DownloadTask task = new DownloadTask(this, downloadInfo, threadPool, builder, packageName,
                        breakPointSupport, preDownload, false);
                task.addListener(downloadInfo.getName(), listener);
                this.tasks.put(downloadInfo.getName(), task);
            }
        }
    }

    public void setBreakPointSupport(boolean breakPointSupport) {
        // Only a change is propagated to existing tasks; new tasks read the field when
        // constructed.
        if (this.breakPointSupport != breakPointSupport) {
            Iterator<String> keys = tasks.keySet().iterator();
            String key = null;
            while (keys.hasNext()) {
                key = keys.next();
                DownloadTask task = tasks.get(key);
                task.setBreakPointSupport(breakPointSupport);
            }
            this.breakPointSupport = breakPointSupport;
        }
    }

    public void setPreDownload(boolean pre) {
        // Same rule as setBreakPointSupport, for the pre-download flag.
        if (this.preDownload != pre) {
            Iterator<String> keys = tasks.keySet().iterator();
            String key = null;
            while (keys.hasNext()) {
                key = keys.next();
                DownloadTask task = tasks.get(key);
                task.setPreDownload(pre);
            }
            this.preDownload = pre;
        }
    }

    public int addTask(String name, String url, String newFilePath) {
        return addTask(name, url, newFilePath, null);
    }

    /**
     * Returns 1 if the file is already downloaded, 2 if the task already exists
     * and 3 if a new task was started.
     */
    public int addTask(String name, String url, String newFilePath, String filePath) {
        // A null name falls back to the file name as the task key.
        if (name == null) {
            name = newFilePath;
        }
        int result = checkTaskState(name, newFilePath, filePath);
        if (result == 1) return result;
        if (result == 2) {
            // A task that errored or was paused is restarted; one already running is left alone,
            // and 2 is returned either way.
            if (!tasks.get(name).isRunning()) {
                tasks.get(name).start();
            }
            return result;
        }
        // Sizes start at zero so the thread asks the server for the content length before writing.
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setPackageName(this.getPackageName());
        downloadInfo.setDownloadedSize(0L);
        downloadInfo.setTotalSize(0L);
        downloadInfo.setName(name);
        downloadInfo.setFileName(newFilePath);
        downloadInfo.setUrl(url);
        if (filePath == null) {
            // Without an explicit path the finished file goes to downloadDir under newFilePath,
            // the same place checkTaskState looks.
            downloadInfo.setFilePath(downloadDir + "/" + newFilePath);
        } else {
            downloadInfo.setFilePath(filePath);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(getApplicationInfo().labelRes)).setLargeIcon(
                IconUtils.getBitmap(this, getApplicationInfo().icon))
                .setSmallIcon(android.R.drawable.stat_sys_download);
        // persistData true saves the new row at once, though persistInfo writes only when
        // breakpoint support is on.
        DownloadTask task = new DownloadTask(this, downloadInfo, threadPool, builder, this.getPackageName(),
                breakPointSupport, preDownload, true);
        task.addListener(name, listener);
        task.start();
        tasks.put(name, task);
        return 3;
    }

    /**
     * A task in the map returns 2 even if its file exists; otherwise it returns 3 when the target
     * file is missing and 1 when present, checked at filePath or else at downloadDir/newFilePath.
     */
    private int checkTaskState(String name, String newFilePath, String filePath) {
        if (tasks.containsKey(name)) {
            return 2;
        } else {
            if (filePath == null) {
                if (!new File(downloadDir + "/" + newFilePath).exists()) {
                    return 3;
                }
            } else {
                if (!new File(filePath).exists()) {
                    return 3;
                }
            }
            return 1;
        }
    }

    public void pauseAll() {
        // stop() on each task cancels its thread and queues a pause callback; the tasks stay in
        // the map.
        Iterator<String> keys = tasks.keySet().iterator();
        String key = null;
        while (keys.hasNext()) {
            key = keys.next();
            DownloadTask task = tasks.get(key);
            task.stop();
        }
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Screen-off also triggers the Wi-Fi check, not only network changes.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Dropping any earlier receiver first keeps only one registered, since this can run on
        // every pre-download intent.
        unregisterConnectivityReceiver();
        receiver = new ConnectivityReceiver();
        registerReceiver(receiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only Wi-Fi is checked; a mobile connection never starts a pre-download.
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // on Wi-Fi, start a background pre-download of the cached version profile
            if (info != null && info.isConnected()) {
                try {
                    String cache = Preferences.getKeyValue(getApplicationContext(), "PROFILE_CACHE", "");
                    // An empty cache means no profile has been saved, so nothing is started.
                    if (cache.isEmpty()) return;
                    VersionProfile profile = new VersionProfile(cache);
                    // Profiles that relay to a market get no pre-download.
                    if (!profile.marketRelay()) {
                        Intent i = new Intent(DownloadManagerService.this, DownloadManagerService.class);
                        i.setAction("ADD_TASK");
                        i.putExtra("PRE_DOWNLOAD", true);
                        i.putExtra("BreakPointSupport", profile.breakpointSupport());
                        i.putExtra("DownloadUrl", profile.downloadUrl());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The intent returns through onStartCommand's ADD_TASK branch with pre
                        // set, so an existing file is left uninstalled and a running task is left
                        // alone.
                        startService(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
