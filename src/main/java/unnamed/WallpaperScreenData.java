package unnamed;

/**
 * Wallpaper grid screen.
 */
public class WallpaperScreenData {
    public int layoutId;
    public int gridViewId;
    public String headerTitle;
    public boolean playOnStart;
    public int layoutResId;
    public int coverImageId, startButtonId, progressViewId;
}
