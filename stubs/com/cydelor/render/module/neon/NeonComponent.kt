/*
 * Stand-in for the render engine's neon effect, a native renderer that is not in the tree. It
 * renders nothing: a picture handed to it comes back as it is.
 */
package com.cydelor.render.module.neon

import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.EffectCallback
import com.calnonex.component.base.EffectConfig
import com.calnonex.component.base.component.neon.INeonComponent
import com.cydelor.mediabridgelib.bean.Filter

class NeonComponent : INeonComponent {
    private var showBmp: Bitmap? = null

    override fun handleNeonWithoutUI(filter: Filter, sourceBmp: Bitmap, strength: Float, matrix: FloatArray?, maskBmp: Bitmap?, finishBlock: (Bitmap) -> Unit) = finishBlock(sourceBmp)

    override fun setSourceData(filter: Filter, sourceBmp: Bitmap, strength: Float, maskBmp: Bitmap?) {
        showBmp = sourceBmp
    }

    override fun setShowBmp(showBmp: Bitmap) {
        this.showBmp = showBmp
    }

    override fun getResult(block: (Bitmap?) -> Unit) = block(showBmp)

    /** The picture's own ratio (width / height), 1 before one is set. */
    override fun getTemplateRatio(): Float = showBmp?.let { it.width.toFloat() / it.height } ?: 1f

    override fun clearRes() {
        showBmp = null
    }

    override fun setEffectConfig(viewGroup: ViewGroup, isBundled: Boolean, maskBitmap: Bitmap) = Unit
    override fun saveEditResult() = Unit
    override fun setEffectConfig(effectConfig: EffectConfig) = Unit
    override fun setEffectCallback(effectCallback: EffectCallback) = Unit
    override fun setBorderColor(color: Int) = Unit
    override fun cancelEdit() = Unit
    override fun onResume() = Unit
    override fun onPause() = Unit
    override fun onDestory() = Unit
}
