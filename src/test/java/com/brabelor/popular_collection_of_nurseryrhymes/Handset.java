package com.brabelor.popular_collection_of_nurseryrhymes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabelor.dm.DownloadManager;
import com.brabelor.musiclib.helper.NotificationService;
import com.brabelor.musiclib.v2.BaseAct;
import com.brabelor.pushnotification.android.GCMIntentService;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import unnamed.PrivacyPolicyDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device for the app-flow tests: the stand-in server, the signatures, a storage card, the bound
 * notification service, media, the main looper, and the activities and push services the app starts.
 */
class Handset {

    final Application app = RuntimeEnvironment.getApplication();
    final StandInServer server;
    /** Services the app started that are not push intents. */
    final List<Intent> started = new ArrayList<>();

    Handset() throws Exception {
        this(new File("stubs/www"));
    }

    Handset(File www) throws Exception {
        server = StandInServer.start(18080, www);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 500));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ReflectionHelpers.setField(shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0)));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("device".getBytes())};
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificationService.class),
                Robolectric.buildService(NotificationService.class).create().get().onBind(null));
        // what earlier tests left in this process
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        BaseAct.mediaPlayer = null;
        BaseAct.downloadProgress.clear();
        PrivacyPolicyDialog.lastUrl = "";
    }

    /** A server folder holding only this version JSON. */
    static File serving(String versionJson) throws Exception {
        File www = Files.createTempDirectory("www").toFile();
        Files.write(new File(www, "version.json").toPath(), versionJson.getBytes("UTF-8"));
        return www;
    }

    static String servedVersion() throws Exception {
        return new String(Files.readAllBytes(new File("stubs/www/version.json").toPath()), "UTF-8");
    }

    void stop() {
        server.stop();
        // what a test leaves in this process for the next
        BaseAct.mediaPlayer = null;
        BaseAct.songPlaying = false;
        BaseAct.songPaused = true;
        ReflectionHelpers.setStaticField(BaseAct.class, "callInterrupted", false);
    }

    SplashAct launch() {
        return Robolectric.buildActivity(SplashAct.class).setup().get();
    }

    void allow(SplashAct splash) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** From the launcher through the new-songs and privacy dialogs to the home screen. */
    BaseAct home() throws Exception {
        allow(launch());
        until(() -> shows("Yes. View"));
        tap("Yes. View");
        until(() -> shows("Accept"));
        tap("Accept");
        return follow(BaseAct.class);
    }

    /** Runs the app until the condition holds: the main looper 50 ms a step, its threads in real time, the push services it starts. */
    void until(BooleanSupplier done) throws Exception {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 600) fail("the app did not get there");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
                    Robolectric.buildIntentService(GCMIntentService.class, next).create().handleIntent();
                } else {
                    started.add(next);
                }
            }
        }
    }

    /** The next screen of that type the app started, created and shown. */
    <T extends Activity> T follow(Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        until(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) next[0] = intent;
            return next[0] != null;
        });
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    boolean shows(String text) {
        return dialog() != null && find(dialog().getWindow().getDecorView(), text) != null;
    }

    void tap(String text) {
        tap(dialog().getWindow().getDecorView(), text);
    }

    /** Taps the view showing the text, or the row or parent that takes the tap. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View root, String text) {
        CharSequence shown = root instanceof TextView ? ((TextView) root).getText() : root.getContentDescription();
        if (root.isShown() && shown != null && text.equalsIgnoreCase(shown.toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Picks the options-menu item with that title. */
    static void select(Activity activity, String title) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem option = menu.getItem(0);
        for (int i = 0; i < option.getSubMenu().size(); i++) {
            if (title.contentEquals(option.getSubMenu().getItem(i).getTitle())) {
                activity.onOptionsItemSelected(option.getSubMenu().getItem(i));
                return;
            }
        }
        fail("no menu item " + title);
    }
}
