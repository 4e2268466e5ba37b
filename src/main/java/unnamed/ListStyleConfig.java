/*
 * Settings bag with public fields and no behaviour; ints default to 0, booleans to false, and
 * headerText and customTypeface to null until a caller assigns them.
 */
package unnamed;

import android.graphics.Typeface;

/**
 * Expandable song list: screen ids, group and child rows, favourite drawables and colours,
 * chart positions and indicators.
 */
public class ListStyleConfig {
    public int layoutId;
    public int listViewId;
    public String headerText;
    public boolean exitOnBack;
    public int normalTextColor, playingTextColor;

    /**
     * The group fields describe the collapsed row, with chart positions and the expand indicator;
     * the child fields below describe the expanded row's buttons.
     */
    public int groupLayoutId, groupTitleId, subtitleId;
    public int thisWeekPositionId, lastWeekPositionId;
    public boolean showThisWeekPosition, showLastWeekPosition;
    public int progressBarId;
    public int indicatorId;
    public boolean showIndicator;
    public int expandedIndicatorDrawable, collapsedIndicatorDrawable;
    public boolean showAlbum, upperCaseText;

    public int childLayoutId, childTitleId;
    public int downloadButtonId, pauseButtonId, deleteButtonId, favouriteButtonId, shareButtonId;
    public int favouriteOnDrawable, favouriteOnTextColor;
    public int favouriteOffDrawable, favouriteOffTextColor;

    /**
     * Unlike the int ids around it, the typeface is held as a Typeface object, paired with its
     * flag.
     */
    public boolean useCustomTypeface;
    public Typeface customTypeface;
}
