package unnamed;

/**
 * onItemAction receives the position of the song now playing; initViews clears the highlight.
 */
public interface SongHighlightListener {	
	public void initViews();

	public void onItemAction(int position);

}
