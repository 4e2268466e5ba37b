/*
 * Mutable holder of public display settings with no behaviour of its own: view and layout resource
 * ids, icon resources, size, margin and padding values, colours, hint and label text, a typeface,
 * and visibility and state flags. Every boolean starts false and every unset int starts at 0,
 * except normalTextColor, which starts at -1. Whichever code fills an instance decides which
 * fields apply.
 */
package unnamed;

import android.graphics.Typeface;

public class ViewStyle {

    public int notFavouriteIconRes;
    public boolean showDownloadButtons = false;
    public boolean showPlayButton = false;
    public boolean playOnlyWhenDownloaded = false;
    public boolean showRemoveButton = false;

    public int normalTextColor = -1;

    public boolean visible = false;
    public int gravity;
    public boolean showFavouriteButton = false;
    public boolean showShareButton = false;
    public boolean useTypeface = false;
    public boolean selected = false;
    public boolean checked = false;
    public boolean pressed = false;
    public boolean showAlbum = false;
    public boolean loaded = false;

    public int downloadButtonId;
    public int cancelButtonId;
    public int minWidth;
    public int playIconRes;
    public int maxWidth;
    public int shareButtonId;

    public int maxLines;
    //margins
    public int subtitleViewId;
    public int progressBarId;
    public int marginRight;
    public int removeButtonId;

    //padding
    public int paddingLeft;
    public int recyclerViewId;
    public int rowLayoutId;
    public int titleViewId;

    public String hint;
    public String label;

    public Typeface typeface;

    public int playButtonId;
    public int favouriteButtonId;
    public int favouriteIconRes;

    public int layoutId;
    public int highlightColor;

}
