package imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Decodes a layer's picture file (null when it is missing or not a picture). */
object ImageBitmapLoader {
    @JvmStatic
    fun decodeBitmap(context: Context, path: String?): Bitmap? {
        if (path.isNullOrEmpty()) return null
        return BitmapFactory.decodeFile(path)
    }
}
