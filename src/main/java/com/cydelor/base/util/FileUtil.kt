package com.cydelor.base.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.nio.file.CopyOption
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Where pictures saved for the user go in the shared storage, and how they get there. */
object FileUtil {

    /** Deletes [file], or a folder with everything in it; a missing file is no error. */
    fun deleteFile(file: File): Boolean = !file.exists() || file.deleteRecursively()

    /** insertImage's type for a picture (the media store's images table). */
    const val IMAGE = 1

    private val picturesDir: File
        get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

    /** The path of the next picture saved for the user: a new, time-named JPEG in the shared Pictures folder. */
    @JvmStatic
    fun getPictureDir(): String {
        val name = SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss_SSS'.jpg'", Locale.US).format(Date())
        return File(picturesDir, name).absolutePath
    }

    /** The path of the next video saved for the user: a new, time-named MP4 in the shared Movies folder. */
    @JvmStatic
    fun newVideoPath(): String = File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VID_" + System.currentTimeMillis() + ".mp4"
    ).absolutePath

    /** How copyFile treats a file already at the target: it is replaced. */
    @JvmField
    val copyOption: CopyOption = StandardCopyOption.REPLACE_EXISTING

    /** Copies srcPath to dstPath (making its folder); gives dstPath, or null when the copy failed. */
    @JvmStatic
    fun copyFile(context: Context, srcPath: String?, dstPath: String, option: CopyOption): String? = try {
        File(dstPath).parentFile?.mkdirs()
        Files.copy(File(srcPath!!).toPath(), File(dstPath).toPath(), option)
        dstPath
    } catch (e: Exception) {
        null
    }

    /** Android 10 on: an app writes into the shared folders only through the media store. */
    @JvmStatic
    fun isScopedStorage(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /**
     * Copies srcPath into the shared storage through the media store, at dstPath (its folder
     * relative to the storage root and its name); gives the new row, or null when the media store
     * refused the row or the copy failed (the row is then deleted).
     */
    @JvmStatic
    fun insertImage(context: Context, srcPath: String, dstPath: String, type: Int, mimeType: String): Uri? {
        val dst = File(dstPath)
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, dst.name)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, dst.parentFile!!.relativeTo(picturesDir.parentFile!!).path)
        }
        val table = if (type == IMAGE) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Files.getContentUri("external")
        val resolver = context.contentResolver
        val uri = resolver.insert(table, values) ?: return null
        return try {
            resolver.openOutputStream(uri)!!.use { out -> File(srcPath).inputStream().use { it.copyTo(out) } }
            uri
        } catch (e: Exception) {
            resolver.delete(uri, null, null)
            null
        }
    }
}
