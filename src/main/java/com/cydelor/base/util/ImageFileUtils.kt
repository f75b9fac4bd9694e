package com.cydelor.base.util

import android.content.Context
import java.io.File

/** Where pictures that the app works on before saving them are written. */
object ImageFileUtils {

    /** A new, time-named JPEG path in the app's cache folder "processed". */
    @JvmStatic
    fun createProcessedPath(context: Context): String {
        val dir = File(context.cacheDir, "processed").apply { mkdirs() }
        return File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").absolutePath
    }
}
