/*
 * Runs one download on its own thread once the manager calls start(), looping over attempts of
 * transfer() and handing each stage to the manager through statusChanged, progressChanged and
 * finished, which post to the main thread. cancel() may come from another thread at any time: it
 * sets the volatile flag that the read loop and the retry loop both check. The download thread
 * writes total and downloaded, while percent and status are written by the manager's posted
 * runnables.
 */
package com.brabelor.dm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download of one URL into one file, run on its own thread. It only moves bytes; it hands its
 * progress and status to the manager, which acts on them on the main thread.
 */
public class Downloader implements Runnable {

    public enum DownloadStatus {DOWNLOADING, PAUSED, ERROR, CANCELLED, COMPLETE}

    /**
     * With retries enabled, run() allows three retries, so at most four attempts: retries++ >= 3
     * is false for 0, 1 and 2 and true at 3.
     */
    static final int MAX_RETRIES = 3;
    static final long RETRY_DELAY_MS = 1000;
    static final int TIMEOUT_MS = 15000;

    final DownloadManager manager;
    final String url;
    final String path;
    final String name;
    volatile boolean cancelled;
    boolean started;
    DownloadStatus status;
    /**
     * Stays -1 until the first progress is posted; refresh() skips downloads still at -1.
     */
    int percent = -1;
    /**
     * -1 while the server has sent no length; saveRecord clamps it to 0.
     */
    volatile long total = -1;
    volatile long downloaded;

    Downloader(DownloadManager manager, String url, String path) {
        this.manager = manager;
        this.url = url;
        this.path = path;
        this.name = new File(path).getName();
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stops the download and keeps what was written, so the URL stays INCOMPLETE.
     */
    public synchronized void cancel() {
        // A second cancel returns here, so the record is not saved again and finished is not
        // reported again.
        if (cancelled) {
            return;
        }
        cancelled = true;
        // Saving resume as "0" keeps resumeAll from starting this URL again.
        manager.saveRecord(this, false, false);
        // A download that never started has no thread to report CANCELLED, so cancel reports it,
        // and finished can then drop it from the manager's list.
        if (!started) {
            manager.finished(this, DownloadStatus.CANCELLED);
        }
    }

    void start() {
        // Set before the thread exists, so startQueued counts this download as running at once.
        started = true;
        new Thread(this, "Downloader " + name).start();
    }

    @Override
    public void run() {
        int retries = 0;
        while (!cancelled) {
            manager.statusChanged(this, DownloadStatus.DOWNLOADING);
            try {
                transfer();
                // transfer() also returns normally when a cancel stops the read loop; the loop
                // then ends and reports CANCELLED below.
                if (!cancelled) {
                    manager.finished(this, DownloadStatus.COMPLETE);
                    return;
                }
            } catch (Exception e) {
                // An exception after a cancel is not treated as an error; the loop ends and
                // reports CANCELLED.
                if (!cancelled) {
                    e.printStackTrace();
                    manager.statusChanged(this, DownloadStatus.ERROR);
                    if (!manager.retryEnabled || retries++ >= MAX_RETRIES) {
                        manager.finished(this, DownloadStatus.ERROR);
                        return;
                    }
                    manager.statusChanged(this, DownloadStatus.PAUSED);
                    try {
                        Thread.sleep(RETRY_DELAY_MS);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
        manager.finished(this, DownloadStatus.CANCELLED);
    }

    private void transfer() throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // With resume on and 4096 bytes already on disk, the request asks for "bytes=4096-".
        long offset = manager.resumeEnabled && file.exists() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        try {
            int code = connection.getResponseCode();
            // a server that ignores the range sends the whole file again
            if (code == HttpURLConnection.HTTP_OK) {
                // The server ignored the range, so the offset goes back to 0 and the file is
                // opened without append.
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long length = connection.getContentLength();
            // The total counts the kept bytes too: offset 4096 plus Content-Length 6144 gives
            // 10240.
            total = length < 0 ? -1 : offset + length;
            downloaded = offset;
            InputStream in = connection.getInputStream();
            OutputStream out;
            // a download cancelled or removed while it connected writes no file
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                // cancel is synchronized on this same object, so it either runs before this check
                // and no file is opened, or runs after the stream is opened.
                out = new FileOutputStream(file, offset > 0);
            }
            try {
                byte[] buffer = new byte[8192];
                int count;
                int lastPercent = -1;
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    downloaded += count;
                    // 5120 of 10240 bytes gives 50; an unknown total stays at 0.
                    int percent = total > 0 ? (int) (downloaded * 100 / total) : 0;
                    // Posting only when the whole percent changes keeps the posts to about 101,
                    // rather than one per 8 KB buffer.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        manager.progressChanged(this, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A stream that ends before the announced length throws, so the short file goes
            // through the retry path.
            if (!cancelled && total > 0 && downloaded < total) {
                throw new IOException("Connection closed after " + downloaded + " of " + total + " bytes");
            }
        } finally {
            connection.disconnect();
        }
    }
}
