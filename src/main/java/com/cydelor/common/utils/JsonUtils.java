/*
 * Converts objects to and from JSON with one shared Gson instance.
 */
package com.cydelor.common.utils;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The object of [json]; null for broken JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            // Any runtime exception, including a type mismatch, gives null, so callers must check
            // the result.
            return null;
        }
    }
}
