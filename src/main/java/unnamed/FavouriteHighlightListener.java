package unnamed;

/**
 * Callbacks for the position of the favourite song now playing and for clearing its highlight.
 */
public interface FavouriteHighlightListener {
	public void onSongChanged(int pos);
	
	public void clearHighlight();
}
