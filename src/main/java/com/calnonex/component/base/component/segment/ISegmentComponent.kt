package com.calnonex.component.base.component.segment

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.cydelor.facesegment.FaceSegmentView
import cutout.CutoutResult

/**
 * The segment component: cuts a layer's subject out of its picture (a mask) and lets the user
 * paint the mask with a brush or eraser.
 */
interface ISegmentComponent {
    fun setSegmentCallback(callback: ISegmentCallback?)
    fun setSegmentConfig(config: SegmentConfig)

    /**
     * Segments [sourceBitmap] without a view: resultBlock gets the smoothed mask, the fine mask
     * (if any) and the cut-out.
     */
    fun simpleSegmentWithoutUI(
        context: Context, sourceBitmap: Bitmap, size: Int, level: KSizeLevel, segmentType: Int, isRelease: Boolean,
        resultBlock: (blurBitmap: Bitmap, ahqSegmentBitmap: Bitmap?, resultBitmap: Bitmap) -> Unit?
    )

    /**
     * The face, clothes, sky and region (roi) segmentations without a view: resultBlock gets the
     * mask, the cut-out and the engine's cut result.
     */
    fun simpleFaceSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, size: Int, roiDetect: Boolean, isRelease: Boolean, resultBlock: (hqSegmentBitmap: Bitmap, resultBitmap: Bitmap, cutoutResult: CutoutResult?) -> Unit?)
    fun simpleClothesSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, size: Int, isRelease: Boolean, resultBlock: (hqSegmentBitmap: Bitmap, resultBitmap: Bitmap?, cutoutResult: CutoutResult?) -> Unit?)
    fun simpleSkySegmentWithoutUI(context: Context, sourceBitmap: Bitmap, source: Int, isRelease: Boolean, resultBlock: (hqSegmentBitmap: Bitmap, resultBitmap: Bitmap?, cutoutResult: CutoutResult?) -> Unit?)
    fun simpleRoiFaceSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, size: Int, roiDetect: Boolean, isRelease: Boolean, resultBlock: (hqSegmentBitmap: Bitmap, resultBitmap: Bitmap, cutoutResult: CutoutResult?) -> Unit?)
    fun simpleRoiSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, size: Int, level: KSizeLevel, segmentType: Int, isRelease: Boolean, resultBlock: (blurBitmap: Bitmap, ahqSegmentBitmap: Bitmap?, resultBitmap: Bitmap, cutoutResult: CutoutResult?) -> Unit?)
    fun getSmoothBlurKsize(sourceBitmap: Bitmap, level: KSizeLevel): Int

    /** Segments [sourceBitmap] (or takes [maskBitmap]) and shows it under its mask, as showMask. */
    fun doSegment(sourceBitmap: Bitmap)
    fun doSegment(sourceBitmap: Bitmap, maskBitmap: Bitmap)
    fun doSegment(sourceBitmap: Bitmap, level: KSizeLevel)
    fun setFaceSegmentListener(faceSegmentListener: FaceSegmentView.FaceSegmentListener)
    fun useCloudAlgorithm(ok: Boolean)
    fun displayResult(ok: Boolean)

    /** The view that shows the picture under its mask, once conditionReady was reported. */
    fun getSegmentView(): View?
    fun setSegmentSize(maxReductionSize: Float)
    fun showMask(sourceBitmap: Bitmap, maskBitmap: Bitmap, orgmaskBitmap: Bitmap)
    fun showPaintSize(ok: Boolean)
    /** true paints the mask (brush), false erases it (rubber). */
    fun changeEditMode(useEraser: Boolean)
    fun isNextSetupEnable(): Boolean
    fun isPreSetupEnable(): Boolean
    /** After a save: the cut-out, the mask and the original mask. */
    fun getSegmentResult(): Array<Bitmap?>
    fun preSetup()
    fun nextSetup()
    fun saveSegmentEdit()
    fun cancelSegmentEdit()
    fun clearRes()
}
