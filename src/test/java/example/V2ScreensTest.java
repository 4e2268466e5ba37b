/*
 * Drives the v2 screens end to end through taps on a V2Home. It covers streaming with its
 * countdown and notification, next, previous and seek, phone-call pauses, downloads with progress
 * and cancel, ringtones, favourites, caller-tune SMS, sharing, the pager and search, video and
 * wallpaper lists, audio quality and exit. Each test gets its own V2Home and server; a test
 * needing other server content stops that home and builds one on a temporary directory. Slow
 * transfers come from the server's chunk delay, Device.until waits on a condition, and idle
 * advances the clock. Several tests set static state of BaseAct or the fragments directly to reach
 * cases that taps cannot.
 */
package example;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brabelor.dm.DownloadManager;
import com.brabelor.musiclib.PhotoViewerAct;
import com.brabelor.musiclib.SearchAct;
import com.brabelor.musiclib.VideoViewAct;
import com.brabelor.musiclib.template.AudioCls;
import com.brabelor.musiclib.template.HomeItemCls;
import com.brabelor.musiclib.v2.BaseAct;
import com.brabelor.musiclib.v2.fragment.CallertuneDialogFragment;
import com.brabelor.musiclib.v2.fragment.SongExpListFragment;
import com.brabelor.musiclib.v2.fragment.SongListFragment;
import com.brabelor.musiclib.v2.fragment.SongListPagerFragment;
import com.brabelor.musiclib.v2.fragment.VideoListFragment;
import com.brabelor.musiclib.v2.fragment.WallpaperGridFragment;
import com.brabelor.popular_collection_of_nurseryrhymes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import start.Device;
import unnamed.AppConstants;
import unnamed.DisplaySettings;
import unnamed.FavouritesDbHelper;
import unnamed.ListStyle;
import unnamed.MediaItem;
import unnamed.TrackingMediaPlayer;

import static example.V2Home.SONGS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Device.idle;
import static start.Device.until;

