/*
 * Offers two routes to a split-colours picture. handleSplitColorsWithoutUI renders one picture and
 * hands it to finishBlock. The page route takes its pictures through setSourceData and
 * setEffectConfig, reports through the EffectCallback and passes its finished picture to
 * getResult's block.
 */
package com.calnonex.component.base.component.splitcolors

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.ViewGroup
import com.calnonex.component.base.EffectCallback
import com.calnonex.component.base.EffectConfig
import com.cydelor.mediabridgelib.bean.Filter

/** The split-colours engine's component: colours a picture's parts apart, with or without a page. */
interface ISplitColorsComponent {
    /**
     * effectParam holds name and value pairs for the engine. maskPathList may be null, and
     * updateBitmap may arrive as null.
     */
    fun handleSplitColorsWithoutUI(filter: Filter, sourceBitmap: Bitmap, strength: Float, effectParam: MutableList<Pair<String, Any>>, maskPathList: Pair<String, Any>?, finishBlock: (updateBitmap: Bitmap?) -> Unit?)
    fun setEffectConfig(onePixelLayout: ViewGroup, clickEffectOnDown: Boolean, sourceBitmap: Bitmap?)
    fun setEffectConfig(effectConfig: EffectConfig?)
    fun setSourceData(bitmapList: List<Bitmap>, filterList: List<Any?>, strengthList: List<Float>, effectList: List<List<Pair<String, Any?>>>, maskList: List<Pair<String, Any?>>)
    fun setEffectCallback(callback: EffectCallback?)
    fun getImageArea(): RectF?
    fun getResult(finishBlock: (updateBitmap: Bitmap?) -> Unit)
    fun saveEditResult()
    fun cancelEdit()
    fun onDestory()
    fun onPause()
    fun onResume()
    fun clearRes()
}
