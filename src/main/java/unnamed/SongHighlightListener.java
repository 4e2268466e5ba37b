package unnamed;

/**
 * onSongChanged receives the position of the song now playing; clearHighlight clears the highlight.
 */
public interface SongHighlightListener {	
	public void clearHighlight();

	public void onSongChanged(int position);

}
