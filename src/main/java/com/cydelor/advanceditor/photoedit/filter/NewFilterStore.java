/*
 * Removes one name from the semicolon-separated "newFilterNameList" string kept in the
 * "isFilterUnlocked" SharedPreferences, and writes the result back asynchronously with apply.
 * Removing "Moon" first removes "Moonlight" through a recursive call, so "Moon;Moonlight;Sky;"
 * ends as "Sky;".
 */
package com.cydelor.advanceditor.photoedit.filter;

import android.content.Context;
import android.content.SharedPreferences;

import util.LogUtil;

public class NewFilterStore {
    public static void removeNewFilter(Context context, String name) {
        if (name.equals("Moon")) {
            removeNewFilter(context, "Moonlight");
        }
        SharedPreferences mRecentGroup = context.getSharedPreferences("isFilterUnlocked", Context.MODE_PRIVATE);
        String newFilterListStr = mRecentGroup.getString("newFilterNameList", "");
        String newListStr = "";
        String[] split = newFilterListStr.split(";");
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            if (!s.equals(name)) {
                newListStr += s + ";";
            }
        }
        LogUtil.info("clearNewFilter", "clearNewFilter " + newListStr);
        mRecentGroup.edit().putString("newFilterNameList", newListStr).apply();
    }
}
