package com.cydelor.edit

import android.content.Intent
import android.util.Log
import com.cydelor.base.bean.StaticElement
import com.cydelor.common.utils.Logger
import kotlin.jvm.internal.Ref

/** 替换绑定资源 */
class ResourceReplaceCallback(
    val intent: Intent?,
    val activity: CombineEditActivity,
    val changed: Ref.BooleanRef,
) : (Int) -> Unit {

    /**
     * The int argument is ignored, and without a non-empty elementList extra no loading dialog is
     * shown.
     */
    override fun invoke(value: Int) {
        intent?.getParcelableArrayListExtra<StaticElement>("elementList")?.takeIf { it.isNotEmpty() }?.let {
            activity.showLoadingDialog()
            Log.d("CombineEditActivity", "Replace resource done.")
            activity.getLoadingDialog()?.setProgress(0)
            val effectChanged = arrayListOf<Int>()
            it.forEachIndexed { index, element ->
                element ?: return@forEachIndexed
                // Replacements are matched to current elements by index, and entries past the end
                // of the current list are skipped.
                activity.getElements()?.getOrNull(index)?.run {
                    // Only indices with an effect path that compareElements flags go on to a full
                    // reinit below.
                    if (!element.localImageEffectPath.isNullOrEmpty()
                        && CombineEditActivity.compareElements(this@ResourceReplaceCallback.activity, this, element)
                    ) {
                        Logger.debug("CombineEditActivity", "Element at index $index will be update completely.")
                        effectChanged.add(index)
                    }
                    // Filter fields are copied only when both the filter path and the effect path
                    // are set.
                    if (!element.filterPath.isNullOrEmpty() && !element.localImageEffectPath.isNullOrEmpty()) {
                        localImageEffectPath = element.localImageEffectPath
                        filterPath = element.filterPath
                        intensityMap = element.intensityMap
                        filterName = element.filterName
                        applyFilterEffect(this, this@ResourceReplaceCallback.activity)
                    }
                }
            }
            // With no flagged index, progress jumps to 100. Otherwise playback reinitialises from
            // time 0 for the flagged indices only.
            if (effectChanged.isNotEmpty()) {
                Logger.debug("CombineEditActivity", "filter changed.")
                this.changed.element = true
                activity.setNeedReinit(true)
                activity.setReplacedFlag(true)
                activity.setSeekTime(0L)
                activity.resetLastFrame()
                activity.applyFilterResources(effectChanged.toTypedArray())
            } else {
                activity.getLoadingDialog()?.setProgress(100)
            }
        }
    }
}
