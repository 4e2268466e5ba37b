/*
 * Plain holder of public fields with no logic. Unless assigned, every int stays 0, every String
 * and notificationInfo stays null, and every boolean stays false.
 */
package unnamed;

/**
 * Player base screen: layout, toolbar, player controls, repeat and share settings and the
 * now-playing notification.
 */
public class BaseScreenConfig {
    public int layoutRes;
    public int toolbarId;
    public int toolbarColor;
    public String toolbarTitle;
    public int logoResId;
    public int menuIconRes;
    public int fragmentContainerId;
    public int adContainerId;

    public int songTitleId, playPauseId, seekBarId;
    public int prevId, nextId, downloadId;
    public int headerId, elapsedId, durationId;
    public int pausedRes, playingRes;
    public boolean showAdOnNext, showAdOnPrev, showExitAd;
    public boolean showLogin, enableShuffle, enableDownload;

    public boolean repeatEnabled;
    public int repeatId;
    /**
     * One icon for each repeat state, shown in the view named by repeatId.
     */
    public int repeatOffRes, repeatOneRes, repeatAllRes;

    public String gpsDialogTitle, gpsDialogMessage, gpsDialogCancelText;
    public boolean checkGps, showGpsDialog;

    public boolean shareEnabled;
    public int shareId;
    public String shareSubject, shareText, shareTitle, shareLink, chooserTitle;
    public String shareMimeType;

    public boolean notificationEnabled;
    /**
     * Null unless assigned, even when notificationEnabled is true.
     */
    public NotificationInfo notificationInfo;
}
