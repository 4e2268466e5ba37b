package unnamed;

/**
 * Callbacks for the position of the favourite song now playing and for loading a banner ad.
 */
public interface DownloadCompletionListener {
	public void onSongChanged(int pos);
	
	public void loadBannerAd();
}
