/*
 * Drives one file download for one DownloadInfo. start() hands a DownloadThread to the shared
 * executor, which streams the URL into a file in the temp directory, resuming from downloadedSize
 * with an HTTP Range request once a size is known. The thread never calls listeners directly: it
 * posts codes 0 to 4 to a Handler, whose notify methods give every listener the info with its
 * current byte count. Progress reaches DownloadDao only with breakpoint support, and a finished
 * file is copied to the info's final path before its row is deleted.
 */
package com.lanvenor.autoupdater.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.lanvenor.autoupdater.a.EventCache;
import com.lanvenor.autoupdater.db.DownloadDao;
import com.lanvenor.autoupdater.db.model.DownloadInfo;
import com.lanvenor.autoupdater.c.HttpAgent;
import com.lanvenor.autoupdater.c.Logger;
import com.lanvenor.autoupdater.c.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadTask {
    private boolean breakPointSupport = false;
    private boolean preDownload = false;
    private long totalSize = 0L;
    private long downloadedSize = 0L;
    /**
     * With maxRetries at 1 the loop in run makes a single attempt per start(); every exit path
     * sets retryCount to maxRetries or raises it to 1.
     */
    private int retryCount = 0;
    private int maxRetries = 1;
    /**
     * Task-level flag read by isRunning; the thread keeps its own running flag that cancel clears.
     */
    private boolean running = false;
    private File downloadDir;
    private ThreadPoolExecutor executor;
    private Context context;
    private DownloadDao downloadDao;
    /**
     * Non-null while a thread is queued or running; start() does nothing until stop or a finishing
     * path clears it.
     */
    private volatile DownloadThread thread;
    private NotificationCompat.Builder notificationBuilder;
    private DownloadInfo info;
    private String packageName;
    private HashMap<String, DownloadListener> listeners;
    /**
     * A no-argument Handler uses the looper of the thread that builds the task, so listener calls
     * run there rather than on the download thread. Codes: 0 start, 1 pause, 2 progress, 3 error,
     * 4 success.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                DownloadTask.this.notifyStart();
            } else if (msg.what == 1) {
                DownloadTask.this.notifyPause();
            } else if (msg.what == 2) {
                DownloadTask.this.notifyProgress();
            } else if (msg.what == 3) {
                DownloadTask.this.notifyError();
            } else if (msg.what == 4) {
                DownloadTask.this.notifySuccess();
            }
        }
    };

    public DownloadTask(Context context, DownloadInfo info, ThreadPoolExecutor executor,
                        NotificationCompat.Builder notificationBuilder, String packageName, boolean breakPointSupport,
                        boolean pre, boolean persistData) {
        this.context = context;
        this.breakPointSupport = breakPointSupport;
        this.preDownload = pre;
        this.executor = executor;
        this.notificationBuilder = notificationBuilder;
        this.packageName = packageName;
        // Sizes come from info so a task restored from the database resumes at its saved offset.
        this.totalSize = info.getTotalSize();
        this.downloadedSize = info.getDownloadedSize();
        this.downloadDao = new DownloadDao(context);
        this.listeners = new HashMap<String, DownloadListener>();
        this.info = info;
        // The partial file lives in the temp directory; only the finished copy goes to info's file
        // path.
        this.downloadDir = PathUtils.getTempDir(context);
        if (persistData) persistInfo();
    }

    public void start() {
        if (this.thread == null) {
            this.retryCount = 0;
            this.running = true;
            // The start message is queued before the thread is submitted, and the counter reset
            // lets a task that failed run again.
            this.handler.sendEmptyMessage(0);
            this.thread = new DownloadThread();
            this.executor.execute(this.thread);
        }
    }

    public void stop() {
        // Read once into a local because the download thread can set the volatile field to null at
        // the same time.
        DownloadThread thread = this.thread;
        if (thread != null) {
            this.running = false;
            thread.cancel();
            // remove only takes effect while the thread still waits in the queue; a running one
            // ends when it sees its cleared flag in the read loop or the catch.
            this.executor.remove(thread);
            this.thread = null;
        }
    }

    public void removeListener(String name) {
        if (this.listeners.containsKey(name)) {
            this.listeners.remove(name);
        }
    }

    public void addListener(String name, DownloadListener listener) {
        if (listener == null) {
            removeListener(name);
        } else {
            this.listeners.put(name, listener);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public DownloadInfo getInfo() {
        // Syncs the live byte count into info first, so every listener callback sees current
        // progress.
        info.setDownloadedSize(downloadedSize);
        return info;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return this.notificationBuilder;
    }

    public void setBreakPointSupport(boolean breakPointSupport) {
        this.breakPointSupport = breakPointSupport;
    }

    public void setPreDownload(boolean pre) {
        this.preDownload = pre;
    }

    /**
     * Returns true when the directory exists or was created; prepareDownload ignores the result.
     */
    private boolean createDownloadDir() {
        try {
            if (downloadDir.exists()) return true;
            if (downloadDir.mkdirs()) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    class DownloadThread extends Thread {
        private int lastPercent = -1;
        // cleared by cancel() to stop this thread
        private volatile boolean running = true;
        private URL url;
        private HttpURLConnection connection;
        private RandomAccessFile file;
        private InputStream inputStream;

        public DownloadThread() {
        }

        @Override
        public void run() {
            while (retryCount < maxRetries) {
                try {
                    // Nothing left to fetch: the task ends with no listener message.
                    if (downloadedSize >= totalSize && totalSize > 0) {
                        // DownloadTask.this.running is the task flag; bare running inside this
                        // class is the thread's own flag.
                        DownloadTask.this.running = false;
                        retryCount = maxRetries;
                        thread = null;
                        break;
                    }
                    url = new URL(info.getUrl());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    // No known size means a fresh download; prepareDownload reads the length and
                    // opens the file.
                    if (totalSize < 1) {
                        prepareDownload();
                        Logger.d("AutoUpdater", "To be download a file whose size is: " + totalSize);
                    } else {
                        // resume a partial download
                        if (new File(downloadDir + "/" + info.getFileName()).exists()) {
                            file = new RandomAccessFile(downloadDir + "/" + info.getFileName(), "rwd");
                            file.seek(downloadedSize);
                            // For 3,000,000 of 10,000,000 bytes the header is bytes=3000000-, and
                            // a partial response is written from offset 3,000,000.
                            connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                            // A 200 means the server sent the whole file instead of the range, so
                            // writing restarts at offset 0.
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                downloadedSize = 0L;
                                file.seek(0L);
                            }
                        } else {
                            // The temp file is gone, so saved progress is cleared and the download
                            // starts over.
                            totalSize = downloadedSize = 0L;
                            persistInfo();
                            prepareDownload();
                        }
                    }
                    inputStream = connection.getInputStream();
                    byte[] data = new byte[1024 * 4];
                    int length;
                    while ((length = inputStream.read(data)) != -1) {
                        // Stops on cancel, or if more bytes arrived than the expected size.
                        if (downloadedSize > totalSize || !running)
                            break;
                        file.write(data, 0, length);
                        downloadedSize += length;
                        // Progress is posted only when the integer percent rises, so there are at
                        // most about 101 messages: with 10,000,000 bytes a new one goes out every
                        // 100,000 bytes.
                        int percent = (int) (downloadedSize * 100 / totalSize);
                        if (percent > lastPercent) {
                            lastPercent = percent;
                            handler.sendEmptyMessage(2);
                        }
                    }
                    if (downloadedSize >= totalSize) {
                        // The temp file is copied to its final path before the success message so
                        // onSuccess can install from there; the row is then deleted since nothing
                        // remains to resume.
                        HttpAgent.copyFile(downloadDir + "/" + info.getFileName(), info.getFilePath());
                        handler.sendEmptyMessage(4);
                        downloadDao.delete(packageName, info.getName());
                        thread = null;
                        DownloadTask.this.running = false;
                    } else if (running) {
                        throw new IOException("Stream closed at " + downloadedSize + " of " + totalSize);
                    }
                    // Reached on success or after a cancel; a cancel sends nothing here because
                    // cancel already queued a pause.
                    retryCount = maxRetries;
                    break;
                } catch (Exception e) {
                    // Only the thread flag is checked, so an exception caused by cancelling is not
                    // reported as an error.
                    if (running) {
                        if (breakPointSupport) {
                            retryCount++;
                            if (retryCount >= maxRetries) {
                                // Partial progress is saved only once the total size is known, so
                                // a later start can resume it.
                                if (totalSize > 0) {
                                    persistInfo();
                                }
                                executor.remove(thread);
                                thread = null;
                                DownloadTask.this.running = false;
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            // Without breakpoint support the partial bytes are discarded, and the
                            // next start writes from offset 0.
                            downloadedSize = 0L;
                            retryCount = maxRetries;
                            DownloadTask.this.running = false;
                            thread = null;
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        retryCount = maxRetries;
                    }
                    e.printStackTrace();
                } finally {
                    // Each resource is closed in its own try so one failure does not leave the
                    // others open.
                    try {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (file != null) {
                            file.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Runs on the caller's thread; setting retryCount to maxRetries keeps the loop from making
         * another attempt.
         */
        public void cancel() {
            this.running = false;
            retryCount = maxRetries;
            if (totalSize > 0) {
                persistInfo();
            }
            // Queues the pause callback; with breakpoint support off, notifyPause also resets the
            // byte count.
            handler.sendEmptyMessage(1);
        }

        private void prepareDownload() throws IOException {
            // On a non-200 answer the event is recorded and nothing is prepared: file and
            // totalSize stay as they were.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e("AutoUpdater", "Open connection error: " + connection.getResponseCode());
                EventCache.saveEvent(context, "OpenConnectionErr", new HashMap<String, String>() {{
                    put("code", String.valueOf(connection.getResponseCode()));
                }});
            } else {
                // getContentLength returns -1 when the length is unknown, and then no file is
                // opened and totalSize stays 0.
                long contentLength = connection.getContentLength();
                if (contentLength > 0) {
                    createDownloadDir();
                    file = new RandomAccessFile(downloadDir + "/" + info.getFileName(), "rwd");
                    // The file is preallocated to the full length, then written over from the
                    // start.
                    file.setLength(contentLength);
                    info.setTotalSize(contentLength);
                    totalSize = contentLength;
                    // Skips saving if the thread was cancelled while connecting.
                    if (running) {
                        persistInfo();
                    }
                }
            }
        }
    }

    private void persistInfo() {
        // Progress is stored only with breakpoint support, so without it no row exists for
        // loadTasks to restore.
        if (breakPointSupport) {
            info.setDownloadedSize(downloadedSize);
            this.downloadDao.save(info);
        }
    }

    private void notifyStart() {
        if (!this.listeners.isEmpty()) {
            Iterator<String> keys = this.listeners.keySet().iterator();
            String key = null;
            while (keys.hasNext()) {
                key = keys.next();
                DownloadListener listener = this.listeners.get(key);
                // Every listener receives the same info object through getInfo, which brings its
                // downloaded size up to date.
                listener.onStart(this.context, getInfo(), preDownload);
            }
        }
    }

    private void notifyProgress() {
        if (!this.listeners.isEmpty()) {
            Iterator<String> keys = this.listeners.keySet().iterator();
            String key = null;
            while (keys.hasNext()) {
                key = keys.next();
                DownloadListener listener = this.listeners.get(key);
                listener.onProgress(this.context, getInfo(), preDownload);
            }
        }
    }

    private void notifyPause() {
        // Without breakpoint support a pause discards progress before listeners are told, so they
        // see 0 bytes.
        if (!breakPointSupport) downloadedSize = 0L;
        if (!this.listeners.isEmpty()) {
            Iterator<String> keys = this.listeners.keySet().iterator();
            String key = null;
            while (keys.hasNext()) {
                key = keys.next();
                DownloadListener listener = this.listeners.get(key);
                listener.onPause(this.context, getInfo(), breakPointSupport, preDownload);
            }
        }
    }

    private void notifyError() {
        if (!this.listeners.isEmpty()) {
            Iterator<String> keys = this.listeners.keySet().iterator();
            String key = null;
            while (keys.hasNext()) {
                key = keys.next();
                DownloadListener listener = this.listeners.get(key);
                // bp tells the listener whether the task can resume, which the service copies into
                // its retry intent.
                listener.onError(this.context, getInfo(), breakPointSupport, preDownload);
            }
        }
    }

    private void notifySuccess() {
        if (!this.listeners.isEmpty()) {
            Iterator<String> keys = this.listeners.keySet().iterator();
            String key = null;
            while (keys.hasNext()) {
                key = keys.next();
                DownloadListener listener = this.listeners.get(key);
                listener.onSuccess(this.context, getInfo(), preDownload);
            }
        }
    }
}
