package com.cydelor.base.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Saves a result file into the device's shared pictures through the media store (FileUtil.insertImage). */
object MediaSaver {
    /** The album (a folder under Pictures) that results are saved into. */
    const val DEFAULT_ALBUM = "AiPhoto"

    /** The shared Pictures folder. */
    @JvmStatic
    fun getSaveDir(): String =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath

    /**
     * Copies [srcPath] into [album] under [dir] with a new time-based name (the extension of the
     * source); gives the saved path, or null when the media store refused it.
     */
    @JvmStatic
    fun saveToGallery(context: Context, srcPath: String, dir: String?, album: String, mimeType: String): String? {
        val ext = File(srcPath).extension.ifEmpty { "jpg" }
        val name = SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + "." + ext
        val target = File(File(dir ?: getSaveDir(), album), name).absolutePath
        FileUtil.insertImage(context, srcPath, target, FileUtil.IMAGE, mimeType) ?: return null
        return target
    }
}
