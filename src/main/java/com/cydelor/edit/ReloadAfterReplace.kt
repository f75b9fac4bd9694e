/*
 * Resets progress and the last frame, flags a delayed restore, then reloads the selected layer.
 */
package com.cydelor.edit

suspend fun reloadAfterReplace(activity: CombineEditActivity) {
    activity.loadingDialog?.setProgress(0)
    activity.resetLastFrame()
    activity.restoreDelayed = true
    activity.setResToLayer(activity.selectedIndex, false)
}
