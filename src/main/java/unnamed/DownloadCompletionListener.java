package unnamed;

/**
 * Callbacks for download progress by position and for loading a banner ad.
 */
public interface DownloadCompletionListener {
	public void onProgressChanged2(int pos);
	
	public void loadBannerAd();
}
