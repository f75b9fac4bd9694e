package com.cydelor.edit.aiphoto

import com.cydelor.edit.StringRes
import kotlinx.coroutines.delay
import toast.ToastUtil

internal suspend fun AiPhotographEditActivity.continueWithLastFrame() {
    // Give the pending result up to three seconds before giving up with a toast.
    if (!lastFrameDeferred.isCompleted) {
        showLoadingDialog()
        // Always waits the full three seconds, even if the result arrives sooner.
        delay(3_000)
        dismissLoadingDialog()
        if (!lastFrameDeferred.isCompleted) {
            ToastUtil.show(this, getString(StringRes.imageLoadFailed))
            return
        }
    }
    // The deferred is complete here, so this returns without suspending.
    val path = lastFrameDeferred.await()
    secondImagePath = path
    jumpWithImage()
}
