/*
 * Checks the rules behind the v2 screens' jobs: the three-step repeat cycle and what follows an
 * ended song, offline play limited to songs recorded as downloaded, how the pager adapter splits a
 * list into pages, and how the search screen matches and marks titles. Each test gets a fresh
 * V2Home from setUp and stops its server in tearDown. Device.idle advances the simulated clock.
 * The later asserts show that 5600 ms is long enough for the playing song to end, so a test can
 * see what plays next.
 */
package example;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.brabelor.musiclib.SearchAct;
import com.brabelor.musiclib.template.AudioCls;
import com.brabelor.musiclib.v2.BaseAct;
import com.brabelor.musiclib.v2.adapter.SongRVListPagerAdapter;
import com.brabelor.popular_collection_of_nurseryrhymes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.DownloadsDb;
import unnamed.FileDownloadHelper;
import unnamed.ListStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Device.idle;

/**
 * The rules the v2 screens' jobs rest on: the repeat modes, offline play of downloaded songs only,
 * the pager's pages and the search filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class V2RulesTest {

    V2Home phone;

    @Before
    public void setUp() throws Exception {
        phone = new V2Home();
        // Quality is stored before any song is tapped. With HIGH, a tapped stream is already
        // playing after the 600 ms idles used below, where the default quality first shows a
        // countdown.
        phone.quality("HIGH");
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void repeatGoesOffOneAllAndDecidesWhatFollowsASong() {
        phone.open("Song list");
        phone.tap("Yankee Doodle");
        // Lets the tapped song start before the repeat button is used.
        idle(600);
        // The first tap moves repeat from off to ONE, as the toast confirms.
        phone.tap("Repeat");
        assertEquals("Repeat ONE", ShadowToast.getTextOfLatestToast());
        // After the song ends under repeat ONE, the same title is playing again.
        idle(5600);
        assertEquals("Yankee Doodle", BaseAct.songTitle);
        assertTrue(BaseAct.mediaPlayer.isPlaying());
        // Counts the tracker's log lines for this song: one for the tap and one for the repeat
        // restart give 2.
        assertEquals(2, ShadowLog.getLogsForTag("EasyTracker").stream().filter(log -> log.msg.contains("Song Played - Yankee Doodle")).count());

        // The second tap moves to ALL.
        phone.tap("Repeat");
        assertEquals("Repeat ALL", ShadowToast.getTextOfLatestToast());
        idle(5600);
        // Yankee Doodle is the list's last song. Under ALL its end wraps to the first song,
        // Hickory Dickory Dock.
        assertEquals("Hickory Dickory Dock", BaseAct.songTitle);
        assertTrue(BaseAct.mediaPlayer.isPlaying());

        phone.tap("Repeat");
        assertEquals("Repeat OFF", ShadowToast.getTextOfLatestToast());
        // Both flags are read with a default of true, so false shows the OFF step wrote them
        // rather than leaving them unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(phone.app).getBoolean("bRepeatOne", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(phone.app).getBoolean("bRepeatAll", true));
        idle(5600);
        // With repeat off, the end of Hickory Dickory Dock still advances to the next entry, Ding
        // Dong Bell.
        assertEquals("Ding Dong Bell", BaseAct.songTitle);
        // Yankee Doodle is the last entry, so with repeat off its end stops playback.
        phone.tap("Yankee Doodle");
        idle(5600);
        assertNull(BaseAct.songTitle);
        assertFalse(BaseAct.mediaPlayer.isPlaying());
        // The cleared title also empties the player bar's label.
        assertEquals("", phone.text(R.id.ex_bar_title));
    }

    @Test
    public void offlineOnlyDownloadedSongsPlayAndAnEndedSongGoesToTheNextDownloadedOne() throws Exception {
        // Hickory Dickory Dock and Pop Goes the Weasel are recorded as downloaded. Ding Dong Bell
        // is not, which is why it is refused below.
        String hickory = downloaded("hickory_dickory.mp3");
        String pop = downloaded("pop_goes_the_weasel.mp3");
        // A null active network makes the device offline for everything that follows.
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone.open("Song list");

        phone.tap("Ding Dong Bell");
        idle(600);
        // A song with no download is refused with the no-internet message and never starts.
        assertEquals(AppConstants.noInternetMessage, ShadowToast.getTextOfLatestToast());
        assertFalse(BaseAct.mediaPlayer.isPlaying());

        phone.tap("Hickory Dickory Dock");
        idle(600);
        assertTrue(BaseAct.mediaPlayer.isPlaying());
        // Offline, playback uses the downloaded file's path, not the server link.
        assertEquals(hickory, BaseAct.mediaPlayer.getCurrentLink());
        // When Hickory Dickory Dock ends, the next entry Ding Dong Bell has no file and is
        // skipped. Pop Goes the Weasel then plays from its download path.
        idle(5600);
        assertEquals("Pop Goes the Weasel", BaseAct.songTitle);
        assertEquals(pop, BaseAct.mediaPlayer.getCurrentLink());
        assertTrue(BaseAct.mediaPlayer.isPlaying());
    }

    // a song the download manager holds as complete, its file in place
    private String downloaded(String name) throws Exception {
        // The file goes in the folder FileDownloadHelper reports, so the path stored below points
        // where downloads are kept.
        File file = new File(new FileDownloadHelper(phone.app).getDownloadPath(), name);
        file.getParentFile().mkdirs();
        // 1000 zero bytes give the file some content on disk.
        Files.write(file.toPath(), new byte[1000]);
        // The row ties the song's server link under SONGS to the local path, so the download
        // records see it as a completed download.
        new DownloadsDb(phone.app).insertDownload(name, V2Home.SONGS + name, "1", "1", "1", "1", file.getPath());
        // The path is returned so the tests can compare it with the player's current link.
        return file.getPath();
    }

    @Test
    public void pagerSplitsTheSongsIntoPagesOfItsSize() {
        // With 3 items per page, the 5 example songs give ceil(5/3) = 2 pages.
        ListStyle style = new ListStyle();
        style.itemsPerPage = 3;
        ArrayList<AudioCls> songs = ExampleHost.songs();
        // null is passed as the first constructor argument; counting and slicing pages work
        // without it here.
        SongRVListPagerAdapter pages = new SongRVListPagerAdapter(null, songs, style);
        assertEquals(2, pages.getCount());
        // The first page is full with 3 songs. The second starts at the fourth song, Three Blind
        // Mice, and holds the remaining 2.
        assertEquals(3, pages.getItemAudioList(0).size());
        assertEquals("Three Blind Mice", pages.getItemAudioList(1).get(0).getStrTitle());
        assertEquals(2, pages.getItemAudioList(1).size());

        // Adding a sixth song gives exactly 6/3 = 2 pages, so an exact fit does not add an empty
        // page.
        songs.add(songs.get(0));
        assertEquals(2, new SongRVListPagerAdapter(null, songs, style).getCount());
        // An empty list gives 0 pages, not 1.
        assertEquals(0, new SongRVListPagerAdapter(null, new ArrayList<AudioCls>(), style).getCount());
    }

    @Test
    public void searchMatchesTitlesIgnoringCaseAnywhereAndMarksTheMatch() {
        // SearchAct searches only the songs passed in this extra.
        Intent intent = new Intent(phone.app, SearchAct.class).putParcelableArrayListExtra("com.brabelor.musiclib.SONG_LIST", ExampleHost.songs());
        SearchAct search = Robolectric.buildActivity(SearchAct.class, intent).setup().get();
        ((TextView) search.findViewById(R.id.ex_query)).setText("DO");
        // Matching ignores case. The upper-case query DO matches Hickory Dickory Dock, Ding Dong
        // Bell and Yankee Doodle, so there are 3 results.
        search.findViewById(R.id.ex_search_go).performClick();
        assertEquals("3 search results", ShadowToast.getTextOfLatestToast());
        ListView results = search.findViewById(R.id.ex_results);
        shadowOf(results).populateItems();
        // Result titles come back as Spanned text so the matched part can carry a colour span.
        Spanned first = (Spanned) ((TextView) results.getChildAt(0).findViewById(R.id.ex_item_text)).getText();
        assertEquals("Hickory Dickory Dock", first.toString());
        ForegroundColorSpan[] marked = first.getSpans(0, first.length(), ForegroundColorSpan.class);
        assertEquals(1, marked.length);
        // The single span starts at 16, where the Do of Dock begins. Dickory holds no do, so this
        // title has only that one match.
        assertEquals(16, first.getSpanStart(marked[0]));
        // Results keep the list's order, so Yankee Doodle, the last matching song, is third.
        assertEquals("Yankee Doodle", ((TextView) results.getChildAt(2).findViewById(R.id.ex_item_text)).getText().toString());

        ((TextView) search.findViewById(R.id.ex_query)).setText("lamb");
        search.findViewById(R.id.ex_search_go).performClick();
        // A query matching no title still shows the results toast, with a count of 0.
        assertEquals("0 search results", ShadowToast.getTextOfLatestToast());
    }
}
