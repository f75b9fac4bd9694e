/*
 * Defines a beauty component: one method processes a single bitmap without UI, while the others
 * load sources, set callback and config, and read, save, cancel or clear results.
 */
package com.calnonex.component.base.component.beauty

import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.IBaseComponent

interface IBeautyComponent : IBaseComponent {

    /**
     * Returns nothing; the bitmap comes back through onResult, and faceDetect defaults to true.
     */
    fun handleBeautyWithoutUI(
        viewGroup: ViewGroup, faceDetect: Boolean = true, bmpSourceInput: Bitmap,
        valueSmooth: Float,
        valueWhiten: Float,
        onResult: (Bitmap) -> Unit
    )

    fun setSourceData(
        mBmpSourceList: List<Bitmap>,
        beautyValuesVig: List<Float>,
        beautyValuesWhiten: List<Float>
    )

    fun getResult(): Array<Bitmap>

    fun saveEditResult()

    fun cancelEdit()

    fun clearRes()

    fun setBeautyCallback(callback: IBeautyCallback)

    fun setBeautyConfig(config: IBeautyConfig)
}
