package com.cydelor.base.other

import android.content.Context
import android.graphics.Bitmap
import imageloader.VideoFrameLoader
import java.io.File

/** A video's cover: its first frame as a JPEG in the cache. */
object VideoThumbUtils {
    /** The cover's path, or null when [videoPath] gives no frame. */
    @JvmStatic
    fun generateVideoThumb(context: Context, videoPath: String?): String? {
        val frame = VideoFrameLoader.loadFrameBitmap(context, videoPath ?: return null) ?: return null
        val dir = File(context.cacheDir, "video_thumb").apply { mkdirs() }
        val thumb = File(dir, File(videoPath).nameWithoutExtension + ".jpg")
        thumb.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return thumb.absolutePath
    }
}
