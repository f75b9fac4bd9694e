/*
 * Stand-in for the segment module (its component over the native segment engine, which is not in
 * the tree). It finds no subject: the mask of a segmentation is the whole picture (opaque), so the
 * cut-out is the picture itself. The cut-out page's view shows the picture under the mask it was
 * given; the brush and eraser paint nothing and keep no undo steps. A save reports
 * startHandleEffect and saveEditResult, with the picture cut by the mask's alpha, the mask and the
 * original mask as the result. The other segmentations hand back the whole-picture mask, the picture
 * and no engine cut result; doSegment shows the picture under that mask (or the given one); the
 * face listener, the cloud choice and the result display change nothing.
 */
package com.calnonex.component.segment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.calnonex.component.base.component.segment.ISegmentCallback
import com.calnonex.component.base.component.segment.ISegmentComponent
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.segment.SegmentConfig
import com.cydelor.facesegment.FaceSegmentView
import cutout.CutoutResult

class SegmentComponent : ISegmentComponent {
    private val main = Handler(Looper.getMainLooper())
    private var callback: ISegmentCallback? = null
    private var config: SegmentConfig? = null
    private var view: ImageView? = null
    private var source: Bitmap? = null
    private var mask: Bitmap? = null
    private var orgMask: Bitmap? = null
    private var result: Array<Bitmap?> = arrayOfNulls(3)

    override fun setSegmentCallback(callback: ISegmentCallback?) {
        this.callback = callback
    }

    override fun setSegmentConfig(config: SegmentConfig) {
        this.config = config
    }

    override fun simpleSegmentWithoutUI(
        context: Context, sourceBitmap: Bitmap, size: Int, level: KSizeLevel, segmentType: Int, isRelease: Boolean,
        resultBlock: (blurBitmap: Bitmap, ahqSegmentBitmap: Bitmap?, resultBitmap: Bitmap) -> Unit?
    ) {
        whole(sourceBitmap).let { resultBlock(it, null, cut(sourceBitmap, it)) }
    }

    override fun simpleFaceSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, size: Int, roiDetect: Boolean, isRelease: Boolean, resultBlock: (hqSegmentBitmap: Bitmap, resultBitmap: Bitmap, cutoutResult: CutoutResult?) -> Unit?) {
        whole(sourceBitmap).let { resultBlock(it, cut(sourceBitmap, it), null) }
    }

    override fun simpleClothesSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, size: Int, isRelease: Boolean, resultBlock: (hqSegmentBitmap: Bitmap, resultBitmap: Bitmap?, cutoutResult: CutoutResult?) -> Unit?) {
        whole(sourceBitmap).let { resultBlock(it, cut(sourceBitmap, it), null) }
    }

    override fun simpleSkySegmentWithoutUI(context: Context, sourceBitmap: Bitmap, source: Int, isRelease: Boolean, resultBlock: (hqSegmentBitmap: Bitmap, resultBitmap: Bitmap?, cutoutResult: CutoutResult?) -> Unit?) {
        whole(sourceBitmap).let { resultBlock(it, cut(sourceBitmap, it), null) }
    }

    override fun simpleRoiFaceSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, size: Int, roiDetect: Boolean, isRelease: Boolean, resultBlock: (hqSegmentBitmap: Bitmap, resultBitmap: Bitmap, cutoutResult: CutoutResult?) -> Unit?) {
        whole(sourceBitmap).let { resultBlock(it, cut(sourceBitmap, it), null) }
    }

    override fun simpleRoiSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, size: Int, level: KSizeLevel, segmentType: Int, isRelease: Boolean, resultBlock: (blurBitmap: Bitmap, ahqSegmentBitmap: Bitmap?, resultBitmap: Bitmap, cutoutResult: CutoutResult?) -> Unit?) {
        whole(sourceBitmap).let { resultBlock(it, null, cut(sourceBitmap, it), null) }
    }

    override fun getSmoothBlurKsize(sourceBitmap: Bitmap, level: KSizeLevel): Int = level.id

    override fun doSegment(sourceBitmap: Bitmap) {
        whole(sourceBitmap).let { showMask(sourceBitmap, it, it) }
    }

    override fun doSegment(sourceBitmap: Bitmap, maskBitmap: Bitmap) = showMask(sourceBitmap, maskBitmap, maskBitmap)

    override fun doSegment(sourceBitmap: Bitmap, level: KSizeLevel) = doSegment(sourceBitmap)

    override fun setFaceSegmentListener(faceSegmentListener: FaceSegmentView.FaceSegmentListener) {}

    override fun useCloudAlgorithm(ok: Boolean) {}

    override fun displayResult(ok: Boolean) {}

    override fun getSegmentView(): View? = view

    override fun setSegmentSize(maxReductionSize: Float) {}

    override fun showMask(sourceBitmap: Bitmap, maskBitmap: Bitmap, orgmaskBitmap: Bitmap) {
        source = sourceBitmap
        mask = maskBitmap
        orgMask = orgmaskBitmap
        val context = config?.context ?: return
        view = ImageView(context).apply { setImageBitmap(cut(sourceBitmap, maskBitmap)) }
        main.post {
            callback?.conditionReady()
            callback?.finishHandleEffect()
        }
    }

    override fun showPaintSize(ok: Boolean) {}

    override fun changeEditMode(useEraser: Boolean) {}

    override fun isNextSetupEnable(): Boolean = false

    override fun isPreSetupEnable(): Boolean = false

    override fun getSegmentResult(): Array<Bitmap?> = result

    override fun preSetup() {}

    override fun nextSetup() {}

    override fun saveSegmentEdit() {
        val picture = source ?: return
        val maskBitmap = mask ?: return
        result = arrayOf(cut(picture, maskBitmap), maskBitmap, orgMask ?: maskBitmap)
        callback?.startHandleEffect()
        callback?.saveEditResult()
    }

    override fun cancelSegmentEdit() {
        callback?.cancelEdit()
    }

    override fun clearRes() {
        view = null
        source = null
        mask = null
        orgMask = null
        result = arrayOfNulls(3)
    }

    /** The stand-in's mask: the whole picture, opaque. */
    private fun whole(picture: Bitmap): Bitmap =
        Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }

    /** The picture where the mask is opaque, transparent elsewhere. */
    private fun cut(picture: Bitmap, maskBitmap: Bitmap): Bitmap {
        val out = picture.copy(Bitmap.Config.ARGB_8888, true)
        val paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }
        Canvas(out).drawBitmap(Bitmap.createScaledBitmap(maskBitmap, out.width, out.height, true), 0f, 0f, paint)
        return out
    }
}
