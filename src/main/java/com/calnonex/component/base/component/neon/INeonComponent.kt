/*
 * Declares a neon effect component built on a Filter. handleNeonWithoutUI applies the filter at a
 * strength, with an optional matrix and mask, and passes the bitmap to a callback. setSourceData
 * and setEffectConfig set up an editor inside a ViewGroup, and that editor returns its output
 * through getResult. Edits are kept or dropped with saveEditResult and cancelEdit.
 */
package com.calnonex.component.base.component.neon

import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.annotation.ColorInt
import app.bitmap.BitmapPool
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.EffectCallback
import com.calnonex.component.base.EffectConfig
import com.calnonex.component.base.IBaseComponent

interface INeonComponent: IBaseComponent {

    override var bmpPool: BitmapPool
        get() = super.bmpPool
        set(value) {
            super.bmpPool = value
        }

    fun handleNeonWithoutUI(filter: Filter, sourceBmp: Bitmap, strength: Float, matrix: FloatArray?,maskBmp:Bitmap?, finishBlock: (Bitmap) -> Unit)

    fun setSourceData(filter: Filter, sourceBmp: Bitmap, strength: Float, maskBmp: Bitmap?)



    fun setEffectConfig(viewGroup: ViewGroup, isBundled: Boolean, maskBitmap: Bitmap)

    fun getTemplateRatio(): Float

    /**
     * The callback's bitmap is nullable, so callers must handle a missing result.
     */
    fun getResult(block: (Bitmap?) -> Unit)

    fun saveEditResult()

    fun setEffectConfig(effectConfig: EffectConfig)

    fun setEffectCallback(effectCallback: EffectCallback)

    fun setBorderColor(@ColorInt color: Int)

    fun clearRes()

    fun cancelEdit()

    fun setShowBmp(showBmp: Bitmap)

    fun onResume()

    fun onPause()

    fun onDestory()

}
