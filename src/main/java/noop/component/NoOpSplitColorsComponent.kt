/*
 * Implements the split-colors interface without doing any work: handleSplitColorsWithoutUI and
 * getResult accept a finishBlock but never call it, and setSourceData and both setEffectConfig
 * overloads keep nothing. The lifecycle calls onPause, onResume and onDestory may come in any
 * order, since there is no state for them to change.
 */
package noop.component

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.EffectCallback
import com.calnonex.component.base.EffectConfig
import com.calnonex.component.base.component.splitcolors.ISplitColorsComponent
import kotlin.Pair

/**
 * 分色组件 No-Op 实现
 */
class NoOpSplitColorsComponent : ISplitColorsComponent {

    override fun handleSplitColorsWithoutUI(filter: Filter, sourceBitmap: Bitmap, strength: Float, effectParam: MutableList<Pair<String, Any>>, maskPathList: Pair<String, Any>?, finishBlock: (updateBitmap: Bitmap?) -> Unit?) { }

    override fun setEffectConfig(onePixelLayout: ViewGroup, clickEffectOnDown: Boolean, sourceBitmap: Bitmap?) { }

    override fun setSourceData(bitmapList: List<Bitmap>, filterList: List<Any?>, strengthList: List<Float>, effectList: List<List<Pair<String, Any?>>>, maskList: List<Pair<String, Any?>>) { }

    override fun setEffectCallback(callback: EffectCallback?) { }

    /**
     * Null because no image is ever laid out.
     */
    override fun getImageArea(): RectF? = null

    override fun getResult(finishBlock: (updateBitmap: Bitmap?) -> Unit) { }

    override fun saveEditResult() { }

    override fun cancelEdit() { }

    override fun onDestory() { }

    override fun onPause() { }

    override fun onResume() { }

    override fun setEffectConfig(effectConfig: EffectConfig?) { }

    override fun clearRes() { }
}
