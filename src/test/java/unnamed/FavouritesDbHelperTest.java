/*
 * Checks, under Robolectric, that FavouritesDbHelper keeps one favourite per song link. Saving
 * returns true and either adds the song or updates it, and lookup by link returns what was stored.
 * Listing shows the song once, and removing it makes lookup give null and leaves the list empty.
 */
package unnamed;


import com.brabelor.musiclib.template.AudioCls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavouritesDbHelperTest {

    @Test
    public void savedSongIsFoundByLinkListedOnceAndRemoved() {
        // Each test builds its own helper on the Robolectric application, and the exact counts
        // below assume no favourites are left over from another test.
        FavouritesDbHelper favourites = new FavouritesDbHelper(RuntimeEnvironment.getApplication());
        AudioCls song = new AudioCls();
        song.setiId(1);
        song.setStrTitle("Twinkle Twinkle Little Star");
        song.setStrSLink("http://127.0.0.1:18080/videos/twinkle_twinkle.mp4");
        song.setStrDura("02:31");

        assertTrue(favourites.saveSong(song));
        // A second save of the same link updates the row instead of adding one.
        assertTrue(favourites.saveSong(song));
        // The title is read back from the lookup by link, so the link is the key that the second
        // save must have matched.
        assertEquals("Twinkle Twinkle Little Star", favourites.getSongByLink(song.getStrSLink()).getStrTitle());
        assertEquals(1, favourites.getFavourites().size());

        assertTrue(favourites.removeSong(song));
        assertNull(favourites.getSongByLink(song.getStrSLink()));
        assertTrue(favourites.getFavourites().isEmpty());
    }

    @Test
    public void theThumbnailLinkIsStoredOnSaveAndOnUpdate() {
        FavouritesDbHelper favourites = new FavouritesDbHelper(RuntimeEnvironment.getApplication());
        AudioCls song = new AudioCls();
        song.setiId(2);
        song.setStrSLink("http://127.0.0.1:18080/videos/baa_baa.mp4");
        song.setStrTlink("http://127.0.0.1:18080/thumbs/baa_baa.png");

        assertTrue(favourites.saveSong(song));
        assertEquals(song.getStrTlink(), favourites.getSongByLink(song.getStrSLink()).getStrTlink());
        // Only the thumbnail link changes before the second save, so this checks that the update
        // path writes that column too. It is read back through the list rather than the lookup.
        song.setStrTlink("http://127.0.0.1:18080/thumbs/jacknjill.png");
        assertTrue(favourites.saveSong(song));
        // get(0) assumes this song is the only favourite, as in the first test after a repeated
        // save.
        assertEquals(song.getStrTlink(), favourites.getFavourites().get(0).getStrTlink());
    }
}
