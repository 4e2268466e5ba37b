/*
 * Groups the player screen's layout and view ids, colors, favourite icons, font and playback flags
 * such as loop and shuffle as public mutable fields for callers to fill in.
 */
package unnamed;

import android.graphics.Typeface;

/**
 * Holder of player display options. Only headerTitle starts with a non-default value.
 */
public class PlayerSettings {
    public String headerTitle = "Music Player";
    public boolean showExitDialogOnBack, showFavouriteIcon, useTypeface;
public int playingTextColor, textColor;
public Typeface typeface;
public int rowLayoutId,
titleViewId,
artistViewId,
coverViewId;
public int gravity;
public int layoutId, listViewId;
public int maxWidth, favouriteIconId;
public int favouriteIconRes, notFavouriteIconRes;
public boolean hideOnScroll;
public boolean loop, shuffle;
public String summary;
public boolean animate;

public int bannerAdViewId;
public int index;
}
