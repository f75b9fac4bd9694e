package guide;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which guide hints are still to be shown, kept in their own preferences. The filter list's
 * arrow hint ("arrow") is on until the list has been scrolled once.
 */
public class GuidePreference {
    private static GuidePreference instance;
    private final SharedPreferences prefs;

    private GuidePreference(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("guide_preference", Context.MODE_PRIVATE);
    }

    public static synchronized GuidePreference getInstance(Context context) {
        if (instance == null) {
            instance = new GuidePreference(context);
        }
        return instance;
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean isArrowDisabled() {
        return !prefs.getBoolean("arrow", true);
    }
}
