/*
 * Holds list appearance and layout settings as public mutable fields that callers fill in
 * directly, with no behaviour of its own. All boolean flags start false and selectedIndex starts
 * at -1. The other ints start at 0, and the strings and the typeface start at null until a caller
 * assigns them.
 */
package unnamed;

import android.graphics.Typeface;

public class ListStyle {
	public int backgroundColor;
	public int primaryColor;
	public int accentColor;
	public int subtitleColor;
	public int iconColor;
	public int highlightColor;
	public boolean showHeader = false;
	public int selectedIndex = -1;
	public boolean showAlbum = false;
	public boolean highlightPlaying = false;
	public boolean showDownloadButton = false;
	public boolean showFavourite = false;
	public String emptyText;
	public String shareText;
	public Typeface typeface;
	public String fontPath;
	public int textSize;
	
	public String fontName;
	public int dividerColor;

	public int layoutId;
	public int viewPagerId, pageIndicatorId, prevButtonId, nextButtonId;
	public boolean searchEnabled;
	public int searchButtonId;
	public int itemsPerPage;
	public int pageLayoutId, recyclerViewId;

	public int rowLayout;
	public int titleId, subtitleId, playButtonId, progressBarId;
	public int downloadButtonId, cancelButtonId, completeIconId, favouriteButtonId, infoButtonId;
	public boolean showCompleteIcon, showInfo;
	public int normalColor;
	public int favouriteOnIcon, favouriteOffIcon;
	public int playIcon;
}
