/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, whose dependencies no
 * registry here serves). A fetch reads the JSON object of the file that the system property
 * remote.config.file names (else remote-config.json beside this file) and activates its values; a
 * missing or unreadable file fails the fetch, as an offline device does. Keys without a value
 * answer Firebase's static defaults ("" and false). Only the members the app calls are here.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String DEFAULT_FILE = "stubs/com/google/firebase/remoteconfig/remote-config.json";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> active = new LinkedHashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads the config file and activates it; true when the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new LinkedHashMap<>();
        try {
            File file = new File(System.getProperty("remote.config.file", DEFAULT_FILE));
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, String.valueOf(json.get(key)));
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (active) {
            boolean changed = !fetched.equals(active);
            active.clear();
            active.putAll(fetched);
            return Tasks.forResult(changed);
        }
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new LinkedHashMap<>();
        synchronized (active) {
            for (Map.Entry<String, String> e : active.entrySet()) {
                all.put(e.getKey(), new FirebaseRemoteConfigValue(e.getValue()));
            }
        }
        return Collections.unmodifiableMap(all);
    }

    public String getString(String key) {
        synchronized (active) {
            String value = active.get(key);
            return value == null ? "" : value;
        }
    }

    /** Firebase's reading: "1", "true", "t", "yes", "y" and "on" are true; anything else false. */
    public boolean getBoolean(String key) {
        return new FirebaseRemoteConfigValue(getString(key)).asBoolean();
    }
}