/**
 * The library's v2 screens doing their jobs as the example host configures them, through BaseAct's
 * menu, the rows' buttons and the player bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class V2ScreensTest {

    V2Home phone;

    @Before
    public void setUp() throws Exception {
        phone = new V2Home();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Reads the notification posted under BaseAct.notificationId. A null result means none is
     * showing, which the pause check relies on.
     */
    Notification nowPlaying() {
        return shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(BaseAct.notificationId);
    }

    /**
     * Returns the list's child at that index among the rows laid out now, which is not the adapter
     * position once the list has scrolled.
     */
    View row(int position) {
        return ((RecyclerView) phone.home.findViewById(R.id.ex_list)).getChildAt(position);
    }

    @Test
    public void streamPlaysAfterTheCountdownWithItsNotificationAndPausesFromTheBar() {
        phone.open("Song list");
        phone.tap("Ding Dong Bell");
        // At the default quality, a tapped stream is held back after 600 ms rather than playing.
        idle(600);
        // The countdown dialog's text shows the wait the stream is under.
        assertTrue(phone.shows("Almost there...\n14 seconds"));
        assertFalse(BaseAct.mediaPlayer.isPlaying());

        // 15000 ms covers the rest of the countdown. The stream then plays, and the bar and the
        // notification both name it.
        idle(15000);
        assertTrue(BaseAct.mediaPlayer.isPlaying());
        assertEquals("Ding Dong Bell", phone.text(R.id.ex_bar_title));
        assertEquals("Now Playing - Ding Dong Bell", nowPlaying().extras.getString(Notification.EXTRA_TEXT));

        // Pausing from the bar also removes the now-playing notification. The second tap resumes
        // playback.
        phone.tap("Play/Pause");
        assertFalse(BaseAct.mediaPlayer.isPlaying());
        assertNull(nowPlaying());
        phone.tap("Play/Pause");
        assertTrue(BaseAct.mediaPlayer.isPlaying());
    }

    @Test
    public void streamsTheDeviceCannotFetchTellWhy() throws Exception {
        phone.stop();
        // A new empty temporary directory gives a server without the songs. The earlier home is
        // stopped first so its server is shut down.
        phone = new V2Home(Files.createTempDirectory("www").toFile()); // a server without the songs
        // Without open(), the tap lands on the first screen the home shows, the paged song list.
        phone.tap("Ding Dong Bell");
        idle(600);
        // With a network but no file on the server, the failure is reported as a server error.
        assertEquals(AppConstants.serverErrorMessage, ShadowToast.getTextOfLatestToast());
        // Dropping the network switches the message for the next song to no-internet.
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone.tap("Hickory Dickory Dock");
        idle(600);
        assertEquals(AppConstants.noInternetMessage, ShadowToast.getTextOfLatestToast());
        assertFalse(BaseAct.mediaPlayer.isPlaying());
    }

    @Test
    public void nextPreviousAndSeekMoveThroughTheList() {
        phone.quality("HIGH");
        phone.open("Song list");
        phone.tap("Hickory Dickory Dock");
        idle(600);
        // Previous from the first song wraps to the last, Yankee Doodle.
        phone.tap("Previous");
        idle(600);
        assertEquals("Yankee Doodle", BaseAct.songTitle);
        assertTrue(BaseAct.mediaPlayer.isPlaying());
        phone.tap("Next");
        idle(600);
        assertEquals("Hickory Dickory Dock", BaseAct.songTitle);
        // Two Next taps return to Hickory Dickory Dock and then Ding Dong Bell. Nothing is
        // downloaded, so the link is the server URL.
        phone.tap("Next");
        idle(600);
        assertEquals("Ding Dong Bell", BaseAct.songTitle);
        assertEquals(SONGS + "ding_dong.mp3", BaseAct.mediaPlayer.getCurrentLink());

        SeekBar bar = phone.home.seekBar;
        // Calls the bar's listener directly with fromUser true, as a drag to 3000 would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
        idle(1000);
        // After 1000 ms more, the label reads 00:03 or 00:04, depending on whether a clock tick
        // lands before the check.
        assertTrue(phone.text(R.id.ex_elapsed).matches("00:0[34]"));
    }

    @Test
    public void phoneCallPausesTheSong() {
        phone.quality("HIGH");
        phone.open("Song list");
        phone.tap("Hickory Dickory Dock");
        idle(600);
        TelephonyManager telephony = (TelephonyManager) phone.home.getSystemService(Context.TELEPHONY_SERVICE);
        // Going off-hook pauses playback, and returning to idle resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        assertFalse(BaseAct.mediaPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(BaseAct.mediaPlayer.isPlaying());

        // a ringing call leaves the song paused after it
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // Unlike the off-hook case, returning to idle after a ringing call does not resume.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(BaseAct.mediaPlayer.isPlaying());
    }

    @Test
    public void aRecreatedHomeLeavesNothingOfTheOldScreenAtWork() {
        phone.quality("HIGH");
        // The test gets its own controller from pagedHome so it can call recreate on it.
        ActivityController<BaseAct> screen = pagedHome(ExampleHost.songs());
        BaseAct old = screen.get();
        Device.tap(old.getWindow().getDecorView(), "Play @ Hickory Dickory Dock");
        idle(600);
        // Views of the old instance are kept so the test can check that nothing still updates them
        // after recreation.
        TextView oldElapsed = old.findViewById(R.id.ex_elapsed);
        ImageView oldButton = (ImageView) Device.find(old.getWindow().getDecorView(), "Play/Pause");
        screen.recreate();
        idle(0);
        // The new instance's pager must be inflated on the new activity, not the destroyed one.
        assertSame(screen.get(), screen.get().findViewById(R.id.ex_pager).getContext());
        String elapsed = oldElapsed.getText().toString();
        Drawable icon = oldButton.getDrawable();
        // Two seconds of playback would change an elapsed label still wired to the player, so the
        // old label must keep its text.
        idle(2000);
        assertEquals(elapsed, oldElapsed.getText().toString());
        // A ringing call reported to the old activity must not swap the old play button's icon, so
        // no call listener of the old screen still acts.
        shadowOf((TelephonyManager) old.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertSame(icon, oldButton.getDrawable());
    }

    @Test
    public void rowAndBarDownloadsShowProgressAndLandInTheFile() throws Exception {
        phone.server.setChunkDelayMillis(60000); // holds the transfer after its first chunk
        phone.open("Song list");
        // The first Download button found is in row 0, Hickory Dickory Dock.
        phone.tap("Download");
        ProgressBar progress = row(0).findViewById(R.id.ex_progress);
        // Waits until the row's progress bar is shown with some progress, so progress reports
        // arrive while the transfer is held.
        until(() -> progress.isShown() && progress.getProgress() > 0);
        // Clearing the delay lets the rest of the file arrive.
        phone.server.setChunkDelayMillis(0);
        until(() -> phone.home.downloadManager.getStatus(SONGS + "hickory_dickory.mp3") == DownloadManager.Status.COMPLETE);
        idle(1000);
        // Once complete, the row shows its ringtone button in place of the download button.
        assertTrue(row(0).findViewById(R.id.ex_ringtone).isShown());
        assertFalse(row(0).findViewById(R.id.ex_download).isShown());
        // The saved file holds all 40000 bytes served for this song.
        assertEquals(40000, new File(phone.home.downloadManager.getFilePath(SONGS + "hickory_dickory.mp3")).length());

        // HIGH quality lets Ding Dong Bell play without the countdown, so the player bar's
        // Download song control works on a playing stream.
        phone.quality("HIGH");
        phone.tap("Ding Dong Bell");
        idle(600);
        phone.tap("Download song");
        until(() -> phone.home.downloadManager.getStatus(SONGS + "ding_dong.mp3") == DownloadManager.Status.COMPLETE);
    }

    @Test
    public void cancelStopsTheDownloadAndOffersItAgain() throws Exception {
        phone.server.setChunkDelayMillis(60000);
        phone.open("Song list");
        phone.tap("Download");
        // Waits until the download is tracked in BaseAct.downloadProgress and the row shows
        // Cancel, so the tap hits a live transfer.
        until(() -> BaseAct.downloadProgress.containsKey(SONGS + "hickory_dickory.mp3") && row(0).findViewById(R.id.ex_cancel).isShown());
        phone.tap("Cancel");
        assertEquals("Song download cancelled", ShadowToast.getTextOfLatestToast());
        // With the delay removed, the downloader held on its chunk can end, after which none
        // remain.
        phone.server.setChunkDelayMillis(0);
        until(() -> phone.home.downloadManager.getDownloaders().isEmpty());
        idle(1000);
        // The cancelled file stays INCOMPLETE and the row offers Download again without Cancel.
        assertEquals(DownloadManager.Status.INCOMPLETE, phone.home.downloadManager.getStatus(SONGS + "hickory_dickory.mp3"));
        assertTrue(row(0).findViewById(R.id.ex_download).isShown());
        assertFalse(row(0).findViewById(R.id.ex_cancel).isShown());
    }

    @Test
    public void downloadedSongBecomesTheRingtone() throws Exception {
        phone.open("Song list");
        phone.tap("Download");
        until(() -> phone.home.downloadManager.getStatus(SONGS + "hickory_dickory.mp3") == DownloadManager.Status.COMPLETE);
        idle(1000);
        // The Ringtone button appears only after the download completes, which the wait above
        // ensures.
        phone.tap("Ringtone");
        assertEquals("'Hickory Dickory Dock' Ringtone set successfully", ShadowToast.getTextOfLatestToast());
        // Setting the ringtone writes the default ringtone URI, so it is no longer null.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(phone.app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void favouritesAreAddedListedAndRemoved() {
        phone.open("Song list");
        // Row 0's favourite toggle adds Hickory Dickory Dock.
        phone.tap("Favourite");
        assertEquals("Song Added to Favourites", ShadowToast.getTextOfLatestToast());
        phone.open("Favourites");
        RecyclerView list = phone.home.findViewById(R.id.ex_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Hickory Dickory Dock", ((TextView) row(0).findViewById(R.id.ex_title)).getText().toString());

        // On the Favourites screen the same toggle removes the song, and the list empties at once.
        phone.tap("Favourite");
        assertTrue(ShadowToast.showedToast("Song Removed from Favourites"));
        assertEquals(0, ((RecyclerView) phone.home.findViewById(R.id.ex_list)).getAdapter().getItemCount());
    }

    @Test
    public void aFavouriteWhoseLinkHasNoContentIsRemovedAndNotPlayed() throws Exception {
        // An empty file at the song's path makes the server answer that link with no content.
        File www = Files.createTempDirectory("www").toFile();
        File empty = new File(www, "example/songs/hickory_dickory.mp3");
        empty.getParentFile().mkdirs();
        empty.createNewFile();
        phone.stop();
        phone = new V2Home(www);
        // The favourite is written straight to the database instead of through a tap.
        new FavouritesDbHelper(phone.app).saveSong(ExampleHost.songs().get(0));
        phone.open("Favourites");
        phone.tap("Hickory Dickory Dock");
        // Tapping it reports the song as unavailable and drops it from the favourites table.
        assertTrue(ShadowToast.showedToast("Song is not available. Song Removed from Favourites"));
        assertTrue(new FavouritesDbHelper(phone.app).getFavourites().isEmpty());
        // The player must not have loaded the empty link.
        assertFalse((SONGS + "hickory_dickory.mp3").equals(BaseAct.mediaPlayer.getCurrentLink()));
    }

    @Test
    public void callerTuneDialogSendsTheProvidersSms() {
        phone.open("Expandable list");
        // Tapping the title opens that row of the expandable list, which holds the Caller tune
        // control.
        phone.tap("Hickory Dickory Dock");
        phone.tap("Caller tune");
        assertTrue(phone.shows("Set Caller Tune - Hickory Dickory Dock"));
        // A provider is already shown as chosen, so Set works without picking one.
        assertTrue(phone.shows("Operator One"));
        phone.tap("Set");

        // Set starts an sms: intent whose number and body come from that provider's entry, then
        // closes the dialog.
        Intent sms = shadowOf(phone.app).getNextStartedActivity();
        assertEquals("sms:56789", sms.getDataString());
        assertEquals("CT 1", sms.getStringExtra("sms_body"));
        assertNull(Device.dialog());
    }

    @Test
    public void callerTuneDialogSendsTheOperatorPickedInThePopup() {
        phone.open("Expandable list");
        phone.tap("Hickory Dickory Dock");
        phone.tap("Caller tune");
        phone.tap("Choose provider");
        // assertTrue fails the test unless Device.tap found and tapped Operator Two in the popup.
        assertTrue(Device.tap(Device.popup(), "Operator Two"));
        phone.tap("Set");
        // The SMS number now comes from the operator picked in the popup.
        assertEquals("sms:54321", shadowOf(phone.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void callerTuneDialogWithNoTunesAsksForAProvider() {
        // An empty tune list under the CALLER_TUNE argument leaves no provider to choose.
        Bundle args = new Bundle();
        args.putParcelableArrayList("com.brabelor.musiclib.CALLER_TUNE", new ArrayList<MediaItem>());
        CallertuneDialogFragment dialog = new CallertuneDialogFragment();
        dialog.setArguments(args);
        dialog.show(phone.home.getSupportFragmentManager(), "CallertuneDialogFragment");
        idle(0);
        // Set then only warns, and no activity is started.
        phone.tap("Set");
        assertEquals("Please select service provider.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }

    // the rows' titles, top to bottom
    static String titles(RecyclerView list) {
        // Joins each laid-out row's title with a trailing bar, for example A|B|, so two snapshots
        // compare as strings.
        String titles = "";
        for (int i = 0; i < list.getChildCount(); i++) titles += ((TextView) list.getChildAt(i).findViewById(R.id.ex_title)).getText() + "|";
        return titles;
    }

    @Test
    @Config(qualifiers = "w411dp-h480dp") // the lists scroll
    public void scrolledListsKeepEachRowsSongWhenTheNextStreamFails() {
        // HIGH makes each stream start at once. All five songs become favourites so the Favourites
        // screen also has enough rows to scroll.
        phone.quality("HIGH");
        for (AudioCls song : ExampleHost.songs()) new FavouritesDbHelper(phone.app).saveSong(song);
        ConnectivityManager connectivity = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so each round can restore it after the previous round set it
        // to null.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        for (String screen : new String[]{"Song list", "Expandable list", "Favourites"}) {
            shadowOf(connectivity).setActiveNetworkInfo(network);
            phone.open(screen);
            phone.tap("Hickory Dickory Dock");
            idle(600);
            RecyclerView list = phone.home.findViewById(R.id.ex_list);
            // Scrolling to position 4 reuses rows, so the top row no longer shows Hickory Dickory
            // Dock.
            list.scrollToPosition(4);
            idle(100);
            String shown = titles(list);
            assertFalse(shown.startsWith("Hickory"));
            // Offline, Next to Ding Dong Bell fails. The rows must still show the same titles as
            // before, so the failure does not rebind a reused row to another song.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            phone.tap("Next");
            idle(600);
            assertEquals(screen, shown, titles(list));
        }
    }

    @Test
    public void listScreensWithoutTheirListShowNoRows() {
        // The wallpaper grid gets an empty Bundle and the other screens no arguments, so none of
        // them has a list to show.
        WallpaperGridFragment wallpapers = new WallpaperGridFragment();
        wallpapers.setArguments(new Bundle());
        for (Fragment screen : new Fragment[]{new VideoListFragment(), wallpapers, new SongListFragment(), new SongExpListFragment()}) {
            // commitNow attaches the fragment before the list is looked up; each screen must still
            // build an adapter with 0 items.
            phone.home.getSupportFragmentManager().beginTransaction().replace(R.id.ex_container, screen).commitNow();
            assertEquals(0, ((RecyclerView) phone.home.findViewById(R.id.ex_list)).getAdapter().getItemCount());
        }
    }

    @Test
    public void shareOffersTheSongToOtherApps() {
        phone.open("Song list");
        // Share starts a chooser; the ACTION_SEND intent inside it carries a message naming the
        // song and ending with the example's link.
        phone.tap("Share");
        Intent chooser = shadowOf(phone.app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I am listening to 'Hickory Dickory Dock' song from Example Rhymes. Now you can also listen, download the app at "
                + ExampleHost.SERVER + "example/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void expandedRowDownloadsThenPlaysFromTheFile() throws Exception {
        phone.open("Expandable list");
        // The details view is fetched before the tap so the same view can be checked once the row
        // opens.
        View details = row(1).findViewById(R.id.ex_details);
        phone.tap("Ding Dong Bell");
        assertTrue(details.isShown());
        // Before the download, the open row offers Download but not Play.
        assertTrue(row(1).findViewById(R.id.ex_download).isShown());
        assertFalse(row(1).findViewById(R.id.ex_play).isShown());
        phone.tap("Download");
        until(() -> phone.home.downloadManager.getStatus(SONGS + "ding_dong.mp3") == DownloadManager.Status.COMPLETE);
        idle(1000);
        phone.tap("Play");
        idle(600);
        assertTrue(BaseAct.mediaPlayer.isPlaying());
        // Play then uses the downloaded file's path as the player's link.
        assertEquals(phone.home.downloadManager.getFilePath(SONGS + "ding_dong.mp3"), BaseAct.mediaPlayer.getCurrentLink());

        // Tapping the title again collapses the row.
        phone.tap("Ding Dong Bell");
        assertFalse(row(1).findViewById(R.id.ex_details).isShown());
    }

    @Test
    public void pagerTurnsPagesAndPlaysTheSearchResult() {
        phone.quality("HIGH");
        phone.tap("Ding Dong Bell");
        idle(600);
        // Five songs at the shared page size of 3 make 2 pages; the 12-song test below shows that
        // size as 4 pages.
        assertEquals("1/2", phone.text(R.id.ex_page));
        phone.tap("Next page");
        assertEquals("2/2", phone.text(R.id.ex_page));
        assertTrue(phone.shows("Yankee Doodle"));
        // Page 2 holds Three Blind Mice and Yankee Doodle, so the first page's songs are no longer
        // shown.
        assertFalse(phone.shows("Hickory Dickory Dock"));
        phone.tap("Previous page");
        // Previous page returns the pager to index 0.
        assertEquals(0, ((ViewPager) phone.home.findViewById(R.id.ex_pager)).getCurrentItem());

        phone.tap("Search");
        // Search is started for a result, and its intent is replayed into a real SearchAct.
        Intent search = shadowOf(phone.home).getNextStartedActivityForResult().intent;
        SearchAct results = Robolectric.buildActivity(SearchAct.class, search).setup().get();
        ((TextView) results.findViewById(R.id.ex_query)).setText("weasel");
        results.findViewById(R.id.ex_search_go).performClick();
        android.widget.ListView list = results.findViewById(R.id.ex_results);
        shadowOf(list).populateItems();
        // Clicking the first result finishes the search screen with a result set.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(results.isFinishing());

        // The result is handed back to the home, which plays the chosen song as a playlist of one.
        shadowOf(phone.home).receiveResult(search, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        idle(600);
        assertEquals(1, BaseAct.playlist.size());
        assertEquals("Pop Goes the Weasel", BaseAct.songTitle);
        assertTrue(BaseAct.mediaPlayer.isPlaying());
    }

    @Test
    public void pagedListOfOneOfSeveralArtistsShowsThatArtistsSongs() {
        // the pager's songs as a new process has them
        SongListPagerFragment.songs = new ArrayList<>();
        // Two artists are declared, and the list is the one for artist 0.
        Intent intent = new Intent(phone.app, BaseAct.class).putParcelableArrayListExtra(BaseAct.HOME_ITEMS_LIST_EXTRA, ExampleHost.homeItems())
                .putExtra("NUM_OF_ARTIST", 2).putExtra("LIST_ARTIST_ID", 0);
        BaseAct artist = Robolectric.buildActivity(BaseAct.class, intent).setup().get();
        // numOfArtist is changed after setup, before idle(0) runs the work still queued.
        BaseAct.numOfArtist = 1;
        idle(0);
        assertNotNull(Device.find(artist.getWindow().getDecorView(), "Hickory Dickory Dock"));
    }

    /** A second home, as the example opens it, whose paged list holds these songs. */
    ActivityController<BaseAct> pagedHome(ArrayList<AudioCls> songs) {
        ArrayList<HomeItemCls> items = ExampleHost.homeItems();
        // Replacing the first home item's audio makes the paged list show these songs.
        items.get(0).setAlAudio(songs);
        // setup() runs create through resume. The controller is returned so tests can recreate,
        // pause or destroy it.
        ActivityController<BaseAct> screen = Robolectric.buildActivity(BaseAct.class, new Intent(phone.app, BaseAct.class).putParcelableArrayListExtra(BaseAct.HOME_ITEMS_LIST_EXTRA, items)).setup();
        idle(0);
        return screen;
    }

    /** Songs "Song 1" to "Song n", on the example's songs' links. */
    static ArrayList<AudioCls> songs(int n) {
        ArrayList<AudioCls> songs = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Links repeat every five songs: for i = 7, 7 % 5 = 2, so Song 8 uses the third
            // example song's link.
            songs.add(ExampleHost.songs().get(i % 5));
            songs.get(i).setStrTitle("Song " + (i + 1));
        }
        return songs;
    }

    @Test
    public void pagerComesBackOnItsPageAndHighlightsThePlayingSongAfterTurningBack() {
        phone.quality("HIGH");
        // 12 songs at 3 per page give 4 pages.
        ActivityController<BaseAct> screen = pagedHome(songs(12));
        View root = screen.get().getWindow().getDecorView();
        // Two Next page taps reach page 3, and after pause and resume the label still reads 3/4.
        Device.tap(root, "Next page");
        Device.tap(root, "Next page");
        screen.pause().resume();
        idle(0);
        assertEquals("3/4", ((TextView) screen.get().findViewById(R.id.ex_page)).getText().toString());

        // Back on page 2, Song 4 (index 3) is its first row. Playing it colours that row's title
        // blue.
        Device.tap(root, "Previous page");
        Device.tap(root, "Play @ Song 4");
        idle(600);
        assertEquals(Color.BLUE, ((TextView) Device.row(root, "Song 4").findViewById(R.id.ex_title)).getCurrentTextColor());
    }

    @Test
    public void aFailedStreamLeavesTheRowsOfAScrolledPageShowingTheirOwnSongs() {
        ((ListStyle) ReflectionHelpers.getStaticField(SongListPagerFragment.class, "sharedConfig")).itemsPerPage = 20;
        ArrayList<AudioCls> songs = songs(20);
        // Song 15 points at a file the server lacks, so its stream fails.
        songs.get(14).setStrSLink(SONGS + "missing.mp3");
        BaseAct home = pagedHome(songs).get();
        RecyclerView list = home.findViewById(R.id.ex_list);
        // After scrolling to 14, row 0 shows another song, whose title is recorded.
        list.scrollToPosition(14);
        idle(0);
        TextView top = list.getChildAt(0).findViewById(R.id.ex_title);
        String shown = top.getText().toString();
        Device.tap(home.getWindow().getDecorView(), "Play @ Song 15");
        idle(600);
        assertEquals(AppConstants.serverErrorMessage, ShadowToast.getTextOfLatestToast());
        // The failed stream leaves that row showing its own title.
        assertEquals(shown, top.getText().toString());
    }

    @Test
    public void aHomeWhosePagerHasNoConfigClosesWithoutACrash() {
        // With no shared config, the home finishes during setup. Driving it on to destroy must not
        // throw.
        SongListPagerFragment.setSharedConfig(null);
        ActivityController<BaseAct> screen = pagedHome(ExampleHost.songs());
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void videoListDownloadsPlaysAndShares() throws Exception {
        phone.open("Videos");
        // Twinkle Twinkle's URL, the video the first Download button fetches.
        String url = ExampleHost.SERVER + "videos/twinkle_twinkle.mp4";
        // Tapping a video title streams it in VideoViewAct with its server URL.
        phone.tap("Baa Baa Black Sheep");
        Intent stream = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(VideoViewAct.class.getName(), stream.getComponent().getClassName());
        assertEquals(ExampleHost.SERVER + "videos/baa_baa.mp4", stream.getStringExtra("videoUrl"));

        phone.tap("Download");
        until(() -> phone.home.downloadManager.getStatus(url) == DownloadManager.Status.COMPLETE);
        idle(1000);
        phone.tap("Play");
        Intent local = shadowOf(phone.app).getNextStartedActivity();
        // After the download, Play passes the local file path with isLocal set.
        assertTrue(local.getBooleanExtra("isLocal", false));
        assertEquals(phone.home.downloadManager.getFilePath(url), local.getStringExtra("videoUrl"));

        phone.tap("Share");
        Intent send = shadowOf(phone.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The video's share text names Twinkle Twinkle.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am listening to 'Twinkle Twinkle'"));
    }

    @Test
    public void cancelledVideoOffersItsDownloadAgainWithNoProgress() throws Exception {
        phone.server.setChunkDelayMillis(60000);
        phone.open("Videos");
        phone.tap("Download");
        // The wait makes sure the tap hits the Cancel of a transfer still held.
        until(() -> row(0).findViewById(R.id.ex_cancel).isShown());
        phone.tap("Cancel");
        phone.server.setChunkDelayMillis(0);
        until(() -> phone.home.downloadManager.getDownloaders().isEmpty());
        idle(1000);
        // After cancelling, the row offers Download again and hides its progress bar.
        assertTrue(row(0).findViewById(R.id.ex_download).isShown());
        assertFalse(row(0).findViewById(R.id.ex_progress).isShown());
    }

    @Test
    public void wallpaperOpensInTheViewerOnceDownloaded() throws Exception {
        phone.open("Wallpapers");
        String url = ExampleHost.SERVER + "example/wallpapers/sea.png";
        phone.tap("Wallpaper");
        // Before its download, tapping the wallpaper only warns and opens nothing.
        assertEquals("Wallpaper is not downloaded", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone.app).getNextStartedActivity());

        phone.tap("Download");
        until(() -> phone.home.downloadManager.getStatus(url) == DownloadManager.Status.COMPLETE);
        phone.tap("Wallpaper");
        Intent open = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(PhotoViewerAct.class.getName(), open.getComponent().getClassName());
        // The viewer pages only over downloaded wallpapers, here one, and shows its image.
        PhotoViewerAct viewer = Robolectric.buildActivity(PhotoViewerAct.class, open).setup().get();
        ViewPager pages = viewer.findViewById(R.id.ex_photo_pager);
        assertEquals(1, pages.getAdapter().getCount());
        assertNotNull(((ImageView) pages.getChildAt(0).findViewById(R.id.ex_photo)).getDrawable());
    }

    @Test
    public void viewerOpensOnTheTappedWallpaperPastOneNotDownloaded() throws Exception {
        phone.open("Wallpapers");
        // Rows 1 and 2 are downloaded, but row 0 is not.
        Device.click(row(1).findViewById(R.id.ex_download));
        Device.click(row(2).findViewById(R.id.ex_download));
        until(() -> phone.home.downloadManager.getStatus(ExampleHost.SERVER + "example/wallpapers/meadow.png") == DownloadManager.Status.COMPLETE
                && phone.home.downloadManager.getStatus(ExampleHost.SERVER + "example/wallpapers/sunset.png") == DownloadManager.Status.COMPLETE);
        Device.click(row(1).findViewById(R.id.ex_cover_image));
        PhotoViewerAct viewer = Robolectric.buildActivity(PhotoViewerAct.class, shadowOf(phone.app).getNextStartedActivity()).setup().get();
        // Row 0 is not among the viewer's pages, so row 1's wallpaper opens at index 0.
        assertEquals(0, ((ViewPager) viewer.findViewById(R.id.ex_photo_pager)).getCurrentItem());
    }

    @Test
    public void moreAppsAsksBeforeOpeningTheLink() {
        phone.open("More apps");
        // More apps first asks for confirmation, naming the link; Yes then opens it with
        // ACTION_VIEW.
        assertTrue(phone.shows("Redirecting to " + ExampleHost.SERVER + "example/ \nDo you want to continue?"));
        phone.tap("Yes");
        Intent browse = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(ExampleHost.SERVER + "example/", browse.getDataString());
    }

    @Test
    public void chosenAudioQualityIsSavedAndStreamsNoLongerWait() {
        phone.open("Audio quality");
        phone.tap("3G/Wi-Fi");
        // The label is stored under the same key V2Home.quality writes.
        assertEquals("3G/Wi-Fi", PreferenceManager.getDefaultSharedPreferences(phone.app).getString("com.brabelor.musiclib.STREAMING_QUALITY", ""));
        assertEquals("Please exit and re-open the app to apply new settings", ShadowToast.getTextOfLatestToast());

        phone.open("Song list");
        phone.tap("Ding Dong Bell");
        idle(600);
        // Under 3G/Wi-Fi quality the stream plays after 600 ms with no countdown.
        assertTrue(BaseAct.mediaPlayer.isPlaying());
    }

    @Test
    public void exitShowsTheBrandVideoThenStopsThePlayerAndDownloads() throws Exception {
        phone.quality("HIGH");
        phone.server.setChunkDelayMillis(60000);
        phone.tap("Hickory Dickory Dock");
        idle(600);
        phone.tap("Download");
        // A held download is left running so exit can be checked against it.
        until(() -> !phone.home.downloadManager.getDownloaders().isEmpty());

        // Back first shows the brand ad dialog, which plays the exit video.
        phone.home.onBackPressed();
        idle(0);
        assertNotNull(phone.home.getSupportFragmentManager().findFragmentByTag("BrandAudioAdDialog"));
        assertEquals(ExampleHost.SERVER + "ads/exit.mp4", shadowOf((android.widget.VideoView) phone.view("Close").getRootView().findViewById(R.id.ex_ad_video)).getVideoURIString());
        // Closing the ad leads to the exit question.
        phone.tap("Close");
        assertTrue(phone.shows("Are you sure you want to exit?"));
        // The player is kept because exiting sets BaseAct.mediaPlayer to null.
        TrackingMediaPlayer player = BaseAct.mediaPlayer;
        // Confirming stops the player, leaves the download INCOMPLETE, finishes the home and kills
        // the process.
        phone.tap("Yes. Exit");
        assertFalse(player.isPlaying());
        assertNull(BaseAct.mediaPlayer);
        assertEquals(DownloadManager.Status.INCOMPLETE, phone.home.downloadManager.getStatus(SONGS + "hickory_dickory.mp3"));
        assertTrue(phone.home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void expandableListInUpperCaseShowsSongsWithNoAlbum() {
        // pendingConfig is changed before the screen opens, so the album and upper-case settings
        // apply to its rows.
        DisplaySettings settings = ReflectionHelpers.getStaticField(SongExpListFragment.class, "pendingConfig");
        settings.showAlbum = true; // the example songs have no album
        settings.upperCase = true;
        phone.open("Expandable list");
        assertEquals("DING DONG BELL", ((TextView) row(1).findViewById(R.id.ex_title)).getText().toString());
    }

    @Test
    public void rowOfADownloadedSongReusedForOneBeingDownloadedOffersNoPlay() throws Exception {
        phone.open("Expandable list");
        phone.tap("Ding Dong Bell");
        phone.tap("Download");
        until(() -> phone.home.downloadManager.getStatus(SONGS + "ding_dong.mp3") == DownloadManager.Status.COMPLETE);
        idle(1000);
        // The second download is held so row 0 stays mid-download.
        phone.server.setChunkDelayMillis(60000);
        phone.tap("Hickory Dickory Dock");
        phone.tap("Download");
        until(() -> row(0).findViewById(R.id.ex_progress).isShown());
        RecyclerView list = phone.home.findViewById(R.id.ex_list);
        RecyclerView.ViewHolder reused = list.getChildViewHolder(row(1));
        // Rebinding row 1's holder, which showed the downloaded Ding Dong Bell with Play, to
        // position 0 gives it the song still downloading.
        list.getAdapter().bindViewHolder(reused, 0); // as the list does when it recycles the row
        // The Play control carried over from the earlier song must be hidden.
        assertFalse(reused.itemView.findViewById(R.id.ex_play).isShown());
    }

    @Test
    public void videosAreListedWhenOneHasNoThumbnail() {
        // Home item 3 holds the videos; its first video gets an empty thumbnail URL.
        BaseAct.homeItems.get(3).getAlVideo().get(0).setThumbnailUrl(new String()); // empty, as read from a feed
        phone.open("Videos");
        // The list still shows its videos.
        assertTrue(phone.shows("Twinkle Twinkle"));
    }

    @Test
    public void videoBeingDownloadedOffersNoSecondDownload() throws Exception {
        phone.server.setChunkDelayMillis(60000);
        phone.open("Videos");
        phone.tap("Download");
        // While the video downloads, its row shows progress and hides Download.
        until(() -> row(0).findViewById(R.id.ex_progress).isShown());
        assertFalse(row(0).findViewById(R.id.ex_download).isShown());
    }

    @Test
    public void wallpaperBeingDownloadedOffersNoSecondDownload() throws Exception {
        File www = Files.createTempDirectory("www").toFile();
        File sea = new File(www, "example/wallpapers/sea.png");
        sea.getParentFile().mkdirs();
        Files.copy(new File("stubs/www/videos/baa_baa.mp4").toPath(), sea.toPath()); // a wallpaper of more than one chunk
        phone.stop();
        phone = new V2Home(www);
        phone.server.setChunkDelayMillis(60000);
        phone.open("Wallpapers");
        phone.tap("Download");
        // ex_ring is the wallpaper row's indicator while it downloads; Download stays hidden
        // meanwhile.
        until(() -> row(0).findViewById(R.id.ex_ring).isShown());
        assertFalse(row(0).findViewById(R.id.ex_download).isShown());
    }
}
