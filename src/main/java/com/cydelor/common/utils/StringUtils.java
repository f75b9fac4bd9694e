package com.cydelor.common.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** A key as a name to show: words split at '_' or ' ', each with a capital first letter ("hot_picks" gives "Hot Picks"). */
    public static String toDisplayName(String key) {
        if (key == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String word : key.trim().split("[_\\s]+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }
}
