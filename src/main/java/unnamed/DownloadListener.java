/*
 * Callbacks for a download's status changes and its percentage progress, keyed by URL.
 */
package unnamed;

import com.brabelor.dm.Downloader;

public interface DownloadListener {
    void onDownloadStatus(Downloader.DownloadStatus status,String url,String localPath);
    void onProgress(String url, int percent);
}
