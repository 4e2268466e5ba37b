/*
 * Public fields for a wallpaper grid screen: layout and view ids, header title and a start flag.
 */
package unnamed;

/**
 * Wallpaper grid screen.
 */
public class WallpaperScreenData {
    public int layoutId;
    public int gridViewId;
    public String headerTitle;
    public boolean playOnStart;
    public int cellLayoutId;
    public int coverImageId, startButtonId, progressViewId;
}
