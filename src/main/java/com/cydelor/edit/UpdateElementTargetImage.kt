/*
 * Compresses the element's target image, then forcibly refreshes the current selection with the
 * loading progress reset.
 */
package com.cydelor.edit

import com.cydelor.base.bean.StaticElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun updateElementTargetImage(element: StaticElement, activity: CombineEditActivity) {
    element.compressTargetImage(activity)

    // Main.immediate runs the block without redispatch when already on the main thread.
    withContext(Dispatchers.Main.immediate) {
        activity.loadingDialog?.setProgress(0)
        activity.setResToLayer(activity.selectedIndex, true)
    }
}
