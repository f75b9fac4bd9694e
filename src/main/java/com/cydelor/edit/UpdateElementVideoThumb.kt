/*
 * Creates the element's video thumbnail, then resets loading progress and forcibly reselects the
 * current index on the main thread.
 */
package com.cydelor.edit

import com.cydelor.base.bean.StaticElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun updateElementVideoThumb(element: StaticElement, activity: CombineEditActivity) {
    element.createVideoThumb(activity)

    withContext(Dispatchers.Main.immediate) {
        activity.loadingDialog?.setProgress(0)
        activity.setResToLayer(activity.selectedIndex, true)
    }
}
