/*
 * Implements the segmentation interface with methods that keep no state and produce no images. The
 * WithoutUI variants take a resultBlock but never call it, so work a caller places inside that
 * block does not run. View-based calls such as doSegment, showMask and the edit steps change
 * nothing, and setSegmentCallback and setFaceSegmentListener keep no reference to what they are
 * given. Because nothing is recorded, the calls may come in any order and earlier calls never
 * change what later ones return.
 */
package noop.component

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.facesegment.FaceSegmentView
import com.cydelor.facesegment.SegmentComponentView
import com.calnonex.component.base.component.segment.ISegmentCallback
import com.calnonex.component.base.component.segment.ISegmentComponent
import com.calnonex.component.base.component.segment.SegmentConfig
import com.calnonex.component.base.component.segment.KSizeLevel
import cutout.CutoutResult

/**
 * 分割组件 No-Op 实现
 */
class NoOpSegmentComponent : ISegmentComponent {

    override fun setSegmentCallback(callback: ISegmentCallback?) { }

    /**
     * resultBlock is never invoked, and isRelease has no effect because sourceBitmap is not
     * touched.
     */
    override fun simpleSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, size: Int, level: KSizeLevel, segmentType: Int, isRelease: Boolean, resultBlock: (blurBitmap: Bitmap, ahqSegmentBitmap: Bitmap?, resultBitmap: Bitmap) -> Unit?) { }

    override fun simpleFaceSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, size: Int, roiDetect: Boolean, isRelease: Boolean, resultBlock: (hqSegmentBitmap: Bitmap, resultBitmap: Bitmap, cutoutResult: CutoutResult?) -> Unit?) { }

    override fun simpleClothesSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, size: Int, isRelease: Boolean, resultBlock: (hqSegmentBitmap: Bitmap, resultBitmap: Bitmap?, cutoutResult: CutoutResult?) -> Unit?) { }

    override fun simpleSkySegmentWithoutUI(context: Context, sourceBitmap: Bitmap, source: Int, isRelease: Boolean, resultBlock: (hqSegmentBitmap: Bitmap, resultBitmap: Bitmap?, cutoutResult: CutoutResult?) -> Unit?) { }

    override fun simpleRoiFaceSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, size: Int, roiDetect: Boolean, isRelease: Boolean, resultBlock: (hqSegmentBitmap: Bitmap, resultBitmap: Bitmap, cutoutResult: CutoutResult?) -> Unit?) { }

    override fun simpleRoiSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, size: Int, level: KSizeLevel, segmentType: Int, isRelease: Boolean, resultBlock: (blurBitmap: Bitmap, ahqSegmentBitmap: Bitmap?, resultBitmap: Bitmap, cutoutResult: CutoutResult?) -> Unit?) { }

    /**
     * Always 0, whatever the bitmap size or level; no kernel size is computed.
     */
    override fun getSmoothBlurKsize(sourceBitmap: Bitmap, level: KSizeLevel): Int = 0

    override fun setSegmentConfig(config: SegmentConfig) { }

    /**
     * Null because no view is ever created, so the view and edit calls below have nothing to act
     * on.
     */
    override fun getSegmentView(): SegmentComponentView? = null

    override fun setSegmentSize(maxReductionSize: Float) { }

    override fun doSegment(sourceBitmap: Bitmap) { }

    override fun doSegment(sourceBitmap: Bitmap, maskBitmap: Bitmap) { }

    override fun doSegment(sourceBitmap: Bitmap, level: KSizeLevel) { }

    override fun setFaceSegmentListener(faceSegmentListener: FaceSegmentView.FaceSegmentListener) { }

    override fun showMask(sourceBitmap: Bitmap, maskBitmap: Bitmap, orgmaskBitmap: Bitmap) { }

    override fun useCloudAlgorithm(ok: Boolean) { }

    override fun showPaintSize(ok: Boolean) { }

    override fun changeEditMode(useEraser: Boolean) { }

    override fun displayResult(ok: Boolean) { }

    /**
     * Both step checks return false whatever preSetup or nextSetup has done, since no edit history
     * is kept.
     */
    override fun isNextSetupEnable(): Boolean = false

    override fun isPreSetupEnable(): Boolean = false

    /**
     * An array of length zero, not null, so reading index 0 throws; callers must check its size
     * first.
     */
    override fun getSegmentResult(): Array<Bitmap?> = arrayOfNulls(0)

    override fun preSetup() { }

    override fun nextSetup() { }

    override fun saveSegmentEdit() { }

    override fun cancelSegmentEdit() { }

    override fun clearRes() { }
}
