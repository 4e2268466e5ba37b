package example;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.brabelor.dm.DownloadActivity;
import com.brabelor.dm.DownloadManager;
import com.brabelor.musiclib.BaseActivity;
import com.brabelor.musiclib.CallerTuneAct;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.MusicPlayerAct;
import com.brabelor.musiclib.PhotoViewerAct;
import com.brabelor.musiclib.PlaylistPlayerAct;
import com.brabelor.musiclib.SearchAct;
import com.brabelor.musiclib.SongExpListAct;
import com.brabelor.musiclib.SongListAct;
import com.brabelor.musiclib.TriviaAct;
import com.brabelor.musiclib.VideoViewAct;
import com.brabelor.musiclib.template.AudioCls;
import com.brabelor.musiclib.visualizer.VisualizerView;
import com.brabelor.popular_collection_of_nurseryrhymes.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import standin.StandInServer;
import start.Device;
import unnamed.AppConstants;
import unnamed.FavouritesDbHelper;
import unnamed.PlaylistDatabaseHelper;
import unnamed.RotatingFftRenderer;
import unnamed.SpectrumData;
import unnamed.TrackingMediaPlayer;
import unnamed.WaveBarRenderer;
import unnamed.WaveformData;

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
 * The library's v1 screens doing their jobs as the example host's v1 part configures them: opened
 * from the example's "v1 screens" button and the header dropdown, driven through the rows, their
 * dialogs and BaseActivity's player bar, on the device the start host plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = Device.CapturingVisualizer.class)
public class V1ScreensTest {

    /**
     * The Robolectric application; started intents, notifications and system services are read
     * through its shadow.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by one test that restarts the server on another folder, so tearDown stops whichever
     * server is current.
     */
    StandInServer server;
    /**
     * The activity that root, view and shows search; tap replaces it when a tap starts an
     * activity, and some tests assign it after building a screen themselves.
     */
    Activity screen;

    @Before
    public void setUp() throws Exception {
        // The server must be up before ExampleHost is set up; tapping v1 screens then makes the
        // first v1 screen current.
        server = Device.start(new File("stubs/www"));
        screen = Robolectric.buildActivity(ExampleHost.class).setup().get();
        tap("v1 screens");
    }

    @After
    public void tearDown() {
        Device.stop(server);
    }

