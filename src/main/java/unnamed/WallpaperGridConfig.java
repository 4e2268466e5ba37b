package unnamed;

/**
 * Wallpaper grid: layoutId is the fragment layout, cellLayoutId the layout of a cell.
 */
public class WallpaperGridConfig {
    public int layoutId;
    public int recyclerViewId;
    public int cellLayoutId;
    public int coverImageId, startButtonId, progressViewId;
}
