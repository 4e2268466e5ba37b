/*
 * Holds list screen settings as public mutable fields: layout and view ids, colors, icons, sizes
 * and display flags. No field is given a starting value, so all begin at zero, false or null until
 * a caller sets them.
 */
package unnamed;

import android.graphics.Typeface;

public class ListLayoutConfig {
    public int listViewId, layoutId;
    public int padding,
    infoButtonId,playingTextColor;
public int playButtonId;
public int textSize, backgroundColor;
public Typeface typeface;
public int iconSize, textColor;
public int favouriteIconRes,
notFavouriteIconRes,
progressBarId,
bottomMargin;
public int downloadButtonId,
cancelButtonId;
public boolean showInfoButton, showExitDialogOnBack,  useTypeface, showPlayButton, showDownloadButtons, showFavouriteButton, checked, expanded, showAlbum;
public String headerTitle;
public int playIconRes, badgeOffset;
public int rowLayoutId, titleViewId, subtitleViewId, favouriteButtonId;
public int highlightColor;
}
