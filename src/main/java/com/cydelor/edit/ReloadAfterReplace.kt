package com.cydelor.edit

suspend fun reloadAfterReplace(activity: CombineEditActivity) {
    activity.getLoadingDialog()?.setProgress(0)
    activity.resetLastFrame()
    activity.setRestoreDelayException(true)
    // Progress and the last frame are reset before the current selection is applied again.
    activity.applySelectedIndex(activity.getSelectedIndex(), false)
}
