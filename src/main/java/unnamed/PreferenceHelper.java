package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    /**
     * Reads a boolean from the application's default shared preferences.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
