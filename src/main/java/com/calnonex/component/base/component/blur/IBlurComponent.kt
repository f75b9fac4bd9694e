/*
 * Defines a blur component whose view is a SegmentComponentView: it takes an image, tunes rubber
 * size and blur effect, and saves, cancels, clears or returns results.
 */
package com.calnonex.component.base.component.blur

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.facesegment.FaceSegmentView
import com.cydelor.facesegment.SegmentComponentView
import com.calnonex.component.base.IBaseComponent
import com.calnonex.component.base.component.static_edit.icellview.IAction

interface IBlurComponent : IBaseComponent {
    fun setImage(bitmap: Bitmap)

    fun getComponentView(): SegmentComponentView?

    fun getBlurWithoutUI(
        context: Context,
        action: IAction,
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap,
        onResult: (Bitmap) -> Unit
    )

    /**
     * Like the IAction overload above, this processes sourceBitmap with maskBitmap without UI and
     * reports through onResult, but takes a nullable bokeh type and an integer rubber size.
     */
    fun getBlurWithoutUI(
        context: Context,
        bokeType: FaceSegmentView.BokehType?,
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap,
        rubberSize: Int,
        onResult: (Bitmap) -> Unit
    )

    fun updateRubberSize(size: Float)

    fun updateBlurEffect(bokeType: FaceSegmentView.BokehType?, size: Int)

    fun showPaintSize(show: Boolean)

    fun changeConfigForRubber(config: Int)

    fun saveBlurResult()

    fun cancelBlurEdit()

    fun clearRes()

    fun setBlurCallback(callback: IBlurCallback)

    fun setBlurConfig(config: IBlurConfig)

    fun getBlurResult(): Array<Bitmap>
}
