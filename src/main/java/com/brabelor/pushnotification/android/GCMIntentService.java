package com.brabelor.pushnotification.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;

import unnamed.TokenServerClient;

/**
 * Keeps the registration id and sends it to the token server when it arrives; shows each push
 * message as a notification built from the settings the app stored under the keys below.
 */
public class GCMIntentService extends GCMBaseIntentService {

    public static final String KEY_ICON_ID = "GCM_ICON_ID";
    public static final String KEY_APP_NAME = "GCM_APP_NAME";
    public static final String KEY_LAUNCH_ACTIVITY = "GCM_LAUNCH_ACTIVITY";
    public static final String KEY_LAYOUT_ID = "GCM_LAYOUT_ID";
    public static final String KEY_IMAGE_VIEW_ID = "GCM_IMAGE_VIEW_ID";
    public static final String KEY_TEXT_VIEW_ID = "GCM_TEXT_VIEW_ID";

    @Override
    protected void onRegistered(Context context, String registrationId) {
        UserRegistration.registrationId = registrationId;
        // The id arrives after SplashAct's check, so it is sent here, flagged as SplashAct.registerUser does.
        if (new TokenServerClient(context.getApplicationContext()).sendTokenToServer(registrationId)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("UserRegistration", true).commit();
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String text = intent.getStringExtra("message");
        int iconId = prefs.getInt(KEY_ICON_ID, 0);

        Intent notificationIntent = new Intent().setClassName(context, prefs.getString(KEY_LAUNCH_ACTIVITY, ""));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconId)
                .setContentTitle(prefs.getString(KEY_APP_NAME, ""))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The custom layout is used only when the app stored its ids.
        int layoutId = prefs.getInt(KEY_LAYOUT_ID, 0);
        if (layoutId != 0) {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);
            contentView.setImageViewResource(prefs.getInt(KEY_IMAGE_VIEW_ID, 0), iconId);
            contentView.setTextViewText(prefs.getInt(KEY_TEXT_VIEW_ID, 0), text);
            builder.setContent(contentView);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, builder.build());
    }
}
