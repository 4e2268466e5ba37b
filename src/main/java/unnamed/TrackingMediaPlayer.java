package unnamed;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A MediaPlayer that remembers the last source given to setDataSource(String), so screens can tell
 * which link is loaded.
 */
public class TrackingMediaPlayer extends MediaPlayer {
    private String currentLink;

    @Override
    public void setDataSource(String path) throws IOException {
        currentLink = path;
        super.setDataSource(path);
    }

    public String getCurrentLink() {
        return currentLink;
    }
}
