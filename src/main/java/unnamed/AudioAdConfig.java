package unnamed;

/**
 * Ids and play/pause icons of the brand audio-ad dialog.
 */
public class AudioAdConfig {
    public int layoutResId;
    public int playBtnId;
    public int playIconRes, pauseIconRes;
    public int startTimeViewId, endTimeViewId;
    public int closeBtnId;
    public int adContainerId;
    public int adImageViewId;
}
