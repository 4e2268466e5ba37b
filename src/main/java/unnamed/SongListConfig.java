/*
 * Plain holder of song-list settings, filled field by field. SongListActAdapter reads the row
 * layout, view ids, show flags, colours and icon resources from it when it inflates and binds
 * rows.
 */
package unnamed;

import android.graphics.Typeface;

/**
 * Song-list screen ids and flags, with the row ids, icons and colours of its adapter.
 */
public class SongListConfig {
    public int layoutResId;
    public int listViewId;
    public int adViewId;
    public String headerTitle;
    public boolean startOnCreate, startOnSelect;
    public boolean adsDisabled, adsEnabled;
    public boolean showExitDialogOnBack;
    public boolean useCustomTypeface;
    public Typeface typeface;

    public int rowLayoutId;
    public int titleViewId, subtitleViewId;
    public int progressBarId;
    public int playButtonId, deleteButtonId, favouriteButtonId, downloadButtonId, cancelButtonId;
    /**
     * A false flag means the adapter never looks up or binds that button, so its view id above
     * goes unused.
     */
    public boolean showPlayButton, showDeleteButton, showFavouriteButton, showDownloadButton;
    /**
     * When set, the row's second line shows the album instead of the artist.
     */
    public boolean showAlbum;
    public int textColor, playingTextColor;
    public int favouriteIconRes, notFavouriteIconRes;
    public int playIconRes;
}
