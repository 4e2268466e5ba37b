/*
 * Checks PlaylistDatabaseHelper under Robolectric. A playlist is created by name and lists its
 * tracks as they are added and removed. Its tracks can be cleared while its name stays, and
 * deleting it removes the name. The second test deletes one playlist before creating another, then
 * checks that the new one starts empty and that deleting it leaves the remaining playlist's track
 * in place.
 */
package unnamed;


import com.brabelor.musiclib.template.AudioCls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseHelperTest {

    @Test
    public void playlistKeepsItsTracksUntilRemovedClearedAndDeleted() {
        PlaylistDatabaseHelper playlists = new PlaylistDatabaseHelper(RuntimeEnvironment.getApplication());
        AudioCls twinkle = track("twinkle_twinkle");
        AudioCls baaBaa = track("baa_baa");

        assertTrue(playlists.createPlaylist("Bedtime"));
        assertEquals(Arrays.asList("Bedtime"), playlists.getPlaylistNames());
        assertTrue(playlists.addTrack(twinkle, "Bedtime"));
        assertTrue(playlists.addTrack(baaBaa, "Bedtime"));
        // Two different links give two tracks; the count would differ if the second add replaced
        // the first.
        assertEquals(2, playlists.getPlaylistTracks("Bedtime").size());

        assertTrue(playlists.removeTrack(twinkle, "Bedtime"));
        ArrayList<AudioCls> tracks = playlists.getPlaylistTracks("Bedtime");
        assertEquals(1, tracks.size());
        // The remaining track is compared by stream link, the field that tells the two tracks
        // apart, so removal must have taken twinkle and kept baaBaa.
        assertEquals(baaBaa.getStrSLink(), tracks.get(0).getStrSLink());

        // Clearing the songs empties the track list but keeps the playlist name, which is why the
        // delete on the next lines is still expected to succeed.
        assertTrue(playlists.deletePlaylistSongs("Bedtime"));
        assertTrue(playlists.getPlaylistTracks("Bedtime").isEmpty());
        assertTrue(playlists.deletePlaylist("Bedtime"));
        assertTrue(playlists.getPlaylistNames().isEmpty());
    }

    @Test
    public void playlistCreatedAfterADeleteDoesNotShareAnotherOnesTracks() {
        PlaylistDatabaseHelper playlists = new PlaylistDatabaseHelper(RuntimeEnvironment.getApplication());
        playlists.createPlaylist("Alpha");
        playlists.createPlaylist("Beta");
        playlists.addTrack(track("baa_baa"), "Beta");
        // Alpha is deleted while Beta holds a track, so Gamma is created after a removal. It must
        // come up with no tracks, and deleting it must not take Beta's track with it.
        playlists.deletePlaylist("Alpha");
        assertTrue(playlists.createPlaylist("Gamma"));
        assertTrue(playlists.getPlaylistTracks("Gamma").isEmpty());
        assertTrue(playlists.deletePlaylist("Gamma"));
        assertEquals(1, playlists.getPlaylistTracks("Beta").size());
    }

    /**
     * Only the title, stream link and thumbnail link are set and the id is never set, so tracks
     * made here differ only by these strings, all built from the name.
     */
    static AudioCls track(String name) {
        AudioCls song = new AudioCls();
        song.setStrTitle(name);
        song.setStrSLink("http://127.0.0.1:18080/videos/" + name + ".mp4");
        song.setStrTlink("http://127.0.0.1:18080/thumbs/" + name + ".png");
        return song;
    }
}