    /** Taps the view showing the text ("LABEL @ ROW TEXT" for a row's button), or the list row that takes the tap; a started screen opens. */
    void tap(String text) {
        Device.click(view(text));
        idle(0);
        // Peeks first and consumes only intents aimed at this package, so a chooser or SMS intent
        // with no component stays queued for the test to read with getNextStartedActivity.
        Intent started = shadowOf(app).peekNextStartedActivity();
        if (started != null && started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
            shadowOf(app).getNextStartedActivity();
            // The class is loaded by name and built with the started intent so its extras reach
            // onCreate; setup takes it through to resumed and visible before the looper drains.
            screen = Robolectric.buildActivity(ReflectionHelpers.loadClass(getClass().getClassLoader(), started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            idle(0);
        }
    }

    void gesture(String verb, String text) {
        // Device.command must report that it handled the verb ("hold", "drag", "swipe",
        // "doubletap") on the current root, or the test fails.
        assertTrue(Device.command(verb, text, root()));
        idle(0);
    }

    View root() {
        return Device.root(screen);
    }

    View view(String text) {
        // Unlike shows, a miss fails at once with the searched text as the message.
        View found = Device.find(root(), text);
        assertNotNull(text, found);
        return found;
    }

    boolean shows(String text) {
        return Device.find(root(), text) != null;
    }

    /** Opens a v1 screen from the header dropdown. */
    void open(String title) {
        // The header's current text is the dropdown's own label, so tapping it opens the list
        // whose entry is then tapped by title.
        tap(((TextView) screen.findViewById(R.id.ex1_header)).getText().toString());
        tap(title);
    }

    void download(String title, String file) throws Exception {
        tap("Download @ " + title);
        // Blocks until the download manager reports COMPLETE for the song's server URL.
        until(() -> DownloadManager.getInstance(app).getStatus(SONGS + file) == DownloadManager.Status.COMPLETE);
    }

    /** A finger held on the view showing the text past the long-press time, then lifted, as a user long-presses a row. */
    void press(String text) {
        View label = view(text);
        // The row is looked up by the text after "@ ": "Bedtime @ Bedtime" gives "Bedtime". Events
        // go to the row's ListView so the list's own long-press handling runs.
        ListView list = (ListView) Device.row(root(), text.substring(text.indexOf("@ ") + 2)).getParent();
        Rect at = new Rect(0, 0, label.getWidth(), label.getHeight());
        // Converts the label's bounds into the list's coordinates so both events land on the
        // label's centre.
        list.offsetDescendantRectToMyCoords(label, at);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        // Waits past the tap timeout plus the long-press timeout plus 100 ms, so the long press
        // fires before the finger lifts.
        idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        // The up event keeps the down time, tying both events to one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        idle(0);
    }

    static boolean spinnerShows() {
        // Shown dialogs stay in this list after dismissal, so isShowing decides; only a
        // ProgressDialog counts.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    Notification nowPlaying() {
        // The notification posted under BaseActivity.notificationId, or null once it is cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(BaseActivity.notificationId);
    }

    void quality(String label) {
        // Written with commit so the quality is stored before the next play.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(BaseActivity.STREAMING_QUALITY_PREF, label).commit();
    }

    /** Types into the text field of the dialog or screen. */
    void type(String text) {
        assertTrue(text, Device.type(root(), text));
    }

    /** An mp3 on the device's storage, which the media store lists. */
    AudioCls deviceSong(String name) throws Exception {
        // Copies the served mp3 into external Music so a real file exists. The returned song links
        // to that path and has an empty second link.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File file = new File(music, name + ".mp3");
        Files.copy(Paths.get("stubs/www/example/songs/" + name + ".mp3"), file.toPath());
        AudioCls song = new AudioCls();
        song.setStrTitle(name);
        song.setStrSLink(file.getPath());
        song.setStrTlink("");
        return song;
    }

    PlaylistDatabaseHelper playlist(String name, String... songs) throws Exception {
        // Creates the playlist, then adds each named song as a device file in the order given.
        PlaylistDatabaseHelper store = new PlaylistDatabaseHelper(app);
        store.createPlaylist(name);
        for (String song : songs) store.addTrack(deviceSong(song), name);
        return store;
    }

    static String titles(List<AudioCls> songs) {
        StringBuilder titles = new StringBuilder();
        // Joins titles with ", " inside brackets: two songs give "[a, b]" and none give "[]".
        for (AudioCls song : songs) titles.append(titles.length() == 0 ? "" : ", ").append(song.getStrTitle());
        return "[" + titles + "]";
    }

    /** The seek bar updates the screens make while the device runs that long. */
    static long seekBarUpdates(long millis) {
        // Clears the log, runs the looper for the given time and counts BaseActivity lines
        // starting with seekbarPlayingTimeUpdater; each line is one update.
        ShadowLog.clear();
        idle(millis);
        return ShadowLog.getLogsForTag("BaseActivity").stream().filter(log -> log.msg.startsWith("seekbarPlayingTimeUpdater")).count();
    }

    /** The media store, keeping for each delete the files of the rows it reaches. */
    public static class MediaRows extends Device.MediaFiles {
        /**
         * Static so a test can read it after the provider instance handles a delete; the ringtone
         * test clears it before use.
         */
        static final List<Set<String>> deleted = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Sorted paths of the files whose rows the delete would reach.
            Set<String> files = new TreeSet<>();
            // Matches rows by hand. The column is the selection with "=?" stripped and trimmed,
            // compared with the first argument. Each match adds that row's DATA path.
            Cursor rows = query(uri, null, null, null, null);
            while (rows.moveToNext()) {
                if (rows.getString(rows.getColumnIndex(selection.replace("=?", "").trim())).equals(args[0])) files.add(rows.getString(rows.getColumnIndex(MediaStore.MediaColumns.DATA)));
            }
            rows.close();
            deleted.add(files);
            // Reports zero rows and removes none, so later queries still see every file.
            return 0;
        }
    }

    static float scale(View image) {
        // Reads the X scale from the image matrix, which the zoom test compares before and after a
        // double tap.
        float[] values = new float[9];
        ((ImageView) image).getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void headerDropdownMovesBetweenScreens() {
        tap("Songs");
        assertTrue(shows("Song chart"));
        assertTrue(shows("Drag demo"));
        tap("Videos");
        assertEquals("com.brabelor.musiclib.VideoListAct", screen.getClass().getName());
        assertTrue(shows("Jack and Jill"));
        // Moving to Videos must leave no popup open.
        assertNull(Device.popup());
    }

    @Test
    public void aFullCardTakesNoVideoDownload() {
        // The storage is registered with 1<<20 blocks but none free or available, so the video
        // download cannot start and its status stays INCOMPLETE.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 0, 0);
        open("Videos");
        tap("Download @ Jack and Jill");
        assertEquals(DownloadManager.Status.INCOMPLETE, DownloadManager.getInstance(app).getStatus(ExampleHost.SERVER + "videos/jacknjill.mp4"));
    }

    @Test
    public void songListPlaysTheRowAfterTheCountdownAndHighlightsIt() {
        tap("Play @ Ding Dong Bell");
        // After 600 ms the countdown shows 14 seconds left and nothing plays. A further 15 s
        // passes its end, and then the row's link plays and the now-playing notification names the
        // song.
        idle(600);
        assertTrue(shows("Almost there...\n14 seconds"));
        assertFalse(BaseActivity.mediaPlayer.isPlaying());
        idle(15000);
        assertTrue(BaseActivity.mediaPlayer.isPlaying());
        assertEquals(SONGS + "ding_dong.mp3", BaseActivity.mediaPlayer.getCurrentLink());
        assertEquals("Now Playing - Ding Dong Bell", nowPlaying().extras.getString(Notification.EXTRA_TEXT));
        // The playing row's title turns blue.
        assertEquals(Color.BLUE, ((TextView) view("Ding Dong Bell @ Ding Dong Bell")).getCurrentTextColor());
    }

    @Test
    public void barPausesSkipsAndSeeks() {
        tap("Play @ Hickory Dickory Dock");
        idle(16000);
        tap("Play/Pause");
        assertFalse(BaseActivity.mediaPlayer.isPlaying());
        // Pausing from the bar also cancels the now-playing notification.
        assertNull(nowPlaying());
        tap("Play/Pause");
        assertTrue(BaseActivity.mediaPlayer.isPlaying());

        // Previous from Hickory Dickory Dock reaches Yankee Doodle, and Next returns to it; each
        // change waits 16 s for the countdown.
        tap("Previous");
        idle(16000);
        assertEquals("Yankee Doodle", BaseActivity.currentSongTitle);
        tap("Next");
        idle(16000);
        assertEquals(SONGS + "hickory_dickory.mp3", BaseActivity.mediaPlayer.getCurrentLink());
        SeekBar bar = (SeekBar) screen.findViewById(R.id.ex1_seek);
        // Calls the bar's listener as a user drag to 3000 would; the player's position must then
        // be at least 3000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
        idle(100);
        assertTrue(BaseActivity.mediaPlayer.getCurrentPosition() >= 3000);
    }

    @Test
    public void downloadedSongPlaysFromItsFileAtOnce() throws Exception {
        download("Three Blind Mice", "three_blind_mice.mp3");
        tap("Play @ Three Blind Mice");
        // Only 600 ms pass, so a downloaded song starts without waiting out the countdown, and it
        // plays the local file path the manager reports.
        idle(600);
        assertTrue(BaseActivity.mediaPlayer.isPlaying());
        assertEquals(DownloadManager.getInstance(app).getFilePath(SONGS + "three_blind_mice.mp3"), BaseActivity.mediaPlayer.getCurrentLink());
    }

    @Test
    public void offlineTheNextSongIsTheNextDownloadedOne() throws Exception {
        download("Three Blind Mice", "three_blind_mice.mp3");
        tap("Play @ Ding Dong Bell");
        idle(16000);
        // Going offline during Ding Dong Bell. After 5 s the current song is the downloaded Three
        // Blind Mice, played from its file rather than an http link.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        idle(5000);
        assertEquals("Three Blind Mice", BaseActivity.currentSongTitle);
        assertTrue(BaseActivity.mediaPlayer.isPlaying());
        assertTrue(BaseActivity.mediaPlayer.getCurrentLink().endsWith("three_blind_mice.mp3"));
        assertFalse(BaseActivity.mediaPlayer.getCurrentLink().startsWith("http"));
    }

    @Test
    public void repeatOneReplaysRepeatAllWrapsAndOffStopsAtTheEnd() {
        quality("HIGH");
        tap("Play @ Yankee Doodle");
        idle(600);
        // Each Repeat tap moves the mode on, as the toasts show: ONE, then ALL, then OFF. Each
        // 5600 ms wait lets the mode pick what plays next.
        tap("Repeat");
        assertEquals("Repeat ONE", toast());
        idle(5600);
        assertEquals("Yankee Doodle", BaseActivity.currentSongTitle);
        assertTrue(BaseActivity.mediaPlayer.isPlaying());

        tap("Repeat");
        assertEquals("Repeat ALL", toast());
        idle(5600);
        assertEquals("Hickory Dickory Dock", BaseActivity.currentSongTitle);
        assertTrue(BaseActivity.mediaPlayer.isPlaying());

        tap("Repeat");
        assertEquals("Repeat OFF", toast());
        // With repeat off, the song reached by Previous must leave the player stopped and
        // currentSongUrl null after the wait.
        tap("Previous");
        idle(5600);
        assertFalse(BaseActivity.mediaPlayer.isPlaying());
        assertNull(BaseActivity.currentSongUrl);
    }

    @Test
    public void seekBarUpdatesOnceASecondAndRestsWhileTheScreenIsAway() {
        quality("HIGH");
        tap("Play @ Ding Dong Bell");
        idle(600);
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming restarts the updater. Two seconds then give 2 updates, once a
        // second. After a pause, two seconds give none.
        device.callActivityOnPause(screen);
        device.callActivityOnResume(screen);
        assertEquals(2, seekBarUpdates(2000));
        device.callActivityOnPause(screen);
        assertEquals(0, seekBarUpdates(2000));
    }

    @Test
    public void tunnelDecodingKeepsTheSharedPlayerAndItsControls() {
        // With tunnel.decode on, opening Trivia must keep the same player object, and Trivia's bar
        // must still pause it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tunnel.decode", true).commit();
        quality("HIGH");
        tap("Play @ Ding Dong Bell");
        idle(600);
        TrackingMediaPlayer playing = BaseActivity.mediaPlayer;
        open("Trivia");
        assertSame(playing, BaseActivity.mediaPlayer);
        tap("Play/Pause");
        assertFalse(playing.isPlaying());
    }

    @Test
    public void offlineAlertShowsAgainAfterTheScreenThatFirstShowedOneIsGone() {
        // Clearing the static alert lets the first offline Previous show a fresh one, which OK
        // dismisses.
        ReflectionHelpers.setStaticField(BaseActivity.class, "alertDialog", null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("Previous");
        tap("OK");
        Activity songs = screen;
        open("Trivia");
        // The songs screen that showed the first alert is finished and destroyed, and then the
        // next offline Previous on Trivia must show the message again.
        songs.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(songs);
        tap("Previous");
        assertTrue(shows(AppConstants.noInternetMessage));
    }

    @Test
    public void phoneCallPausesTheSong() {
        tap("Play @ Hickory Dickory Dock");
        idle(16000);
        TelephonyManager telephony = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        // Off-hook pauses and idle resumes. A ring followed by idle must leave the player paused.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        assertFalse(BaseActivity.mediaPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(BaseActivity.mediaPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(BaseActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void rowDownloadShowsProgressThenOffersTheRingtone() throws Exception {
        server.setChunkDelayMillis(60000); // holds the transfer after its first chunk
        tap("Download @ Pop Goes the Weasel");
        // Waits until DownloadActivity holds a progress entry for the song's URL before checking
        // the row's bar.
        until(() -> DownloadActivity.downloadProgress.containsKey(SONGS + "pop_goes_the_weasel.mp3"));
        idle(0);
        ProgressBar bar = (ProgressBar) Device.row(root(), "Pop Goes the Weasel").findViewById(R.id.ex1_progress);
        assertTrue(bar.isShown() && bar.getProgress() > 0);
        assertTrue(shows("Cancel @ Pop Goes the Weasel"));
        // Releasing the delay lets the transfer finish. The row then offers Ringtone in place of
        // Download, and the file exists.
        server.setChunkDelayMillis(0);
        until(() -> shows("Ringtone @ Pop Goes the Weasel"));
        assertFalse(shows("Download @ Pop Goes the Weasel"));
        assertTrue(new File(DownloadManager.getInstance(app).getFilePath(SONGS + "pop_goes_the_weasel.mp3")).exists());
    }

    @Test
    public void cancelStopsTheRowDownload() throws Exception {
        server.setChunkDelayMillis(60000);
        tap("Download @ Yankee Doodle");
        until(() -> shows("Cancel @ Yankee Doodle"));
        // The held transfer is cancelled. Once the server is released, the row offers Download
        // again and the status is not COMPLETE.
        tap("Cancel @ Yankee Doodle");
        assertEquals("Song download cancelled", toast());
        server.setChunkDelayMillis(0);
        until(() -> shows("Download @ Yankee Doodle"));
        assertFalse(DownloadManager.getInstance(app).getStatus(SONGS + "yankee_doodle.mp3") == DownloadManager.Status.COMPLETE);
    }

    @Test
    public void expandableRowCancelRemovesTheDownload() throws Exception {
        server.setChunkDelayMillis(60000);
        open("Song chart");
        tap("@ Yankee Doodle");
        tap("Download");
        until(() -> shows("Cancel"));
        // Read before Cancel so the test can check afterwards that the partial file is gone.
        String path = DownloadManager.getInstance(app).getFilePath(SONGS + "yankee_doodle.mp3");
        tap("Cancel");
        assertEquals(DownloadManager.Status.INCOMPLETE, DownloadManager.getInstance(app).getStatus(SONGS + "yankee_doodle.mp3"));
        assertFalse(new File(path).exists());
        assertTrue(shows("Download"));
    }

    @Test
    public void favouritesAreAddedFromRowsAndListedPlayedAndRemoved() {
        tap("Favourite @ Three Blind Mice");
        assertEquals("Song Added to Favourites", toast());
        tap("Favourite @ Ding Dong Bell");
        // The second tap removes the favourite the first one added, so only Three Blind Mice is
        // listed.
        tap("Favourite @ Ding Dong Bell");
        assertEquals("Song Removed from Favourites", toast());

        open("Favourites");
        assertTrue(shows("Three Blind Mice"));
        assertFalse(shows("Ding Dong Bell"));
        tap("Play @ Three Blind Mice");
        idle(16000);
        // Playing from the favourites screen sets favouritesMode to 1.
        assertEquals(1, FavouriteListActivity.favouritesMode);
        assertEquals(SONGS + "three_blind_mice.mp3", BaseActivity.mediaPlayer.getCurrentLink());
        gesture("hold", "@ Three Blind Mice");
        tap("Remove from Favourites");
        assertFalse(shows("@ Three Blind Mice"));
        assertNull(new FavouritesDbHelper(app).getSongByLink(SONGS + "three_blind_mice.mp3"));
    }

    @Test
    public void aFavouriteWhoseLinkHasNoContentIsRemovedAndNotPlayed() throws Exception {
        tap("Favourite @ Three Blind Mice");
        // The favourite was added against the normal server. The server then restarts on a temp
        // folder whose file for that song is empty. Playing it must remove the favourite with the
        // toast and must not load its link.
        File www = Files.createTempDirectory("www").toFile();
        File empty = new File(www, "example/songs/three_blind_mice.mp3");
        empty.getParentFile().mkdirs();
        empty.createNewFile();
        Device.stop(server);
        server = Device.start(www);
        open("Favourites");
        tap("Play @ Three Blind Mice");
        idle(16000);
        assertTrue(ShadowToast.showedToast("Song is not available. Song Removed to Favourites"));
        assertNull(new FavouritesDbHelper(app).getSongByLink(SONGS + "three_blind_mice.mp3"));
        assertFalse((SONGS + "three_blind_mice.mp3").equals(BaseActivity.mediaPlayer.getCurrentLink()));
    }

    @Test
    public void longPressOnAPlaylistOnlyOpensItsOptions() throws Exception {
        playlist("Bedtime", "ding_dong");
        open("Playlists");
        // The long press must open the playlist's options and start no activity.
        press("Bedtime @ Bedtime");
        assertTrue(shows("Play Songs"));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void downloadedSongBecomesTheRingtone() throws Exception {
        download("Ding Dong Bell", "ding_dong.mp3");
        tap("Ringtone @ Ding Dong Bell");
        assertEquals("'Ding Dong Bell' Ringtone set successfully", toast());
        // A set ringtone leaves a non-null default ringtone URI.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void ringtoneReplacesOnlyTheMediaRowsOfItsOwnFile() throws Exception {
        // Installs MediaRows as the media store so each delete records the files it reaches.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        MediaRows.deleted.clear();
        String own = deviceSong("ding_dong").getStrSLink();
        // Old gets two copies of the same song: one with the same file name and one named after
        // the title. The ringtone's delete must not reach the title-named copy.
        File old = new File(Environment.getExternalStorageDirectory(), "Old");
        old.mkdirs();
        Files.copy(Paths.get(own), new File(old, "ding_dong.mp3").toPath());
        Files.copy(Paths.get(own), new File(old, "Ding Dong Bell.mp3").toPath());
        download("Ding Dong Bell", "ding_dong.mp3");
        tap("Ringtone @ Ding Dong Bell");
        assertFalse(MediaRows.deleted.get(0).contains(new File(old, "Ding Dong Bell.mp3").getPath()));
        open("My music");
        gesture("hold", "@ ding_dong");
        tap("Set as Ringtone");
        // Setting a My music song as ringtone makes a second delete, and it reaches exactly one
        // file.
        assertEquals(1, MediaRows.deleted.get(1).size());
    }

    @Test
    public void callerTuneScreenSendsTheProvidersSms() {
        open("Song chart");
        tap("@ Hickory Dickory Dock");
        tap("Caller tune");
        assertEquals(CallerTuneAct.class, screen.getClass());
        assertTrue(shows("Set Caller Tune - Hickory Dickory Dock"));
        tap("Set");
        // The SMS intent has no component, so tap left it queued; its data and body carry the
        // screen's number and code.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("sms:56789", sms.getDataString());
        assertEquals("CT 1", sms.getStringExtra("sms_body"));
    }

    @Test
    public void shareSendsTheSkinsText() {
        tap("Share");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and its subject and text come
        // from the example's configuration.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Example songs", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Sing along with the example host's songs.", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitDialogStopsThePlayerAndEndsTheProcess() {
        tap("Play @ Ding Dong Bell");
        idle(16000);
        screen.onBackPressed();
        assertTrue(shows("Are you sure you want to exit?"));
        // Yes. Exit nulls the shared player, cancels the notification, finishes the screen and
        // kills the process, as ShadowProcess records.
        tap("Yes. Exit");
        assertNull(BaseActivity.mediaPlayer);
        assertNull(nowPlaying());
        assertTrue(screen.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void expandableListKeepsOneRowOpenAndItsPlayButtonPlays() throws Exception {
        download("Hickory Dickory Dock", "hickory_dickory.mp3");
        open("Song chart");
        // Hickory Dickory Dock was downloaded, so its open row offers Ringtone. Opening Three
        // Blind Mice collapses group 0 and expands group 3, whose row offers Download, and Play
        // there plays that song.
        tap("@ Hickory Dickory Dock");
        assertTrue(shows("Ringtone"));
        assertFalse(shows("Download"));
        tap("@ Three Blind Mice");
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.ex1_exp_list);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(3));
        assertTrue(shows("Download"));
        assertFalse(shows("Ringtone"));
        tap("Play");
        idle(16000);
        assertEquals("Three Blind Mice", BaseActivity.currentSongTitle);
        assertTrue(BaseActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void playingWithNoRowOpenKeepsEachRowsTitle() {
        SongExpListAct.lastExpandPosition = SongExpListAct.lastCollapsePosition = -1; // as in a new process
        open("Song chart");
        // Next is tapped with no row open; each of the first five rows must still show its own
        // song's title.
        tap("Next");
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.ex1_exp_list);
        for (int i = 0; i < 5; i++) {
            assertEquals(SongExpListAct.songList.get(i).getStrTitle(), ((TextView) list.getChildAt(i).findViewById(R.id.ex1_title)).getText().toString());
        }
    }

    @Test
    public void progressReachesTheOpenRowOfAScrolledChart() {
        SongExpListAct.lastExpandPosition = SongExpListAct.lastCollapsePosition = -1; // as in a new process
        // The chart repeats the example songs four times, adding " i" to each title and "?i" to
        // each link so every entry is distinct.
        ArrayList<AudioCls> chart = new ArrayList<AudioCls>();
        for (int i = 0; i < 4; i++) {
            for (AudioCls song : ExampleHost.songs()) {
                song.setStrTitle(song.getStrTitle() + " " + i);
                song.setStrSLink(song.getStrSLink() + "?" + i);
                chart.add(song);
            }
        }
        screen = Robolectric.buildActivity(SongExpListAct.class, new Intent(app, SongExpListAct.class).putParcelableArrayListExtra(SongListAct.songListKey, chart)).setup().get();
        ((ExpandableListView) screen.findViewById(R.id.ex1_exp_list)).setSelection(8);
        idle(0);
        tap("@ " + chart.get(10).getStrTitle());
        ((SongExpListAct) screen).onProgress(chart.get(10).getStrSLink(), 50);
        assertTrue(shows("Cancel"));
        assertFalse(shows("Download"));
        // The progress map is static, so the entry is removed to keep it out of later tests.
        SongExpListAct.downloadProgress.remove(chart.get(10).getStrSLink());
    }

    @Test
    public void aSongListKeepsItsOwnSongsAfterAnotherListWasOpened() {
        Activity first = screen;
        ArrayList<AudioCls> other = ExampleHost.songs();
        Collections.reverse(other);
        // A second SongListAct gets the reversed list and runs through to destroyed. Ding Dong
        // Bell on the first screen must still play ding_dong.mp3.
        Robolectric.buildActivity(SongListAct.class, new Intent(app, SongListAct.class).putParcelableArrayListExtra(SongListAct.songListKey, other))
                .setup().pause().stop().destroy();
        screen = first;
        tap("Play @ Ding Dong Bell");
        idle(16000);
        assertEquals(SONGS + "ding_dong.mp3", BaseActivity.mediaPlayer.getCurrentLink());
    }

    @Test
    public void pagerShowsThreeSongsAPageAndTurnsThem() {
        open("Song pages");
        // Page 1/2 holds Pop Goes the Weasel but not Three Blind Mice. After Next page and a
        // frame, page 2/2 holds Yankee Doodle, has no Next page, and playing from it gives a
        // two-song playlist.
        assertTrue(shows("1/2"));
        assertTrue(shows("@ Pop Goes the Weasel"));
        assertFalse(shows("@ Three Blind Mice"));
        tap("Next page");
        Device.frame(screen.getWindow().getDecorView());
        assertTrue(shows("2/2"));
        assertTrue(shows("@ Yankee Doodle"));
        assertFalse(shows("@ Hickory Dickory Dock"));
        assertFalse(shows("Next page"));
        tap("Play @ Yankee Doodle");
        idle(16000);
        assertEquals(2, BaseActivity.playlist.size());
        assertEquals(SONGS + "yankee_doodle.mp3", BaseActivity.mediaPlayer.getCurrentLink());
    }

    @Test
    public void searchFindsTitlesAndThePagerPlaysTheResultAlone() {
        open("Song pages");
        Activity pager = screen;
        tap("Play @ Pop Goes the Weasel");
        idle(16000);
        tap("Search");
        assertEquals(SearchAct.class, screen.getClass());
        // Searching "bell" finds one title. Tapping it finishes the search screen with a result.
        type("bell");
        tap("Search");
        assertEquals("1 search results", toast());
        tap("Ding Dong Bell");
        assertTrue(screen.isFinishing());
        // The result is delivered to the pager by hand: the pending request intent is paired with
        // the finished search screen's result code and intent.
        shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(16000);
        // The chosen song plays alone, as a one-song playlist.
        assertEquals(1, BaseActivity.playlist.size());
        assertEquals(SONGS + "ding_dong.mp3", BaseActivity.mediaPlayer.getCurrentLink());
        // Previous goes round the one-song list to the same song
        assertTrue(Device.tap(pager.getWindow().getDecorView(), "Previous"));
        idle(16000);
        assertTrue(BaseActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void aSecondSearchShowsTheProgressDialogAgain() {
        open("Song pages");
        tap("Search");
        type("bell");
        tap("Search");
        // Counts the ProgressDialogs shown by the first search; a second Search must add exactly
        // one more.
        long shown = ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ProgressDialog).count();
        tap("Search");
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ProgressDialog).count());
    }

    @Test
    public void musicPlayerListsDeviceSongsAndAddsOneToANewPlaylist() throws Exception {
        deviceSong("ding_dong");
        deviceSong("yankee_doodle");
        open("My music");
        gesture("hold", "@ yankee_doodle");
        // The first hold creates Bedtime through the dialog's text field, and the second adds to
        // the existing playlist, giving 2 tracks.
        tap("Add To Playlist");
        type("Bedtime");
        tap("Create");
        assertEquals("'yankee_doodle' song added to 'Bedtime' playlist successfully", toast());
        gesture("hold", "@ ding_dong");
        tap("Add To Playlist");
        tap("Bedtime");
        assertEquals(2, new PlaylistDatabaseHelper(app).getPlaylistTracks("Bedtime").size());

        // Tapping a device song plays its file from external Music.
        tap("@ ding_dong");
        idle(600);
        assertTrue(BaseActivity.mediaPlayer.isPlaying());
        assertTrue(BaseActivity.mediaPlayer.getCurrentLink().endsWith("Music/ding_dong.mp3"));

        // coming back to the screen leaves the playing list as it was
        open("My music");
        tap("Next");
        idle(600);
        assertTrue(BaseActivity.mediaPlayer.getCurrentLink().endsWith("Music/yankee_doodle.mp3"));
    }

    @Test
    public void playlistsArePlayedClearedAndDeleted() throws Exception {
        PlaylistDatabaseHelper store = playlist("Bedtime", "three_blind_mice", "ding_dong");
        playlist("Morning", "yankee_doodle");
        open("Playlists");
        // The number before "@" is the row's track count. Clear drops it to 0, and Delete removes
        // Morning, leaving one name in the store.
        assertTrue(shows("2 @ Bedtime"));
        gesture("hold", "@ Bedtime");
        tap("Play Songs");
        idle(600);
        assertTrue(BaseActivity.mediaPlayer.getCurrentLink().endsWith("three_blind_mice.mp3"));
        gesture("hold", "@ Bedtime");
        tap("Clear Playlist");
        assertEquals("Playlist Cleared", toast());
        assertTrue(shows("0 @ Bedtime"));
        gesture("hold", "@ Morning");
        tap("Delete Playlist");
        assertEquals("Playlist Deleted", toast());
        assertFalse(shows("Morning"));
        assertEquals(1, store.getPlaylistNames().size());
    }

    @Test
    public void playlistSongDraggedToANewPlacePlaysInTheNewOrder() throws Exception {
        playlist("Bedtime", "ding_dong", "three_blind_mice", "yankee_doodle");
        open("Playlists");
        tap("@ Bedtime");
        assertEquals(PlaylistPlayerAct.class, screen.getClass());
        // Moving ding_dong to the last place gives three_blind_mice, yankee_doodle, ding_dong.
        // Playing yankee_doodle highlights it, and 5 s later ding_dong follows.
        gesture("drag", "Move @ ding_dong to yankee_doodle");
        tap("@ yankee_doodle");
        idle(600);
        assertTrue(BaseActivity.mediaPlayer.getCurrentLink().endsWith("yankee_doodle.mp3"));
        assertEquals(Color.BLUE, ((TextView) view("yankee_doodle @ yankee_doodle")).getCurrentTextColor());
        idle(5000);
        assertEquals("ding_dong", BaseActivity.currentSongTitle);
    }

    @Test
    public void secondDragReordersFromWhatTheListShows() throws Exception {
        playlist("Bedtime", "ding_dong", "three_blind_mice", "yankee_doodle");
        open("Playlists");
        tap("@ Bedtime");
        gesture("drag", "Move @ ding_dong to yankee_doodle");
        // The second drag starts from the shown order [three_blind_mice, yankee_doodle,
        // ding_dong]. Moving yankee_doodle to three_blind_mice's place gives [yankee_doodle,
        // three_blind_mice, ding_dong].
        gesture("drag", "Move @ yankee_doodle to three_blind_mice");
        assertEquals("[yankee_doodle, three_blind_mice, ding_dong]", titles(PlaylistPlayerAct.songs));
        tap("@ yankee_doodle");
        assertEquals("yankee_doodle", BaseActivity.currentSongTitle);
    }

    @Test
    public void videoDownloadsWithItsPercentAndPlaysFromTheFile() throws Exception {
        server.setChunkDelayMillis(60000);
        open("Videos");
        tap("Download @ Baa Baa Black Sheep");
        // While the transfer is held, the percent label must read 1% to 99%: one or two digits
        // with no leading zero.
        until(() -> shows("Cancel @ Baa Baa Black Sheep") && ((TextView) Device.row(root(), "Baa Baa Black Sheep").findViewById(R.id.ex1_percent)).getText().toString().matches("[1-9][0-9]?%"));
        server.setChunkDelayMillis(0);
        until(() -> shows("Downloaded @ Baa Baa Black Sheep"));
        // The downloaded row opens VideoViewAct with isLocal true and a videoUrl naming an
        // existing file.
        tap("@ Baa Baa Black Sheep");
        assertEquals(VideoViewAct.class, screen.getClass());
        assertTrue(screen.getIntent().getBooleanExtra("isLocal", false));
        assertTrue(new File(screen.getIntent().getStringExtra("videoUrl")).exists());
    }

    @Test
    public void aStreamThatFailsOrHasNoNetworkLeavesNoSpinner() {
        open("Videos");
        tap("@ Jack and Jill");
        assertEquals(VideoViewAct.class, screen.getClass());
        // A stream error from the VideoView's listener must show the no-internet message and no
        // spinner.
        shadowOf((VideoView) screen.findViewById(R.id.ex_video)).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(shows(AppConstants.noInternetMessage));
        assertFalse(spinnerShows());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A new VideoViewAct built offline from the same intent must behave the same way.
        screen = Robolectric.buildActivity(VideoViewAct.class, screen.getIntent()).setup().get();
        assertTrue(shows(AppConstants.noInternetMessage));
        assertFalse(spinnerShows());
    }

    @Test
    public void wallpaperDownloadsAndOpensInTheViewerWhichSwipesAndZooms() throws Exception {
        open("Wallpapers");
        // Before any download, Wallpaper only toasts. Two downloads follow, the second waited on
        // by meadow.png's status, and the viewer's pager then holds 2 pages.
        tap("Wallpaper");
        assertEquals("Wallpaper is not downloaded", toast());
        tap("Download");
        until(() -> "Wallpaper Download Completed!".equals(toast()));
        tap("Download");
        until(() -> DownloadManager.getInstance(app).getStatus(ExampleHost.SERVER + "example/wallpapers/meadow.png") == DownloadManager.Status.COMPLETE);
        tap("Wallpaper");
        assertEquals(PhotoViewerAct.class, screen.getClass());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.ex_photo_pager);
        assertEquals(2, pager.getAdapter().getCount());
        gesture("swipe", "left");
        assertEquals(1, pager.getCurrentItem());
        float fitted = scale(view("Photo"));
        gesture("doubletap", "Photo");
        // A left swipe reaches page 1. A double tap scales the photo to 4 times its fitted scale,
        // within 0.01.
        assertEquals(4 * fitted, scale(view("Photo")), 0.01);
    }

    @Test
    public void wallpaperDownloadOfflineSaysSoAndKeepsTheButton() {
        open("Wallpapers");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("Download");
        // Offline, Download only toasts and the button stays.
        assertEquals(AppConstants.noInternetMessage, toast());
        assertTrue(shows("Download"));
    }

    @Test
    public void triviaShowsItsPageUnderItsTitle() {
        open("Trivia");
        assertEquals("Trivia", ((TextView) screen.findViewById(R.id.ex1_header)).getText().toString());
        assertTrue(shows("Did you know? Twinkle Twinkle Little Star shares its tune with the alphabet song."));
    }

    @Test
    public void triviaRecreatedWithoutItsConfigAsksForARestart() {
        TriviaAct.setConfig(null); // a new process, which the host has not configured yet
        Activity trivia = Robolectric.buildActivity(TriviaAct.class).setup().get();
        // Without its config, TriviaAct finishes itself on create and toasts the restart message.
        assertTrue(trivia.isFinishing());
        assertEquals(AppConstants.restartAppMessage, toast());
    }

    @Test
    public void dragDemoMovesARowAndTellsTheTappedPosition() {
        open("Drag demo");
        // Row 0 moved to row 2's place ends at position 2, and its map's "artist" value shows the
        // move. Tapping the row toasts that position, "2".
        gesture("drag", "Move @ artist 0 artist 0 artist 0 to artist 2 artist 2 artist 2");
        ListView list = (ListView) screen.findViewById(R.id.ex1_drag_list);
        assertEquals("artist 0 artist 0 artist 0", ((Map<?, ?>) list.getItemAtPosition(2)).get("artist"));
        tap("@ artist 0 artist 0 artist 0");
        assertEquals("2", toast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visualizerDrawsWhatThePlayerPlays() {
        tap("Play @ Ding Dong Bell");
        idle(16000);
        open("Trivia");
        VisualizerView visualizer = (VisualizerView) screen.findViewById(R.id.ex1_visualizer);
        Device.frame(screen.getWindow().getDecorView());
        assertNotNull(ReflectionHelpers.getField(visualizer, "fft"));
        Bitmap bitmap = Bitmap.createBitmap(visualizer.getWidth(), visualizer.getHeight(), Bitmap.Config.ARGB_8888);
        visualizer.draw(new Canvas(bitmap));
        assertEquals(Color.MAGENTA, bitmap.getPixel(16, visualizer.getHeight() - 1));
    }

    @Test
    public void visualizerRenderersKeepTheirColourAndPointsInRange() {
        ArrayList<Float> drawn = new ArrayList<>();
        // Records every point passed to drawLines, so the renderers' output can be checked.
        Canvas canvas = new Canvas() {
            @Override
            public void drawLines(float[] points, Paint paint) {
                for (float point : points) drawn.add(point);
            }
        };
        Rect rect = new Rect(0, 0, 400, 200);
        // My music's wave bars cycle the colour of their quiet paint, which keeps its alpha
        Paint quiet = new Paint();
        new WaveBarRenderer(quiet, new Paint(), true).renderWaveform(canvas, new WaveformData(new byte[64]), rect);
        // The quiet paint keeps an alpha of 128 after rendering 64 zero bytes.
        assertEquals(128, Color.alpha(quiet.getColor()));
        // silence gives spectrum bins of zero
        new RotatingFftRenderer(new Paint(), 32).renderSpectrum(canvas, new SpectrumData(new byte[64]), rect);
        // Every recorded point must be finite, so zero bins give no NaN or infinity.
        assertTrue(drawn.stream().allMatch(Float::isFinite));
    }

    @Test
    public void rowsWithoutDownloadButtonsStillTakeTheirTaps() {
        // Both screens' configs turn their download buttons off before the screens open, and the
        // Favourite taps must still toggle.
        SongListAct.sharedConfig.showDownloadButton = false;
        FavouriteListActivity.pendingConfig.showDownloadButtons = false;
        open("Songs");
        tap("Favourite @ Three Blind Mice");
        assertEquals("Song Added to Favourites", toast());
        open("Favourites");
        tap("Favourite @ Three Blind Mice");
        assertEquals("Song Removed from Favourites", toast());
    }

    @Test
    public void chartOfSongsWithNoAlbumIsShownInUpperCase() {
        SongExpListAct.pendingData.showAlbum = true; // the example songs have no album
        SongExpListAct.pendingData.upperCaseText = true;
        open("Song chart");
        // The row title is shown upper-cased.
        assertEquals("DING DONG BELL", ((TextView) view("Ding Dong Bell")).getText().toString());
    }
}
