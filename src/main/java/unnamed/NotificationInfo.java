package unnamed;

import android.graphics.Bitmap;

/**
 * The now-playing notification: its icons, ticker, title, message and the activity (package/class)
 * it opens. The song and art fields are not set by any caller. isLoaded starts false and image
 * starts null.
 */
public class NotificationInfo {
    public String songTitle, artistName, albumName;
    public int sizeDp;
    public Bitmap image;
    public boolean isLoaded;
	public String filePath;
    public boolean iconEnabled;
    public Bitmap bitmapIcon;
    public int smallIconRes;
    public String ticker, title, message;
    public String activityName;
}
