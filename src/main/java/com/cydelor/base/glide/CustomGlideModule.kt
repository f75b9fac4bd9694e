package com.cydelor.base.glide

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Build
import app.core.ShortVideoDrawable
import app.core.ShortVideoDrawableResource
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.webp.WebpGlideLibraryModule
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.module.GlideModule
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.InputStream

/**
 * The app's Glide setup, found through the GlideModule meta-data of the manifest: animated WebP
 * covers decode to WebpDrawable, and short videos (Glide.with(v).`as`(ShortVideoDrawable::class.java))
 * decode to a ShortVideoDrawable of the video's first frames.
 */
class CustomGlideModule : GlideModule {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        WebpGlideLibraryModule().registerComponents(context, glide, registry)
        registry.append(InputStream::class.java, ShortVideoDrawable::class.java, ShortVideoDecoder(context.cacheDir))
    }

    /**
     * Writes the video to a cache file, takes a frame every FRAME_DELAY_MS from its start (at most
     * MAX_FRAMES, fitted into the target size when one is known) and deletes the file again.
     */
    private class ShortVideoDecoder(private val cacheDir: File) : ResourceDecoder<InputStream, ShortVideoDrawable> {

        override fun handles(source: InputStream, options: Options): Boolean = true

        override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<ShortVideoDrawable>? {
            val file = File.createTempFile("short_video", ".mp4", cacheDir)
            val retriever = MediaMetadataRetriever()
            try {
                file.outputStream().use { source.copyTo(it) }
                retriever.setDataSource(file.path)
                val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                val count = (durationMs / FRAME_DELAY_MS).coerceIn(1L, MAX_FRAMES).toInt()
                val frames = (0 until count).mapNotNull { i ->
                    val timeUs = i * FRAME_DELAY_MS * 1000
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && width > 0 && height > 0) {
                        retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST, width, height)
                    } else {
                        retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST)
                    }
                }
                return if (frames.isEmpty()) null else ShortVideoDrawableResource(ShortVideoDrawable(frames, FRAME_DELAY_MS))
            } finally {
                retriever.release()
                file.delete()
            }
        }
    }

    companion object {
        private const val FRAME_DELAY_MS = 100L
        private const val MAX_FRAMES = 30L

        /** The downloaded video stays in the disk cache; the decoded frames are not kept in memory. */
        @JvmStatic
        fun shortVideoOptions(): RequestOptions =
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(true)
    }
}
