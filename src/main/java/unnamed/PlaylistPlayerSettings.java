package unnamed;

import android.graphics.Typeface;

/**
 * Plain holder of public mutable fields. Only headerTitle and dirty have explicit starting values; the
 * rest default to zero, false or null.
 */
public class PlaylistPlayerSettings
{
    public String headerTitle = "Playlist Player";
public boolean showExitDialogOnBack, showFavouriteIcon, active;
public int playingTextColor, textColor;
public int playingIconId, gapX;
public int favouriteIconId, favouriteIconRes;
public int notFavouriteIconRes;
public Typeface titleFont;
public boolean draggingEnabled, collapsed;
public boolean flipped;
public int spacing2;
public boolean dirty = false;
public boolean ready;
public int zIndex;
public String caption;
public int cellWidth, listViewId;
public int rowLayoutId, titleViewId;
public int bannerAdViewId;
public int dragHandleId, artistViewId;
public int layoutId;
}
