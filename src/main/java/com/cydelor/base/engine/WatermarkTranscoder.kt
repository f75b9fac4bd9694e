package com.cydelor.base.engine

import android.content.Context
import com.cydelor.codecsdk.GxMediaTranscoder

/**
 * Burns a watermark into a video through the codec's transcoder: progress goes to onProgress, the
 * end to onFinished (false when cancelled) or onError, and the transcoder is released at its end.
 */
class WatermarkTranscoder(private val context: Context) {

    fun transcode(
        config: GxMediaTranscoder.Config,
        onProgress: (Float) -> Unit,
        onFinished: (Boolean) -> Unit,
        onError: (Int, String) -> Unit
    ) {
        val transcoder = GxMediaTranscoder(context, config)
        transcoder.setListener(object : GxMediaTranscoder.TranscoderListener {
            override fun onStarted(transcoder: GxMediaTranscoder) = Unit

            override fun onProgress(transcoder: GxMediaTranscoder, progress: Float) = onProgress(progress)

            override fun onFinished(transcoder: GxMediaTranscoder) {
                transcoder.release()
                onFinished(true)
            }

            override fun onCancelled(transcoder: GxMediaTranscoder) {
                transcoder.release()
                onFinished(false)
            }

            override fun onError(transcoder: GxMediaTranscoder, code: Int, msg: String) {
                transcoder.release()
                onError(code, msg)
            }
        })
        transcoder.transcode()
    }
}
