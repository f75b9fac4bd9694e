/*
 * Puts a watermark image on bitmaps and on videos. Both paths call createWatermarkParam for the
 * frame size and use its normalizeArea, which gives the watermark's rectangle as fractions of the
 * frame. For a bitmap, the watermark resource is drawn straight into the given bitmap. For a
 * video, a transcoder config is built from the source's tracks together with the watermark bitmap
 * and area, and a WatermarkTranscoder is started with the caller's callbacks.
 */
package com.cydelor.base.engine

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.RectF
import com.cydelor.base.Drawables
import com.cydelor.codecsdk.GxMediaTranscoder
import com.cydelor.codecsdk.bean.GxMediaInfo
import com.cydelor.codecsdk.bean.GxMediaTrack
import com.cydelor.codecsdk.bean.GxWatermark
import com.cydelor.codecsdk.util.GxMediaUtil
import com.cydelor.common.utils.Logger
import com.cydelor.faceanimtool.encoder.WatermarkParam

object WaterMarkUtils {

    private const val TAG = "WaterMarkUtils"


    /**
     * This draws into the passed bitmap in place, so the bitmap must be mutable for Canvas to
     * accept it. Nothing is drawn when there is no param or no area.
     */
    @JvmStatic
    fun addWatermark(context: Context, bitmap: Bitmap) {
        val res: Resources = context.resources
        val param: WatermarkParam = createWatermarkParam(context, Rect(0, 0, bitmap.width, bitmap.height)) ?: return
        val area = param.normalizeArea ?: return
        val watermark = BitmapFactory.decodeResource(res, Drawables.watermark)

        Canvas(bitmap).run {
            // This filter turns on antialiasing and bitmap filtering, which smooths the watermark
            // when it is scaled.
            drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

            Logger.debug(TAG, "addWatermark. area=${area}.  ")
            val src = Rect(0, 0, watermark.width, watermark.height)
            // The fractions are scaled to pixels. For example, a left of 0.8 and a right of 0.95
            // on a bitmap 1000 pixels wide give x from 800 to 950.
            val dst = RectF(area.left * bitmap.width, area.top * bitmap.height,
                area.right * bitmap.width, area.bottom * bitmap.height)
            Logger.debug(TAG, "addWatermark. src=${src}.  dst=${dst}")

            // The whole watermark is scaled into dst, so it stretches if the area's aspect ratio
            // differs from the image's.
            drawBitmap(watermark, src, dst, Paint(Paint.ANTI_ALIAS_FLAG))
        }
    }

    /**
     * Returns null when the source has no video track. Otherwise it returns the transcoder on
     * which transcode has already been called.
     */
    @JvmStatic
    fun createWaterMarkOnVideoByPath(
        context: Context,
        videoPath: String,
        outPutDst: String,
        onProgress: ((Float) -> Unit)?,
        onFinished: ((Boolean) -> Unit)?,
        onError: ((Int, String) -> Unit)?
    ): WatermarkTranscoder? {
        val videoTrackInfo: GxMediaInfo = GxMediaUtil.getMediaInfo(videoPath)
        // Track type 2 is the video track, 1 the audio track.
        if (!videoTrackInfo.hasTrack(2)) {
            return null
        }
        // Both sizes are rounded down to a multiple of 16; a width of 1080 becomes 67 × 16 = 1072.
        // These rounded sizes are used only to place the watermark, while the output track keeps
        // the source width and height.
        val videoWidth = (videoTrackInfo.width / 16) * 16
        val videoHeight = (videoTrackInfo.height / 16) * 16

        val config = GxMediaTranscoder.Config()
        config.srcPath = videoPath
        config.dstPath = outPutDst
        val videoTrack = videoTrackInfo.getTrack(2)
        config.videoTrack = GxMediaTrack.create(
            videoTrack.codec,
            videoTrack.width,
            videoTrack.height,
            0
        )
        config.audioTrack = videoTrackInfo.getTrack(1)
        // The non-null assertion throws a NullPointerException if createWatermarkParam returns
        // null for this rectangle.
        val param = createWatermarkParam(context, Rect(0, 0, videoWidth, videoHeight))!!
        val wmBitmap = param.getWatermarkBitmap(context)
        val wMarkRatio = param.normalizeArea
        config.watermark = GxWatermark(wmBitmap, wMarkRatio)

        val watermarkTranscoder = WatermarkTranscoder(context)
        // Callbacks that are null are replaced with no-op lambdas, so transcode always receives
        // non-null functions.
        watermarkTranscoder.transcode(config, onProgress ?: {}, onFinished ?: {}, onError ?: { _, _ ->})
        return watermarkTranscoder
    }

}
