/*
 * Hides the loading dialog and opens the gallery for any selected template, unless the activity is
 * finishing or destroyed.
 */
package com.cydelor.home.main

class HideLoadingTask(
    private val activity: HomeActivity
) : Runnable {
    override fun run() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.loadingDialog!!.hide()
            activity.selectedTemplate?.let {
                activity.preToGallery(it)
            }
        }
    }
}
