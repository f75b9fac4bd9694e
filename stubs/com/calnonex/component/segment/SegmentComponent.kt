/*
 * Stand-in for the segment module (its component over the native segment engine, which is not in
 * the tree). It finds no subject: the mask of a segmentation is the whole picture (opaque), so the
 * cut-out is the picture itself. The cut-out page's view shows the picture under the mask it was
 * given; the brush and eraser paint nothing and keep no undo steps. A save reports
 * startHandleEffect and saveEditResult, with the picture cut by the mask's alpha, the mask and the
 * original mask as the result.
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
        val whole = Bitmap.createBitmap(sourceBitmap.width, sourceBitmap.height, Bitmap.Config.ARGB_8888)
        whole.eraseColor(Color.WHITE)
        resultBlock(whole, null, cut(sourceBitmap, whole))
    }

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

    /** The picture where the mask is opaque, transparent elsewhere. */
    private fun cut(picture: Bitmap, maskBitmap: Bitmap): Bitmap {
        val out = picture.copy(Bitmap.Config.ARGB_8888, true)
        val paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }
        Canvas(out).drawBitmap(Bitmap.createScaledBitmap(maskBitmap, out.width, out.height, true), 0f, 0f, paint)
        return out
    }
}
