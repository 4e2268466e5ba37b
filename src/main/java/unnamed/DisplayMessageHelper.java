package unnamed;

import android.content.Context;
import android.content.Intent;

public final class DisplayMessageHelper {

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";

    static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
    static final String EXTRA_MESSAGE = "message";
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Notifies UI to display a message.
     */
    public static void displayMessage(Context context, String msg) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, msg);
        context.sendBroadcast(intent);
    }

    /**
     * Base URL of the demo server.
     */
    static final String SERVER_URL = "http://10.2.5.127:8081/GCMServerApplication";

}
