package unnamed;

/**
 * Search screen ids. highlightColor is an HTML colour such as "#FF0000", used in a font tag.
 */
public class SearchSettings {
    public int layoutId;
    public int searchInputId, searchButtonId;
    public int resultsListId;
    public int adViewId;
    public int itemLayoutId, itemTitleId;
    public String highlightColor;
}
