package imageloader

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

/** The first frame of a layer's video, as the layer's picture. */
object VideoFrameLoader {
    fun loadFrameBitmap(context: Context, path: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.getFrameAtTime(0)
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
    }
}
