/*
 * Launches the splash screen through a Handset and checks what it requests, shows and stores. With
 * a stored VERSION of 3.0 no request for rhymes.json is made. A current version code of 0 keeps
 * the update prompt away. A config without the banner key still reaches the policy prompt. An
 * accepted policy is never fetched again, and offline the bundled rhymes open with a toast. Each
 * launch test builds its own Handset, seeds default preferences before launching, and waits with
 * until before tapping. The last test calls applyAdStatus directly and reads the preferences it
 * writes.
 */
package com.brabelor.popular_collection_of_nurseryrhymes;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.brabelor.musiclib.v2.BaseAct;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;
import unnamed.ConfigResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the splash jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SplashRulesTest {

    /**
     * The device for the current case; the ad-status test never builds one, so it stays null there
     * and tearDown checks before stopping it.
     */
    Handset handset;

    /**
     * The application's default preferences, the store the splash code reads and writes; seeds use
     * commit so the value is on disk before launch.
     */
    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (handset != null) handset.stop();
    }

    @Test
    public void aRemoteVersionNotAboveTheStoredOneDownloadsNothing() throws Exception {
        handset = new Handset();
        // Seeded before launch so the version check compares the served value against 3.0.
        prefs().edit().putFloat("VERSION", 3.0f).commit();
        handset.allow(handset.launch());
        handset.until(() -> handset.shows("Accept"));

        // Checked before Accept is tapped: by the time the policy prompt shows, the request log
        // must hold no GET for rhymes.json.
        assertTrue(handset.server.getRequests().stream().noneMatch(line -> line.startsWith("GET /rhymes.json")));
        handset.tap("Accept");
        handset.follow(BaseAct.class);
        assertEquals(6, BaseAct.homeItems.get(0).getAlVideo().size()); // the bundled rhymes
    }

    @Test
    public void theThresholdCountsOnlyWithACurrentVersionCode() throws Exception {
        // The served version text is edited so the current code is 0 and the threshold 30; with no
        // current code the threshold must not raise the Update now prompt.
        handset = new Handset(Handset.serving(Handset.servedVersion().replace("\"iCurrent\":24", "\"iCurrent\":0")
                .replace("\"iThreshold\":24", "\"iThreshold\":30")));
        handset.allow(handset.launch());
        handset.until(() -> handset.shows("Accept"));
        assertFalse(handset.shows("Update now"));
    }

    @Test
    public void aVersionWithoutTheAdMobBannerStillGoesOn() throws Exception {
        // Renaming the banner key leaves the config without that entry; the only check is that the
        // Accept prompt still appears.
        handset = new Handset(Handset.serving(Handset.servedVersion().replace("\"AdMobBanner\"", "\"Unused\"")));
        handset.allow(handset.launch());
        handset.until(() -> handset.shows("Accept"));
    }

    @Test
    public void anAcceptedPolicyIsNotAskedAgain() throws Exception {
        handset = new Handset();
        // A true PRIVACY_POLICY flag sends the screen straight to the No. Continue choice, and
        // privacy.html must not be requested afterwards.
        prefs().edit().putBoolean("PRIVACY_POLICY", true).commit();
        handset.allow(handset.launch());
        handset.until(() -> handset.shows("No. Continue"));
        handset.tap("No. Continue");
        handset.follow(BaseAct.class);
        assertTrue(handset.server.getRequests().stream().noneMatch(line -> line.startsWith("GET /privacy.html")));
    }

    @Test
    public void offlineTheBundledRhymesOpenWithoutThePolicy() throws Exception {
        handset = new Handset();
        // A null active network puts the device offline before the launch.
        shadowOf((ConnectivityManager) handset.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashAct splash = handset.launch();
        handset.allow(splash);
        handset.follow(BaseAct.class);
        assertEquals(6, BaseAct.homeItems.get(0).getAlVideo().size());
        // backAllowed and the no-internet toast show the offline path was taken.
        assertTrue(splash.backAllowed);
        assertEquals(AppConstants.noInternetMessage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHeavierAdNetworkIsMarkedForEachKindOfAd() {
        // Built but not created, so applyAdStatus runs without the launch flow.
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).get();
        splash.applyAdStatus(new Gson().fromJson("{"
                + "\"AdMobBanner\":{\"id\":\"b1\",\"isActive\":\"true\",\"weight\":\"5\"},"
                + "\"FaceBookBanner\":{\"id\":\"b2\",\"isActive\":\"true\",\"weight\":\"3\"},"
                + "\"AdMobInterstitials\":{\"id\":\"i1\",\"isActive\":\"true\",\"weight\":\"2\"},"
                + "\"FaceBookInterstitials\":{\"id\":\"i2\",\"isActive\":\"true\",\"weight\":\"7\"}}", ConfigResponse.class));

        // Banner weights 5 against 3 mark the first network heavier and preferred, interstitial
        // weights 2 against 7 do not, yet the interstitial id i1 is still stored. Each default is
        // the opposite of the expected value, so a missing key fails the check.
        assertTrue(prefs().getBoolean("ADMOB_BANNER_WEIGHT_GREATER", false));
        assertFalse(prefs().getBoolean("ADMOB_INTERSTITIALS_WEIGHT_GREATER", true));
        assertTrue(prefs().getBoolean("ADMOB_BANNER_PREFERRED", false));
        assertEquals("i1", prefs().getString("ADMOB_INTERSTITIALS_ID", ""));
    }
}
