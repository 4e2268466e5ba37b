package unnamed;

/**
 * Wallpaper grid: layoutId is the fragment layout, layoutResId the cell layout.
 */
public class CoverStyle {
    public int layoutId;
    public int recyclerViewId;
    public int layoutResId;
    public int coverImageId, startButtonId, progressViewId;
}
