package com.cydelor.other.setting.feedback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The two screenshot paths kept for the next feedback ("first_path", "second_path"); a feedback
 * attaches each that still exists.
 */
public class FeedbackCache {

    private static FeedbackCache instance;

    private final SharedPreferences store;

    private FeedbackCache(Context context) {
        store = context.getApplicationContext().getSharedPreferences("feedback_cache", Context.MODE_PRIVATE);
    }

    public static synchronized FeedbackCache getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackCache(context);
        }
        return instance;
    }

    public String getFirstPath() {
        return store.getString("first_path", null);
    }

    public String getSecondPath() {
        return store.getString("second_path", null);
    }
}
