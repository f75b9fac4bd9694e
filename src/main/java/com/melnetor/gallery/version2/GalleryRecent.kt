package com.melnetor.gallery.version2

import android.content.Context
import com.cydelor.base.album.PhotoInfo

/**
 * The items that the user picked last, newest first, kept across launches (at most MAX_COUNT);
 * the gallery shows them as its "Recent" album.
 */
object GalleryRecent {
    private const val PREFS = "gallery_recent"
    private const val KEY = "paths"
    private const val MAX_COUNT = 50

    fun setRecentList(list: List<PhotoInfo>, context: Context) {
        if (list.isEmpty()) return
        val paths = (list.mapNotNull { it._data } + getRecentPaths(context)).distinct().take(MAX_COUNT)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, paths.joinToString("\n")).apply()
    }

    fun getRecentPaths(context: Context): List<String> =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
            ?.split("\n")?.filter { it.isNotEmpty() } ?: emptyList()
}
