package com.cydelor.base.other

import android.content.Context
import android.graphics.RectF
import android.util.Range
import com.cydelor.codecsdk.GxMediaTranscoder
import com.cydelor.codecsdk.bean.GxMediaInfo
import com.cydelor.codecsdk.bean.GxMediaTrack
import com.cydelor.codecsdk.util.GxMediaUtil

/**
 * The video transcoders that are running for the app's pages, each under the key that releases
 * it; a page that goes away releases them.
 */
object VideoClipper {
    interface Transcoder {
        fun release()
    }

    private val transcoders = HashMap<Transcoder, String>()

    @JvmStatic
    fun getTranscoders(): MutableMap<Transcoder, String> = transcoders

    /**
     * Clips [srcPath] (of [sourceDuration] ms) to [duration] ms from [start] at [width] x [height],
     * keeping [clipArea] of the picture (fractions; null: all of it), into [dstPath] through the
     * codec's transcoder. [callback] gets the written path on the main thread, or "" when the
     * source has no video the codec reads, or the transcode fails or is cancelled.
     */
    @JvmStatic
    fun clip(
        context: Context,
        srcPath: String?,
        dstPath: String,
        sourceDuration: Long,
        start: Long,
        width: Int,
        height: Int,
        duration: Int,
        clipArea: RectF?,
        callback: ((String) -> Unit)?
    ) {
        val info = GxMediaUtil.getMediaInfo(srcPath)
        if (!info.hasTrack(GxMediaInfo.TRACK_VIDEO)) {
            callback?.invoke("")
            return
        }
        val end = if (sourceDuration > 0) minOf(start + duration, sourceDuration) else start + duration
        val config = GxMediaTranscoder.Config().apply {
            this.srcPath = srcPath
            this.dstPath = dstPath
            val video = info.getTrack(GxMediaInfo.TRACK_VIDEO)
            videoTrack = GxMediaTrack.create(video.codec, width, height, video.bitrate)
            audioTrack = info.getTrack(GxMediaInfo.TRACK_AUDIO)
            clip = arrayOf(Range(start, end))
            crop = clipArea?.let { RectF(it) }
        }
        val transcoder = GxMediaTranscoder(context, config)
        val handle = object : Transcoder {
            override fun release() {
                transcoder.cancel()
                transcoder.release()
            }
        }
        transcoders[handle] = dstPath
        transcoder.setListener(object : GxMediaTranscoder.TranscoderListener {
            override fun onStarted(transcoder: GxMediaTranscoder) = Unit

            override fun onProgress(transcoder: GxMediaTranscoder, progress: Float) = Unit

            override fun onFinished(transcoder: GxMediaTranscoder) = done(dstPath)

            override fun onError(transcoder: GxMediaTranscoder, code: Int, msg: String) = done("")

            override fun onCancelled(transcoder: GxMediaTranscoder) = done("")

            private fun done(path: String) {
                transcoders.remove(handle)
                transcoder.release()
                callback?.invoke(path)
            }
        })
        transcoder.transcode()
    }
}
