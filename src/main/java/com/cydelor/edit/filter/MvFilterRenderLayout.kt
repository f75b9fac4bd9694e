/*
 * Shows a decoded image with a selectable filter, handing the actual rendering to a
 * FilterComponent that reports back to this view through IFilterCallback. Images are decoded on an
 * IO coroutine, and the bitmap is handed back to the main thread. There applyFilter pushes the
 * current bitmap, filter and strength into the component. Every setter ends in applyFilter, which
 * does nothing until both a filter and a bitmap exist, so setImage and setFilter may be called in
 * either order. Lifecycle events are forwarded to the component, and ON_DESTROY releases it and
 * cancels the coroutine scope.
 */
package com.cydelor.edit.filter

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.cydelor.base.bean.StaticElement
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.Logger
import com.cydelor.edit.IdRes
import com.cydelor.mediabridgelib.bean.Filter
import com.cydelor.render.module.filter.FilterComponent
import com.calnonex.component.base.component.filter.IFilterCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MvFilterRenderLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), LifecycleEventObserver,
    IFilterCallback {

    companion object {
        private const val TAG = "MvFilterRenderLayout"

        // 加载图片时的最大宽高
        private const val COMMON_RESOLUTION = 1080
    }

    private var sourceBitmap: Bitmap? = null
    private var filter: Filter? = null
    /**
     * Default strength, used until setFilter or setStrength replaces it.
     */
    private var strength: Float = 0.75f

    // 标记渲染条件是否满足
    private var conditionMet = false

    // 标记渲染是否在挂起（等待渲染条件满足后再渲染）
    private var renderPending = false

    /**
     * Runs on the main dispatcher and is cancelled on ON_DESTROY, after which setImage no longer
     * delivers a bitmap.
     */
    private val scope = MainScope()
    private val filterComponent = FilterComponent()

    init {
        id = IdRes.filterRenderLayout
        // Registers this view as the receiver of the component's callbacks, which is how
        // conditionReady arrives here.
        filterComponent.setEffectCallback(this)
        filterComponent.setEffectConfig(this, true)
    }

    private fun markConditionReady() {
        conditionMet = true
        // 若渲染有等待中的需求，立即执行
        if (renderPending) {
            // The flag is cleared before rendering so that one pending request renders only once.
            renderPending = false
            applyFilter()
        }
    }

    fun setImage(element: StaticElement, done: () -> Unit = {}) {
        scope.launch(Dispatchers.IO) {
            // The decode is bounded to 1080 by 1080; a null result returns without touching the
            // current bitmap or calling done.
            val bitmap = BitmapUtils.decodeFile(
                element.localImageTargetPath.orEmpty(),
                COMMON_RESOLUTION,
                COMMON_RESOLUTION
            )
            if (bitmap != null) {
                // Recycle the old bitmap only after a new one has loaded, so a failed load keeps
                // the current image rendered.
                // Rendering and the done callback run on the main thread; only decoding happens on
                // IO.
                withContext(Dispatchers.Main) {
                    BitmapUtils.recycleBitmap(sourceBitmap)
                    sourceBitmap = bitmap
                    applyFilter()
                    done.invoke()
                }
            }
        }
    }

    fun applyFilter() {
        Logger.debug(TAG, "Filter now = $filter, strength=$strength")
        // If an image loads before any filter is chosen, nothing renders until setFilter supplies
        // one.
        if (filter == null) return

        // Without a bitmap, the filter and strength are only stored, and the next successful
        // setImage renders with them.
        sourceBitmap?.let { bitmap ->
            filterComponent.setSourceData(listOf(bitmap), filter, strength, false)
        }
    }

    fun setFilter(filter: Filter, strength: Float) {
        Logger.debug(TAG, "Filter changed= $filter , strength=$strength")
        this.filter = filter
        this.strength = strength
        applyFilter()
    }

    override fun cancelListener() {
        Logger.debug(TAG, "cancel listener.")
    }

    override fun conditionReady() {
        Logger.debug(TAG, "condition ready.")
        // 核心：条件满足时标记并触发渲染
        markConditionReady()
    }

    /**
     * This only re-renders if a filter has already been set.
     */
    fun setStrength(strength: Float) {
        Logger.debug(TAG, "Filter strength changed=$strength")
        this.strength = strength
        applyFilter()
    }

    override fun finishHandleEffect() {
        Logger.debug(TAG, "finish effect.")
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> filterComponent.onResume()
            Lifecycle.Event.ON_PAUSE -> {
                // 页面暂停时重置渲染条件（需重新等待条件满足）
                conditionMet = false
                filterComponent.onPause()
            }

            // The component is released first; cancelling the scope then makes an in-flight
            // setImage fail at its switch to the main thread, so it never renders.
            Lifecycle.Event.ON_DESTROY -> {
                filterComponent.onDestory()
                filterComponent.clearRes()
                scope.cancel()
            }

            else -> Unit
        }
    }

    override fun startHandleEffect() {
        Logger.debug(TAG, "start effect.")
    }

    override fun finishHandleEffect(bitmapList: List<Bitmap?>) {
        Logger.debug(TAG, "finish effect with bitmaps.")
    }
}
