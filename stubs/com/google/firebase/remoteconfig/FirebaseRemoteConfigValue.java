/*
 * Stand-in for one Firebase Remote Config value (com.google.firebase:firebase-config, not served
 * here). Only the members the app and the stand-in call are here.
 */
package com.google.firebase.remoteconfig;

import java.util.Locale;

public class FirebaseRemoteConfigValue {

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }

    boolean asBoolean() {
        switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            default:
                return false;
        }
    }
}
