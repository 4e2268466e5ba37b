package com.brabelor.pushnotification.android;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import unnamed.AppConstants;
import unnamed.TokenServerClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserRegistrationTest {

    @Test
    public void firstLaunchRegistrationReachesTokenServer() throws Exception {
        StandInServer server = StandInServer.start(18080, new File("stubs/www"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // as SplashAct.setupRegistration does
            new TokenServerClient(app).setDeviceInfo(AppConstants.logoutUrl);
            new UserRegistration().initialize(app);
            assertEquals("", UserRegistration.registrationId);

            // the device: the registration broadcast reaches GCMReceiver, which starts the service
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();

            List<Map<String, String>> registrations = server.getRegistrations();
            for (int i = 0; i < 100 && registrations.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(1, registrations.size());
            assertFalse(UserRegistration.registrationId.isEmpty());
            assertEquals(UserRegistration.registrationId, registrations.get(0).get("tokenCode"));
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("UserRegistration", false));
        } finally {
            server.stop();
        }
    }
}
