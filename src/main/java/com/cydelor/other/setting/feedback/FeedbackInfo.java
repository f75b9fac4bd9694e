/*
 * Holds one feedback's user input and the device facts read when it is built, and tracks which app
 * version sent the previous feedback in the "feedback_info" preferences.
 */
package com.cydelor.other.setting.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.device.AppUtil;

import java.util.List;
import java.util.Locale;

/**
 * One feedback as the user writes it (e-mail, description, attached pictures) with the device and
 * app facts that go with it.
 */
public class FeedbackInfo {

    private static final String STORE = "feedback_info";
    private static final String KEY_APP_VERSION = "app_version";

    public String packageName;
    /**
     * These public fields are read from Build and the default locale once, when the object is
     * created.
     */
    public String mobileBrand = Build.BRAND;
    public String mobileType = Build.MODEL;
    public String osVersion = Build.VERSION.RELEASE;
    /**
     * The country can be empty when the default locale has no region.
     */
    public String country = Locale.getDefault().getCountry();
    public String lang = Locale.getDefault().getLanguage();

    private final String email;
    private final String description;
    private final List<String> images;

    public FeedbackInfo(Context context, String email, String description, List<String> images) {
        this.packageName = context.getPackageName();
        this.email = email;
        this.description = description;
        this.images = images;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * For example, "Android 13 (API 33)".
     */
    public String getOsInformation() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /** The app version of the previous feedback (the current one for a first feedback); records the current one. */
    public String getPreAppVersion(Context context) {
        String current = getAppVersion(context);
        SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        // The current version is the default, so the first call returns it. With "1.2" stored and
        // "1.3" running, it returns "1.2" and stores "1.3"; the next call returns "1.3".
        String previous = store.getString(KEY_APP_VERSION, current);
        // apply() updates the in-memory value at once and writes the file in the background.
        store.edit().putString(KEY_APP_VERSION, current).apply();
        return previous;
    }

    public static String getAppVersion(Context context) {
        String version = AppUtil.INSTANCE.getAppVersionName(context);
        // A missing version name becomes "", so callers never see null.
        return version == null ? "" : version;
    }
}
