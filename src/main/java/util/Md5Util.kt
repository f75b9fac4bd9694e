package util

import android.graphics.Bitmap
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest

/** MD5 of a bitmap's pixels (to tell a new picture from the same one set again); file removal. */
object Md5Util {
    @JvmStatic
    fun bitmapToMD5(bitmap: Bitmap): String {
        val buffer = ByteBuffer.allocate(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(buffer)
        val digest = MessageDigest.getInstance("MD5")
        digest.update(buffer.array())
        digest.update("${bitmap.width}x${bitmap.height}".toByteArray())
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    @JvmStatic
    fun deleteFile(path: String?): Boolean = !path.isNullOrEmpty() && File(path).delete()
}
