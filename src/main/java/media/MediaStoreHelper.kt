package media

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.IOException

/** Puts files into the shared media folders where the app may still write them as files (before scoped storage). */
object MediaStoreHelper {
    /** Copies [srcPath] to [dstPath], making its folder and replacing a file there; false when the copy failed. */
    @JvmStatic
    fun copy(srcPath: String, dstPath: String): Boolean = try {
        File(srcPath).copyTo(File(dstPath), overwrite = true)
        true
    } catch (e: IOException) {
        false
    }

    /** Registers [file], already written in a shared folder, with the media store as [mimeType]; its row, or null. */
    @JvmStatic
    fun insert(context: Context, file: File, mimeType: String): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        }
        val table = when {
            mimeType.startsWith("video/") -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            mimeType.startsWith("image/") -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Files.getContentUri("external")
        }
        return context.contentResolver.insert(table, values)
    }
}
