package com.brabelor.dm;

import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;

import unnamed.DownloadListener;

/**
 * Base of the screens that show downloads. While resumed it receives the download manager's
 * callbacks on the main thread; the bodies here are empty for subclasses to override.
 */
public class DownloadActivity extends AppCompatActivity implements DownloadListener {

    /**
     * Last progress (0-100) per URL, filled by the subclasses' onProgress and read by the adapters.
     */
    public static HashMap<String, Integer> downloadProgress = new HashMap<String, Integer>();

    @Override
    protected void onResume() {
        super.onResume();
        getDownloadManager().activity = this;
    }

    @Override
    protected void onDestroy() {
        if (getDownloadManager().activity == this) {
            getDownloadManager().activity = null;
        }
        super.onDestroy();
    }

    public DownloadManager getDownloadManager() {
        return DownloadManager.getInstance(this);
    }

    @Override
    public void onProgress(String url, int percent) {
    }

    @Override
    public void onDownloadStatus(Downloader.DownloadStatus status, String url, String localPath) {
    }

    /**
     * The URL's DownloadManager.Status changed.
     */
    public void onDownloadStatusUpdate(DownloadManager.Status status, String url, String filePath) {
    }
}
