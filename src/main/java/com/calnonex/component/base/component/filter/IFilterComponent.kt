/*
 * Offers two routes to a filtered picture. handleFilterWithoutUI renders one source bitmap and
 * hands its result, which may be null, to finishBlock. The page route takes its pictures through
 * setSourceData and setEffectConfig, and reports through the callback set with setEffectCallback.
 */
package com.calnonex.component.base.component.filter

import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.EffectCallback
import com.calnonex.component.base.EffectConfig
import com.calnonex.component.base.IBaseComponent
import com.cydelor.mediabridgelib.bean.Filter

/** The filter engine's component: renders pictures with a filter, with or without a page. */
interface IFilterComponent : IBaseComponent {
    fun handleFilterWithoutUI(onePixelEffect: Boolean, filter: Filter, sourceBitmap: Bitmap, alpha: Float, finishBlock: (Bitmap?) -> Unit)
    fun setSourceData(bitmapList: List<Bitmap?>, effect: Any?, alpha: Float, useFaceDetect: Boolean)
    fun setSourceData(bitmapList: MutableList<Bitmap>, effect: Any?, alpha: Float)
    fun setEffectConfig(onePixelLayout: ViewGroup, onePixelEffect: Boolean)
    fun setEffectConfig(filterConfig: EffectConfig?)
    /**
     * EffectCallback is IFilterCallback under another name, so the rendered pictures arrive
     * through finishHandleEffect(bitmapList).
     */
    fun setEffectCallback(callback: EffectCallback?)
    fun saveEditResult()
    fun cancelEdit()
    fun clearRes()
    fun onResume()
    fun onPause()
    fun onDestory()
}
