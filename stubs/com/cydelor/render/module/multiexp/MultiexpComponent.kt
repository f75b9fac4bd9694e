/*
 * Stand-in for the render engine's multi-exposure (face swap) effect, a native renderer that is not
 * in the tree. It renders nothing: a picture handed to it comes back as it is, and it keeps no
 * face box or touch state.
 */
package com.cydelor.render.module.multiexp

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.ViewGroup
import com.calnonex.component.base.EffectCallback
import com.calnonex.component.base.EffectConfig
import com.calnonex.component.base.component.multiexp.IMultiExpComponent
import com.cydelor.mediabridgelib.bean.Filter

class MultiexpComponent : IMultiExpComponent {
    private var showBmp: Bitmap? = null
    private var matrix: FloatArray? = null

    override fun handleMultiExpWithoutUI(multiExpFilter: Filter, sourceBitmap: Bitmap, strength: Float, matrixParam: Pair<String, Any?>, maskParam: Pair<String, Any?>, finishBlock: (Bitmap) -> Unit) = finishBlock(sourceBitmap)

    override fun handleMultiExpWithoutUI(multiExpFilter: Filter, commonFilter: Filter?, commonFilterStrength: Float?, sourceBitmap: Bitmap, strength: Float, matrixParam: Pair<String, Any?>, maskParam: Pair<String, Any?>, finishBlock: (Bitmap) -> Unit) = finishBlock(sourceBitmap)

    override fun getResult(finishBlock: (Bitmap) -> Unit) {
        showBmp?.let(finishBlock)
    }

    override fun setSourceData(sourceShowBitmaps: List<Bitmap>, filterList: List<Any>, strengthList: List<Float>, paramList: List<Pair<String, Any?>>, useFaceProtect: Boolean) {
        showBmp = sourceShowBitmaps.firstOrNull()
    }

    override fun setSourceData(multiExpFilter: Filter, commonFilter: Filter?, commonFilterStrength: Float?, sourceBitmap: Bitmap, strength: Float, maskParam: Pair<String, Any?>, useFaceProtect: Boolean) {
        showBmp = sourceBitmap
    }

    override fun setEffectConfig(bottomList: ViewGroup, isBundled: Boolean, bitmap: Bitmap) {
        showBmp = bitmap
    }

    override fun setShowBmp(showBmp: Bitmap) {
        this.showBmp = showBmp
    }

    override fun getMatrix(): FloatArray? = matrix

    override fun setMatrix(matrix: FloatArray?) {
        this.matrix = matrix
    }

    override fun getImageArea(): RectF = showBmp?.let { RectF(0f, 0f, it.width.toFloat(), it.height.toFloat()) } ?: RectF()

    override fun clearRes() {
        showBmp = null
    }

    override fun resetTouchView() = Unit
    override fun saveEditResult() = Unit
    override fun cancelEdit() = Unit
    override fun doLandmarkDetector(src: Bitmap) = Unit
    override fun setEffectConfig(effectConfig: EffectConfig) = Unit
    override fun setEffectCallback(effectCallback: EffectCallback) = Unit
    override fun setBorderColor(color: Int) = Unit
    override fun enableTouch(canMove: Boolean, canScale: Boolean) = Unit
    override fun onResume() = Unit
    override fun onPause() = Unit
    override fun onDestory() = Unit
}
