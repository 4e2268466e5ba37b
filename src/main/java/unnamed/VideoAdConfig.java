package unnamed;

/**
 * Ids of the brand video-ad dialog.
 */
public class VideoAdConfig {
    public int layoutResId;
    public int videoViewId;
    public int closeBtnId;
    public int adContainerId;
}
