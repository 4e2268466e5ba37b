/*
 * Settings bag for a paged song list: screen-level ids and paging options first, then per-row ids,
 * flags, colours and icons; unset fields stay 0, false or null.
 */
package unnamed;

/**
 * Song pager screen with the ids, icons and colours of its rows.
 */
public class PagerConfig {
    public int layoutRes;
    public int viewPagerId;
    public int pageCounterId;
    public int prevButtonId, nextButtonId;
    public String headerText;
    public boolean searchEnabled;
    public int searchButtonId, searchIconRes;
    public boolean autoStart;
    public int itemsPerPage;
    public int pageLayoutId, listViewId;

    /**
     * From here on the fields describe a single row inside a page's list rather than the pager
     * screen.
     */
    public int rowLayoutId;
    public int titleViewId, subtitleViewId;
    public int progressBarId;
    public int playButtonId, deleteButtonId, favouriteButtonId, downloadButtonId, cancelButtonId;
    public boolean showDeleteButton, showFavouriteButton, showAlbum;
    public boolean itemClicksDisabled;
    public int textColor, playingTextColor;
    public int favouriteIconRes, notFavouriteIconRes;
    public int playIconRes;
}
