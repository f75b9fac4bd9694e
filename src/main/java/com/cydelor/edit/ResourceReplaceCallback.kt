/*
 * Applies the elements that a page returned in an Intent to the activity's current elements,
 * matching them by list index. Indices whose effect changed are collected, and only those are sent
 * to setResToLayer after the activity's reinit flags are set. If none changed, the loading dialog
 * goes straight to full. The shared BooleanRef lets the caller see whether anything changed.
 */
package com.cydelor.edit

import android.content.Intent
import android.util.Log
import com.cydelor.base.bean.StaticElement
import com.cydelor.common.utils.Logger
import com.cydelor.mediabridgelib.bean.Filter
import kotlin.jvm.internal.Ref

/** 替换绑定资源 */
class ResourceReplaceCallback(
    val intent: Intent?,
    val activity: CombineEditActivity,
    val changed: Ref.BooleanRef,
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        // A missing intent, a missing extra or an empty list makes the call do nothing, and the
        // dialog is not shown.
        intent?.getParcelableArrayListExtra<StaticElement>("elementList")?.takeIf { it.isNotEmpty() }?.let {
            activity.showLoadingDialog()
            Log.d("CombineEditActivity", "Replace resource done.")
            activity.loadingDialog?.setProgress(0)
            val effectChanged = arrayListOf<Int>()
            it.forEachIndexed { index, element ->
                element ?: return@forEachIndexed
                // getOrNull skips incoming entries past the end of the current list; for example,
                // 4 returned against 3 current ignores index 3.
                activity.elements?.getOrNull(index)?.run {
                    // Only indices with an effect path that isFilterChanged flags go on to a full
                    // reinit below.
                    if (!element.localImageEffectPath.isNullOrEmpty()
                        && this@ResourceReplaceCallback.activity.isFilterChanged(element, this)
                    ) {
                        Logger.debug("CombineEditActivity", "Element at index $index will be update completely.")
                        effectChanged.add(index)
                    }
                    // Both paths must be non-empty. This copy runs after the change check above,
                    // so that check compared against the element's previous fields.
                    if (!element.filterPath.isNullOrEmpty() && !element.localImageEffectPath.isNullOrEmpty()) {
                        localImageEffectPath = element.localImageEffectPath
                        filterPath = element.filterPath
                        intensityMap = element.intensityMap
                        filterName = element.filterName
                        applyFilterEffect(this, this@ResourceReplaceCallback.activity)
                    }
                }
            }
            // For example, if only index 1 changed, setResToLayer receives [1] and seekTime is
            // reset to 0.
            if (effectChanged.isNotEmpty()) {
                Logger.debug("CombineEditActivity", "filter changed.")
                this.changed.element = true
                activity.needReinit = true
                activity.replacedFlag = true
                activity.seekTime = 0L
                activity.resetLastFrame()
                activity.setResToLayer(effectChanged.toTypedArray())
            } else {
                activity.loadingDialog?.setProgress(100)
            }
        }
    }
}

/** Puts the element's filter path and name into its filter, as the filter page hands it over. */
internal fun applyFilterEffect(element: StaticElement, activity: CombineEditActivity) {
    element.filter = Filter(element.filterPath, element.filterName)
}
