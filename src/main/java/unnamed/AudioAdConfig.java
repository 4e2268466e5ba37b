package unnamed;

/**
 * Ids of the brand audio-ad dialog.
 */
public class AudioAdConfig {
    public int layoutResId;
    public int playBtnId;
    public int playIconId, pauseIconId;
    public int startTimeViewId, endTimeViewId;
    public int closeBtnId;
    public int adContainerId;
    public int adImageViewId;
}
