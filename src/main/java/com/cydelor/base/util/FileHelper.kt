package com.cydelor.base.util

import android.content.Context
import java.io.File

object FileHelper {
    /** A new, empty file for a video that the camera records, in the app's own movies folder. */
    fun createVideoFile(context: Context): File {
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "capture").apply { mkdirs() }
        return File(dir, "VID_${System.currentTimeMillis()}.mp4")
    }
}
