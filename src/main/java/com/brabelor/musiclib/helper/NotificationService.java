package com.brabelor.musiclib.helper;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound and then started by the player screens, so it outlives them. When the app's task is
 * removed it takes the now-playing notification away, since that notification cannot be cleared
 * by the user.
 */
public class NotificationService extends Service {

    /**
     * The one id of the now-playing notification, so a new one replaces the old.
     */
    public static int notificationId = 1001;
    public static String state = "stopped";
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public NotificationService service = NotificationService.this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        state = "bound";
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        state = "started";
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        state = "stopped";
        super.onDestroy();
    }
}
