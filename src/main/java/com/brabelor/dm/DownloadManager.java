package com.brabelor.dm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadsDb;
import unnamed.FileDownloadHelper;

/**
 * The one download manager of the process. It runs at most maxConcurrentDownloads downloads at
 * once and queues the rest, keeps every download's state in DownloadsDb, and reports progress and
 * status to the resumed DownloadActivity on the main thread. Its lists and records change on the
 * main thread only; the downloaders' threads post to it.
 */
public class DownloadManager {

    /**
     * INCOMPLETE is also a URL the manager holds no download of.
     */
    public enum Status {COMPLETE, IN_PROGRESS, INCOMPLETE, IN_QUEUE}

    static final String ACTION_CANCEL = "com.brabelor.dm.CANCEL_DOWNLOAD";
    static final String EXTRA_URL = "com.brabelor.dm.URL";

    static DownloadManager instance;

    final Context context;
    final DownloadsDb downloadsDb;
    final Handler handler = new Handler(Looper.getMainLooper());
    final NotificationManager notificationManager;
    // running and queued downloads, in the order they were added
    private final ArrayList<Downloader> downloaders = new ArrayList<Downloader>();
    DownloadActivity activity;
    int maxConcurrentDownloads = 5;
    String downloadQuality = "";
    boolean autoStart = true;
    volatile boolean retryEnabled;
    volatile boolean resumeEnabled;
    boolean notificationEnabled = true;
    boolean progressNotifications = true;
    boolean completionNotifications = true;
    boolean cancelEnabled;

