/*
 * Robolectric tests that drive the app from launch to its home screen through Handset, then
 * exercise the menu, share, about page, video grid, downloads, playback, banner, back key and
 * notification service. Each test gets a fresh Handset, which starts the test server and is
 * stopped afterwards. Handset.until runs the app and the services it starts until a condition
 * holds, and cell() finds a grid cell by its title text.
 */
package com.brabelor.popular_collection_of_nurseryrhymes;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.brabelor.musiclib.VideoViewAct;
import com.brabelor.musiclib.helper.NotificationService;
import com.brabelor.musiclib.v2.BaseAct;
import com.brabelor.musiclib.v2.fragment.AboutUsFragment;
import com.brabelor.musiclib.v2.fragment.VideoGridFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import start.Device;
import unnamed.DownloadsDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the home screen SplashAct opens, on a phone tall enough to show the whole grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeFlowTest {

    /**
     * The seven rhyme titles the served content lists; the thumbnail test expects one thumbnail
     * request per title.
     */
    static final String[] TITLES = {"Twinkle Twinkle Little Star", "Baa Baa Black Sheep", "Johny Johny Yes Papa", "Jack and Jill",
            "Itsy Bitsy Spider", "The Wheels on the Bus", "Mary Had a Little Lamb"};

    Handset handset;

    @Before
    public void setUp() throws Exception {
        handset = new Handset();
    }

    @After
    public void tearDown() {
        handset.stop();
    }

    /**
     * Finds the title's text view anywhere in the window, then climbs parents to the first view
     * with a click listener, which the tests treat as the grid cell for taps and child-view
     * lookups.
     */
    View cell(BaseAct home, String title) {
        View view = Device.find(home.getWindow().getDecorView(), title);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    // J09/J10
    @Test
    public void homeOpensOnTheVideoGridAndTheMenuSwitchesItems() throws Exception {
        BaseAct home = handset.home();
        // The content container holds the video grid at start. Each menu selection replaces the
        // fragment, and executePendingTransactions applies the replacement at once so
        // findFragmentById sees it.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.xlinlayMain) instanceof VideoGridFragment);
        assertEquals("Video", home.headerView.getText().toString());

        assertTrue(Device.select(home, "About Us"));
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.xlinlayMain) instanceof AboutUsFragment);
        assertTrue(Device.select(home, "Video"));
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.xlinlayMain) instanceof VideoGridFragment);
        assertEquals("Video", home.headerView.getText().toString());
    }

    // J11
    @Test
    public void shareOpensTheChooserWithTheShareText() throws Exception {
        BaseAct home = handset.home();
        assertTrue(Device.select(home, "Share"));
        // Share starts a chooser whose wrapped send intent carries the app name as text and a
        // subject that begins with the invitation line.
        Intent chooser = shadowOf(handset.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Nursery Rhymes", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Check out 'Nursery Rhymes' app"));
    }

    // J12
    @Test
    public void aboutUsOpensTheLogosLinkTheRegistrationFormAndTheStorePage() throws Exception {
        BaseAct home = handset.home();
        assertTrue(Device.select(home, "About Us"));
        home.getSupportFragmentManager().executePendingTransactions();
        View page = home.getWindow().getDecorView();
        assertNotNull(Device.find(page, home.getString(R.string.about_us_content)));

        // Each link on the about page starts an intent that is read back at once. The logo text
        // opens a web page, Rate us opens the store page for this package, and Register opens a
        // dialog with an email field.
        Handset.tap(page, "Wowkids");
        assertEquals(Uri.parse("http://www.appmaker.example"), shadowOf(handset.app).getNextStartedActivity().getData());
        Handset.tap(page, "Rate us");
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), shadowOf(handset.app).getNextStartedActivity().getDataString());
        Handset.tap(page, "Register");
        assertNotNull(Device.dialog().findViewById(R.id.xpushedtEmaiId));
    }

    // J13
    @Test
    public void theGridShowsEachRhymeWithItsThumbnail() throws Exception {
        BaseAct home = handset.home();
        // Waits until at least seven thumbnail requests, one per title, have reached the server
        // before checking the cells.
        handset.until(() -> handset.server.getRequests().stream().filter(line -> line.startsWith("GET /thumbs/")).count() >= 7);
        for (String title : TITLES) {
            ImageView thumb = (ImageView) cell(home, title).findViewById(R.id.ximgvwThumb);
            handset.until(() -> thumb.getDrawable().getIntrinsicWidth() == 100); // the served picture, resized; not the placeholder
        }
    }

    // J14
    @Test
    public void tappingARhymeDownloadsItWithTheRingAndNotifications() throws Exception {
        handset.server.setChunkDelayMillis(60000); // holds the transfer after its first chunk
        BaseAct home = handset.home();
        handset.until(() -> Device.find(home.getWindow().getDecorView(), "Jack and Jill") != null);
        cell(home, "Jack and Jill").performClick();
        // The visible progress ring shows that the download has started; only then is the chunk
        // delay dropped to zero so the rest of the file arrives.
        handset.until(() -> cell(home, "Jack and Jill").findViewById(R.id.xprogBarvideoDownload).getVisibility() == View.VISIBLE);
        handset.server.setChunkDelayMillis(0);
        NotificationManager notifications = (NotificationManager) handset.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The play icon appearing marks the end of the download. By then the ring is INVISIBLE,
        // and the latest notification reads "Download complete".
        handset.until(() -> cell(home, "Jack and Jill").findViewById(R.id.ximgvwListPlay).getVisibility() == View.VISIBLE);

        assertEquals(View.INVISIBLE, cell(home, "Jack and Jill").findViewById(R.id.xprogBarvideoDownload).getVisibility());
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals("Download complete", shown.get(shown.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved file must be exactly as long as the served file.
        File file = new File(home.downloadManager.getFilePath("http://127.0.0.1:18080/videos/jacknjill.mp4"));
        assertEquals(new File("stubs/www/videos/jacknjill.mp4").length(), file.length());
    }

    // J15
    @Test
    public void aDownloadedRhymePlaysAndTheScreenClosesWhenItEnds() throws Exception {
        // A finished download is set up before launch: the served file is copied into the app's
        // external files folder and a database row points at it, so tapping the cell opens the
        // player instead of downloading.
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/" + handset.app.getPackageName() + "/files/baa_baa.mp4");
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/www/videos/baa_baa.mp4").toPath(), file.toPath());
        new DownloadsDb(handset.app).insertDownload("baa_baa.mp4", "http://127.0.0.1:18080/videos/baa_baa.mp4", "43", "43", "1", "1", file.getPath());
        BaseAct home = handset.home();
        cell(home, "Baa Baa Black Sheep").performClick();

        VideoViewAct player = handset.follow(VideoViewAct.class);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.xvideovw));
        assertEquals(file.getPath(), video.getVideoPath());
        // The shadow VideoView plays no media, so the prepared and completion listeners are called
        // by hand. The player starts on prepare and finishes its activity on completion.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(player.isFinishing());
    }

    // J16
    @Test
    public void theBannerIsAskedForAndHiddenWhenNoAdComes() throws Exception {
        BaseAct home = handset.home();
        ViewGroup ads = (ViewGroup) home.findViewById(R.id.ll_ads);
        // The banner container gets one child and is hidden when no ad loads, while the video list
        // must still be shown.
        handset.until(() -> ads.getChildCount() == 1 && ads.getVisibility() == View.GONE);
        assertTrue(home.findViewById(R.id.xrclvwVideos).isShown());
    }

    // J17
    @Test
    public void backOnTheHomeScreenLeavesTheApp() throws Exception {
        BaseAct home = handset.home();
        // Back on the home screen finishes the activity directly and leaves no confirmation dialog
        // open.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(Device.dialog());
    }

    // J20
    @Test
    public void theNotificationServiceIsBoundAndStarted() throws Exception {
        handset.home();
        // At least one service is bound on the way home. Handset.until collects the services the
        // app starts, so the NotificationService start can be found among them.
        assertTrue(shadowOf(handset.app).getBoundServiceConnections().size() > 0);
        handset.until(() -> handset.started.stream().anyMatch(intent -> intent.getComponent().getClassName().equals(NotificationService.class.getName())));
    }
}
