/*
 * Plain holder of resource ids, colours and flags that FavouriteListAdapter reads on every bind
 * and every view-holder creation; unset fields stay 0 or false.
 */
package unnamed;

/**
 * Favourites list fragment and its rows.
 */
public class ListConfig {
    public int fragmentLayout;
    public int recyclerViewId;

    public int itemLayoutId;
    public int titleViewId, subtitleViewId;
    public int playButtonId, progressBarId;
    public int downloadButtonId, cancelButtonId, moreButtonId, favouriteButtonId;
    public int textColor, highlightColor;
    public int favouriteIcon, notFavouriteIcon;
    public int playIcon;
    public boolean useTypeface;
    public boolean showAlbum, showPlayButton, showMoreButton;
    /**
     * Consulted only when showPlayButton is set and the row's download is not COMPLETE.
     */
    public boolean playOnlyWhenDownloaded;
    public boolean downloadsEnabled, favouritesEnabled;
}
