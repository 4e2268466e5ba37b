package unnamed;

import android.graphics.Bitmap;

/**
 * Song details with optional art. isLoaded starts false and image starts null.
 */
public class TrackArt {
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
