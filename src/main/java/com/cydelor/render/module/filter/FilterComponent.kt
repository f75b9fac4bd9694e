package com.cydelor.render.module.filter

import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.component.filter.IFilterCallback
import com.cydelor.mediabridgelib.bean.Filter
import com.ufoto.render.engine.view.RenderSurface

/**
 * The render module's filter component: renders pictures with a filter on the engine's surface,
 * which it puts into the layout it is configured with, and reports to its callback.
 */
class FilterComponent {
    private var callback: IFilterCallback? = null
    private var surface: RenderSurface? = null

    fun setEffectCallback(callback: IFilterCallback?) {
        this.callback = callback
    }

    /** Puts the render surface into [layout]; the callback hears conditionReady once it is attached. */
    fun setEffectConfig(layout: ViewGroup, onePixelEffect: Boolean) {
        surface = RenderSurface(layout.context).also {
            layout.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            it.post { callback?.conditionReady() }
        }
    }

    /** Renders each picture with [effect] (a [Filter]) at [alpha] and hands the results to the callback. */
    fun setSourceData(bitmapList: List<Bitmap?>, effect: Any?, alpha: Float, useFaceDetect: Boolean) {
        val view = surface ?: return
        callback?.startHandleEffect()
        val results = bitmapList.map { it?.let { bitmap -> view.render(bitmap, (effect as? Filter)?.path, alpha) } }
        callback?.finishHandleEffect(results)
        callback?.finishHandleEffect()
    }

    fun onResume() = Unit

    fun onPause() = Unit

    fun onDestory() {
        callback?.cancelListener()
        callback = null
    }

    fun clearRes() {
        surface?.setImageDrawable(null)
    }
}
