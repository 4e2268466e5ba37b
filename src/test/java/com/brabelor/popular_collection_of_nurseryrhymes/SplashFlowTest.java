/*
 * Robolectric tests of the launch sequence through SplashAct. They cover the storage permission
 * request, fetching version.json and the rhymes content, ad settings, the forced-update check, the
 * new-songs and old-rhymes dialogs, the privacy dialog, push registration and notifications, and
 * the interstitial timer. Each test uses a fresh Handset, stopped afterwards, and most of them
 * drive the dialogs by waiting with until for a button text and then tapping it. requested() and
 * the server's recorded requests show which files the app fetched.
 */
package com.brabelor.popular_collection_of_nurseryrhymes;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.brabelor.dm.DownloadManager;
import com.brabelor.musiclib.template.HomeItemCls;
import com.brabelor.musiclib.v2.BaseAct;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import start.Device;
import unnamed.AppConstants;
import unnamed.ArticleLoader;
import unnamed.PrivacyPolicyDialog;
import unnamed.TokenServerClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that start at the launcher: SplashAct to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {

    Handset handset;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        handset = new Handset();
        prefs = PreferenceManager.getDefaultSharedPreferences(handset.app);
    }

    @After
    public void tearDown() {
        handset.stop();
    }

    /**
     * Matches the start of each recorded request line, so a path followed by a query string still
     * counts.
     */
    boolean requested(String path) {
        return handset.server.getRequests().stream().anyMatch(line -> line.startsWith("GET " + path));
    }

    // J01/J02
    @Test
    public void startUpFetchesTheVersionDownloadsTheContentAndAppliesTheAdSettings() throws Exception {
        SplashAct splash = handset.launch();
        // SplashAct asks for storage permission with request code 101 on launch, and Handset.allow
        // answers with that same code.
        assertEquals(101, shadowOf(splash).getLastRequestedPermission().requestCode);
        handset.allow(splash);
        handset.until(() -> handset.shows("New Song List"));

        assertTrue(requested("/version.json") && requested("/rhymes.json"));
        // The version from version.json is stored as a float preference, 3.0 for the served file;
        // the default of 0 would fail the check if nothing had been stored.
        assertEquals(3.0f, prefs.getFloat("VERSION", 0), 0);
        // the downloaded content is read by the same loader as the bundled copy
        assertEquals(7, new ArticleLoader(splash, "").loadArticlesOffline("", "").getVideos().size());
        // The ad unit ids from the served settings reach a preference and a static field, and
        // PrivacyPolicyDialog records the privacy page url it was given.
        assertEquals("standin-admob-banner", prefs.getString("ADMOB_BANNER_ID", ""));
        assertEquals("standin-admob-interstitial", AppConstants.admobInterstitialUnitId);
        assertEquals("http://127.0.0.1:18080/privacy.html", PrivacyPolicyDialog.lastUrl);
    }

    // J03
    @Test
    public void aThresholdAboveTheVersionCodeAsksForTheUpdate() throws Exception {
        // The default handset is stopped first. A second one then serves a folder holding only
        // version.json with iThreshold raised from 24 to 25, which is enough to put the threshold
        // above the app's version code.
        handset.stop();
        handset = new Handset(Handset.serving(Handset.servedVersion().replace("\"iThreshold\":24", "\"iThreshold\":25")));
        SplashAct splash = handset.launch();
        handset.allow(splash);
        handset.until(() -> handset.shows("Update now"));
        handset.tap("Update now");

        // Update now opens the store page for this package and finishes the splash screen.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + handset.app.getPackageName()), shadowOf(handset.app).getNextStartedActivity().getData());
        assertTrue(splash.isFinishing());
    }

    // J04
    @Test
    public void newSongsAreLoadedIntoTheHomeItems() throws Exception {
        handset.home();

        // The home items are a static list on BaseAct filled during startup: the video item with
        // all seven rhymes, then the share item, then About Us.
        List<HomeItemCls> items = BaseAct.homeItems;
        assertEquals("Video", items.get(0).getStrTitleText());
        assertEquals(7, items.get(0).getAlVideo().size());
        assertTrue(items.get(1).isShareAppRequired());
        assertEquals("About Us", items.get(2).getStrTitleText());
    }

    // J05
    @Test
    public void oldRhymesAreCopiedAndCountAsDownloaded() throws Exception {
        // A 2048-byte file in the old hidden folder on external storage brings up the Old Rhymes
        // dialog after the new-songs one.
        File old = new File(Environment.getExternalStorageDirectory(), ".Popular Collection of Nursery Rhymes");
        old.mkdirs();
        Files.write(new File(old, "baa_baa.mp4").toPath(), new byte[2048]);
        SplashAct splash = handset.launch();
        handset.allow(splash);
        handset.until(() -> handset.shows("Yes. View"));
        handset.tap("Yes. View");
        handset.until(() -> handset.shows("Old Rhymes"));
        handset.tap("Yes. Copy");
        handset.until(() -> handset.shows("Accept"));
        // The progress dialog keeps its last message, one file of one, and is already closed once
        // the privacy dialog is up.
        assertEquals("Copying 1 of 1", shadowOf(splash.progressDialog).getMessage());
        assertFalse(splash.progressDialog.isShowing());

        File copy = new File(Environment.getExternalStorageDirectory(), "Android/data/" + handset.app.getPackageName() + "/files/baa_baa.mp4");
        assertTrue(copy.exists());
        assertFalse(old.exists());
        // After copying, the old folder is gone and COPY_DIALOG is stored as false. The manager
        // reports the copied file's url as COMPLETE, with the new path.
        assertFalse(prefs.getBoolean("COPY_DIALOG", true));
        String url = "http://127.0.0.1:18080/videos/baa_baa.mp4";
        assertEquals(DownloadManager.Status.COMPLETE, DownloadManager.getInstance(handset.app).getStatus(url));
        assertEquals(copy.getPath(), new File(DownloadManager.getInstance(handset.app).getFilePath(url)).getPath());
    }

    @Test
    public void anOldRhymeWhoseCopyFailsIsKept() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), ".Popular Collection of Nursery Rhymes");
        old.mkdirs();
        Files.write(new File(old, "baa_baa.mp4").toPath(), new byte[2048]);
        Files.write(new File(old, "jacknjill.mp4").toPath(), new byte[2048]);
        // a folder where the copy of jacknjill.mp4 would go makes that copy fail
        new File(Environment.getExternalStorageDirectory(), "Android/data/" + handset.app.getPackageName() + "/files/jacknjill.mp4").mkdirs();
        handset.allow(handset.launch());
        handset.until(() -> handset.shows("Yes. View"));
        handset.tap("Yes. View");
        handset.until(() -> handset.shows("Old Rhymes"));
        handset.tap("Yes. Copy");
        handset.until(() -> handset.shows("Accept"));

        // The file that copied is removed from the old folder, while the one whose copy failed
        // stays in it.
        assertFalse(new File(old, "baa_baa.mp4").exists());
        assertTrue(new File(old, "jacknjill.mp4").exists());
    }

    // J06
    @Test
    public void thePrivacyPageIsShownAndAcceptingIsStored() throws Exception {
        handset.allow(handset.launch());
        // Tapping No. Continue skips the new-songs view and leads to the privacy dialog, whose
        // WebView loads the privacy page from the test server.
        handset.until(() -> handset.shows("No. Continue"));
        handset.tap("No. Continue");
        handset.until(() -> handset.shows("Accept"));
        WebView page = (WebView) Device.dialog().findViewById(R.id.dialog_wv_privacy);
        assertEquals("http://127.0.0.1:18080/privacy.html", shadowOf(page).getLastLoadedUrl());
        handset.tap("Accept");

        assertTrue(prefs.getBoolean("PRIVACY_POLICY", false));
        // Accepting stores PRIVACY_POLICY as true and moves on to the home screen, which follow
        // waits for.
        handset.follow(BaseAct.class);
    }

    // J07
    @Test
    public void theRegistrationReachesTheServerAndAPushOpensTheSplash() throws Exception {
        // Registration runs without the storage permission being granted. The test waits for the
        // UserRegistration flag, then reads the first registration the server received for its
        // token and product code.
        handset.launch();
        List<Map<String, String>> registrations = handset.server.getRegistrations();
        handset.until(() -> prefs.getBoolean("UserRegistration", false));
        assertEquals(GCMRegistrar.getRegistrationId(handset.app), registrations.get(0).get("tokenCode"));
        assertEquals("NURSERYRHYMES", registrations.get(0).get("ProductCode"));

        String pkg = handset.app.getPackageName();
        // A push broadcast with a message extra, sent to this package and category, must raise
        // exactly one notification with that text, and tapping it opens SplashAct.
        handset.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
                .putExtra("message", "Three new rhymes"));
        NotificationManager notifications = (NotificationManager) handset.app.getSystemService(Context.NOTIFICATION_SERVICE);
        handset.until(() -> shadowOf(notifications).size() == 1);
        Notification push = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Three new rhymes", push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashAct.class.getName(), shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aRegistrationTheServerFaultsIsNotReportedAsDone() {
        // the server answers a registration without a token with a SOAP fault
        assertFalse(new TokenServerClient(handset.app).sendTokenToServer(""));
    }

    // J08
    @Test
    public void theInterstitialTimerTriesAgainWhenNoAdComes() throws Exception {
        handset.allow(handset.launch());
        handset.until(() -> handset.shows("New Song List"));
        for (int minute = 1; minute <= 2; minute++) {
            // Each pass moves the main looper's clock on by 60 seconds, so after n minutes the
            // timer must have logged n interstitial requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // each run asked for an interstitial and, with none loaded, armed the next one
            assertEquals(minute, ShadowLog.getLogsForTag("Ad Timer Running").stream().filter(log -> log.msg.equals("Ad AdMob Interstitials")).count());
        }
    }
}