    DownloadManager(Context context) {
        this.context = context;
        downloadsDb = new DownloadsDb(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // the cancel action of the progress notifications
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cancelDownload(intent.getStringExtra(EXTRA_URL));
            }
        }, new IntentFilter(ACTION_CANCEL));
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sends the progress of every running download again, for a screen that has just come back.
     */
    public static void refresh() {
        if (instance != null) {
            for (Downloader downloader : instance.getDownloaders()) {
                if (downloader.percent >= 0) {
                    instance.sendProgress(downloader, downloader.percent);
                }
            }
        }
    }

    /**
     * Starts again every unfinished download that was not cancelled, and any queued one waiting
     * for a start.
     */
    public static void resumeAll() {
        if (instance == null) {
            return;
        }
        for (ContentValues record : instance.downloadsDb.getAllDownloads()) {
            String url = record.getAsString(DownloadsDb.COLUMN_URL);
            if (!"1".equals(record.getAsString(DownloadsDb.COLUMN_COMPLETE))
                    && "1".equals(record.getAsString(DownloadsDb.COLUMN_RESUME))
                    && instance.findDownloader(url) == null) {
                File file = new File(record.getAsString(DownloadsDb.COLUMN_PATH));
                instance.addDownload(url, file.getParent(), file.getName());
            }
        }
        instance.startQueued();
    }

    public void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    public void enableProgressNotifications(boolean enabled) {
        progressNotifications = enabled;
    }

    public void enableCompletionNotifications(boolean enabled) {
        completionNotifications = enabled;
    }

    public void enableCancel(boolean enabled) {
        cancelEnabled = enabled;
    }

    public void setRetryEnabled(boolean enabled) {
        retryEnabled = enabled;
    }

    public void setResumeEnabled(boolean enabled) {
        resumeEnabled = enabled;
    }

    public void setAutoStart(boolean enabled) {
        autoStart = enabled;
    }

    public void setMaxConcurrentDownloads(int max) {
        maxConcurrentDownloads = max;
    }

    /**
     * Takes a quality label ("2G/EDGE", "3G/Wi-Fi", "HIGH") or its folder name ("2G", "3G");
     * downloads given only a URL go into that folder.
     */
    public void setDownloadQuality(String quality) {
        downloadQuality = quality == null ? "" : quality.split("/")[0];
    }

    /**
     * Downloads the URL into the app's files folder, under the quality folder and the URL's last
     * path segment.
     */
    public void addDownload(String url) {
        addDownload(url, new FileDownloadHelper(context).getDownloadPath() + downloadQuality,
                url.substring(url.lastIndexOf('/') + 1));
    }

    /**
     * Downloads the URL into dirPath/fileName, at once if a slot is free, else after the queued
     * ones. A URL already running or queued is left as it is.
     */
    public synchronized void addDownload(String url, String dirPath, String fileName) {
        if (findDownloader(url) != null) {
            return;
        }
        Downloader downloader = new Downloader(this, url, new File(dirPath, fileName).getPath());
        saveRecord(downloader, false, true);
        downloaders.add(downloader);
        startQueued();
        if (!downloader.started) {
            sendStatusUpdate(Status.IN_QUEUE, url, downloader.path);
        }
    }

    public synchronized Status getStatus(String url) {
        Downloader downloader = findDownloader(url);
        if (downloader != null) {
            return downloader.started ? Status.IN_PROGRESS : Status.IN_QUEUE;
        }
        ContentValues record = downloadsDb.getDownload(url);
        return record != null && "1".equals(record.getAsString(DownloadsDb.COLUMN_COMPLETE)) ? Status.COMPLETE : Status.INCOMPLETE;
    }

    /**
     * The status of the running or queued download of that URL, null when there is none.
     */
    public synchronized Downloader.DownloadStatus getDownloadStatus(String url) {
        Downloader downloader = findDownloader(url);
        return downloader == null ? null : downloader.status;
    }

    /**
     * Where the URL's file is or will be, null for a URL the manager holds nothing of.
     */
    public synchronized String getFilePath(String url) {
        Downloader downloader = findDownloader(url);
        if (downloader != null) {
            return downloader.path;
        }
        ContentValues record = downloadsDb.getDownload(url);
        return record == null ? null : record.getAsString(DownloadsDb.COLUMN_PATH);
    }

    /**
     * The running and queued downloads; a copy, so a caller may cancel while it walks it.
     */
    public synchronized List<Downloader> getDownloaders() {
        return new ArrayList<Downloader>(downloaders);
    }

    public synchronized Downloader getDownloader(int index) {
        return downloaders.get(index);
    }

    public synchronized void cancelDownload(String url) {
        Downloader downloader = findDownloader(url);
        if (downloader != null) {
            downloader.cancel();
        }
    }

    /**
     * Cancels the download and deletes its file and record.
     */
    public synchronized void removeDownload(String url) {
        String path = getFilePath(url);
        cancelDownload(url);
        if (path != null) {
            new File(path).delete();
        }
        downloadsDb.removeDownload(url);
        notificationManager.cancel(url.hashCode());
        sendStatusUpdate(Status.INCOMPLETE, url, path);
    }

    private Downloader findDownloader(String url) {
        for (Downloader downloader : downloaders) {
            if (!downloader.cancelled && downloader.url.equalsIgnoreCase(url)) {
                return downloader;
            }
        }
        return null;
    }

    private void startQueued() {
        int running = 0;
        for (Downloader downloader : downloaders) {
            if (downloader.started) {
                running++;
            }
        }
        for (Downloader downloader : downloaders) {
            if (running >= maxConcurrentDownloads) {
                break;
            }
            if (!downloader.started && !downloader.cancelled) {
                downloader.start();
                running++;
                sendStatusUpdate(Status.IN_PROGRESS, downloader.url, downloader.path);
            }
        }
    }

    void saveRecord(Downloader downloader, boolean complete, boolean resume) {
        downloadsDb.insertDownload(downloader.name, downloader.url,
                String.valueOf(Math.max(downloader.total, 0) / 1024),
                String.valueOf(new File(downloader.path).length() / 1024),
                complete ? "1" : "0", resume ? "1" : "0", downloader.path);
    }

    // Called on the downloader's thread.
    void progressChanged(final Downloader downloader, final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloader.percent = percent;
                sendProgress(downloader, percent);
                showProgressNotification(downloader);
            }
        });
    }

    // Called on the downloader's thread.
    void statusChanged(final Downloader downloader, final Downloader.DownloadStatus status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloader.status = status;
                if (activity != null) {
                    activity.onDownloadStatus(status, downloader.url, downloader.path);
                }
            }
        });
    }

    /**
     * The download ended: COMPLETE, CANCELLED, or ERROR after its last try (that ERROR has been
     * reported already). Its slot goes to the next queued download.
     */
    void finished(final Downloader downloader, final Downloader.DownloadStatus status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadManager.this) {
                    downloaders.remove(downloader);
                    downloader.status = status;
                    notificationManager.cancel(downloader.url.hashCode());
                    if (status == Downloader.DownloadStatus.COMPLETE) {
                        saveRecord(downloader, true, true);
                        showCompletionNotification(downloader);
                    } else if (status == Downloader.DownloadStatus.ERROR) {
                        saveRecord(downloader, false, true);
                    }
                    if (status != Downloader.DownloadStatus.ERROR && activity != null) {
                        activity.onDownloadStatus(status, downloader.url, downloader.path);
                    }
                    if (findDownloader(downloader.url) == null) {
                        sendStatusUpdate(getStatus(downloader.url), downloader.url, downloader.path);
                    }
                    if (autoStart) {
                        startQueued();
                    }
                }
            }
        });
    }

    private void sendProgress(Downloader downloader, int percent) {
        // A cancelled download reports no more progress, even what its thread sent before the cancel.
        if (activity != null && !downloader.cancelled) {
            activity.onProgress(downloader.url, percent);
        }
    }

    private void sendStatusUpdate(final Status status, final String url, final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.onDownloadStatusUpdate(status, url, path);
                }
            }
        });
    }

    private void showProgressNotification(Downloader downloader) {
        if (!notificationEnabled || !progressNotifications || downloader.cancelled) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(downloader.name)
                .setContentText(downloader.percent + "%")
                .setProgress(100, downloader.percent, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (cancelEnabled) {
            Intent intent = new Intent(ACTION_CANCEL).setPackage(context.getPackageName())
                    .putExtra(EXTRA_URL, downloader.url);
            builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Cancel",
                    PendingIntent.getBroadcast(context, downloader.url.hashCode(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
        notificationManager.notify(downloader.url.hashCode(), builder.build());
    }

    private void showCompletionNotification(Downloader downloader) {
        if (!notificationEnabled || !completionNotifications) {
            return;
        }
        notificationManager.notify(downloader.url.hashCode(), new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(downloader.name)
                .setContentText("Download complete")
                .setAutoCancel(true)
                .build());
    }
}
