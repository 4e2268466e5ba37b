package unnamed;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TrackingMediaPlayerTest {

    @Test
    public void reportsTheSourceItWasGiven() throws Exception {
        String link = "http://127.0.0.1:18080/videos/baa_baa.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(151000, 0));
        TrackingMediaPlayer player = new TrackingMediaPlayer();

        player.setDataSource(link);

        assertEquals(link, player.getCurrentLink());
    }
}
