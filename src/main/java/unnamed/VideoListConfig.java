package unnamed;

/**
 * Video grid and list screens with their rows: screen layout and list ids, row ids, and flags.
 */
public class VideoListConfig {
    public int layoutId;
    public int recyclerViewId;
    public int listViewId;
    public String title;
    public boolean autoStart, confirmExit;
    public boolean showHeader;
    public boolean adEnabled;
    public int adViewId;

    public int rowLayoutId;
    public int thumbnailId;
    public int thumbnailContainerId;
    public int placeholderResId;
    public int titleViewId, subtitleViewId, percentViewId;
    public int startButtonId;
    public int cancelButtonId;
    public int listPlayBtnId;
    public int playIconRes;
    public int completedIconId;
    public int queuedIconId;
    public int shareButtonId;
    public int progressContainerId;
    public int progressBarId;
    public boolean showDownload, showShare, showDuration;
}
