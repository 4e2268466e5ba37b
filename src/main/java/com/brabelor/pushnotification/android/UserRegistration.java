/*
 * Keeps push-registration state in static fields shared by the whole process. initialize fills
 * registrationId from the device or starts a new registration. showLoginForm copies name, city and
 * email into the other statics, then sends the token on a background thread. loginFormConfig must
 * be set before showLoginForm runs, because every view lookup reads it.
 */
package com.brabelor.pushnotification.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

import unnamed.LoginFormConfig;
import unnamed.TokenServerClient;

/**
 * Push registration: the GCM registration id, the user's details sent with it, and the
 * registration form that loginFormConfig describes.
 */
public class UserRegistration {

    /**
     * An empty string means no id yet, and initialize tests for exactly that.
     */
    public static String registrationId = "";
    public static String userName = "";
    public static String email = "";
    public static String city = "";
    public static LoginFormConfig loginFormConfig;

    /**
     * Takes the id the device already has; without one, registers, and GCMIntentService receives
     * the new id.
     */
    public void initialize(Context context) {
        registrationId = GCMRegistrar.getRegistrationId(context);
        // With no stored id the device registers, and the id reaches this class later through
        // GCMIntentService.onRegistered.
        if (registrationId.equals("")) {
            GCMRegistrar.register(context);
        }
    }

    public static void showLoginForm(Activity activity) {
        // The client built on click takes the application context, not the activity.
        final Context context = activity.getApplicationContext();
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(loginFormConfig.appName);
        dialog.setContentView(loginFormConfig.layoutResId);
        final EditText nameField = (EditText) dialog.findViewById(loginFormConfig.nameFieldId);
        final EditText locationField = (EditText) dialog.findViewById(loginFormConfig.locationFieldId);
        final EditText emailField = (EditText) dialog.findViewById(loginFormConfig.emailFieldId);

        dialog.findViewById(loginFormConfig.registerBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed values go into the statics before the send starts.
                userName = nameField.getText().toString();
                city = locationField.getText().toString();
                email = emailField.getText().toString();
                final TokenServerClient tokenServerClient = new TokenServerClient(context);
                // The send runs off the UI thread and its result is ignored, so unlike
                // GCMIntentService this sets no preference flag.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // registrationId is read when the thread runs; it is still empty if
                        // registration has not completed.
                        tokenServerClient.sendTokenToServer(registrationId);
                    }
                }).start();
                // Dismisses immediately, without waiting for the send.
                dialog.dismiss();
            }
        });
        dialog.findViewById(loginFormConfig.skipBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
