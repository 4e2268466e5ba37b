/*
 * Static helpers with no instances. One reads the tunnel-decode preference, defaulting to false.
 * The other builds a music-stream player for a source and returns null if setup throws.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class TunnelPlayerHelper {
    private TunnelPlayerHelper() {
    }

    private static final String LOG_TAG = "TunnelPlayerWorkaround";

    private static final String TUNNEL_DECODE_KEY = "tunnel.decode";

    public static boolean isTunnelDecodeEnabled(Context context) {
        return PreferenceHelper.getBoolean(context, TUNNEL_DECODE_KEY, false);
    }

    public static TrackingMediaPlayer createSilentMediaPlayer(final Context context, final String src) {
        TrackingMediaPlayer mp = null;
        try {
            mp = new TrackingMediaPlayer();
            mp.setDataSource(src);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            Log.e(LOG_TAG, "createSilentMediaPlayer()", e);
            // A partly built player is released before it is dropped, and a failing release is
            // ignored, so callers get either a player or null.
            if (mp != null)
                try {
                    mp.release();
                } catch (IllegalStateException ex) {
                }
            mp = null;
        }
        return mp;
    }
}
