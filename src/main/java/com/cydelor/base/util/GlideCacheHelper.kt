package com.cydelor.base.util

import android.content.Context
import com.bumptech.glide.Glide

/** Glide memory and request control for list pages. */
object GlideCacheHelper {
    /** Frees Glide's memory cache (main thread). */
    @JvmStatic
    fun clearImageCache(context: Context) {
        Glide.get(context).clearMemory()
    }

    /** Pauses the image requests of this context while the page is paused. */
    @JvmStatic
    fun pauseRequests(context: Context) {
        Glide.with(context).pauseRequests()
    }
}
