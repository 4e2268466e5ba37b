/*
 * Public-field holder with no behaviour; its fields start at 0, false or null until the app
 * assigns them.
 */
package unnamed;

import android.graphics.Typeface;

/**
 * Expandable song rows: fragment ids, row ids, the details panel, chart positions, favourite
 * drawables and colours.
 */
public class DisplaySettings {
    public int layoutId;
    public int recyclerViewId;

    public int rowLayout;
    public int titleId, subtitleId;
    public int progressBarId;
    public int thisWeekId, lastWeekId;
    public int expandIconId;
    public int moreButtonId, downloadButtonId, cancelButtonId, playButtonId;
    public int favouriteButtonId, deleteButtonId, infoButtonId;
    public int detailsPanelId;
    /**
     * Icons for the two states of the expand control, shown in the view named by expandIconId.
     */
    public int expandedIcon, collapsedIcon;
    public int highlightColor, normalColor;
    public int favouriteOnDrawable, favouriteOnColor;
    public int favouriteOffDrawable, favouriteOffColor;
    public boolean showExpandIcon, showAlbum, upperCase, showChartPositions, showInfo;
    /**
     * The flag and the typeface are set separately, so the flag can be true while typeface is
     * still null.
     */
    public boolean useCustomTypeface;
    public Typeface typeface;
}
