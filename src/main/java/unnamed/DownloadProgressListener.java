package unnamed;

/**
 * onItemAction receives the number of downloads not yet completed.
 */
public interface DownloadProgressListener {	
	public void initViews();

	public void onItemAction(int noOfUncompletedDownloads);

}
