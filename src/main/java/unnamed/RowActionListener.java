package unnamed;

/**
 * One callback per row button of the song, video and wallpaper lists, each taking the row's
 * position and its link (or, for share, its title).
 */
public interface RowActionListener
{

	void onDownloadClicked(int position, String link);
	
	void onPlayClicked(int position, String link);
	
	void onRingtoneClicked(int position, String link);

	void onCancelClicked(int position, String link);

	void onCallerTuneClicked(int position, String link);

	void onFavouriteClicked(int position, String link);
	
	void onShareClicked(int position, String link);
}
