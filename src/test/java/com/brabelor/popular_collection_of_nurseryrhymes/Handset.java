package com.brabelor.popular_collection_of_nurseryrhymes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.brabelor.musiclib.v2.BaseAct;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import start.Device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device for the app-flow tests, as the start host plays it, with the activities and services
 * the app starts and its dialogs.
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
        server = Device.start(www);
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
        Device.stop(server);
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

    /** Runs the app until the condition holds, with the services it starts. */
    void until(BooleanSupplier done) throws Exception {
        Device.until(() -> {
            started.addAll(Device.startServices());
            return done.getAsBoolean();
        });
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

    /** Whether the open dialog shows the text. */
    boolean shows(String text) {
        return Device.dialog() != null && Device.find(Device.dialog().getWindow().getDecorView(), text) != null;
    }

    void tap(String text) {
        tap(Device.dialog().getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        assertTrue(text, Device.tap(root, text));
        Device.idle(0);
    }
}
