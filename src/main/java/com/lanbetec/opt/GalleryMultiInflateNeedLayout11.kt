/*
 * Handles an (action, index) event from an item in the photo adjust view: action 6 removes the
 * item at that index, and action 3 logs a crop click and makes that item the current clip target.
 */
package com.lanbetec.opt

import app.tracking2.EventTracker
import com.lanbetec.MvSelectPhotoAdjustView

class GalleryMultiInflateNeedLayout11 : (Int, Int) -> Unit {
    /**
     * Any other action value is ignored.
     */
    override fun invoke(action: Int, index: Int) {
        if (action == 6) {
            adjustView.removeItem(index)
        }else if (action == 3) {
            // action 3 is the crop button of the item at index
            EventTracker.logEvent("album_crop_click")
            // getElementAt can return null here; run then skips setCurClipItem, although the click
            // has already been logged.
            val item = adjustView.getElementAt(index)
            item?.run {
                adjustView.setCurClipItem(this)
            }
        }
    }

    /**
     * Must be assigned before invoke runs, or reading it throws.
     */
    lateinit var adjustView: MvSelectPhotoAdjustView

}
