/*
 * Handles the delayed-unlock dialog's outcomes for the edit activity. Unlocking closes the
 * activity, subscribing logs a click and routes to the subscribe page, and back is passed to the
 * activity.
 */
package com.cydelor.edit

import com.cydelor.base.ArouterHolder
import com.cydelor.base.dialog.SubscribeDelayUnlockDialog
import com.cydelor.base.util.RouteNavigator
import app.tracking2.EventTracker

class SubscribeUnlockListener(val activity: CombineEditActivity) : SubscribeDelayUnlockDialog.DelayUnlockListener {
    override fun onUnlocked() {
        activity.finish()
    }

    override fun onSubscribeClick() {
        EventTracker.logEvent("result_vip_popuup_click")
        activity.watermarkState = 2
        // Tags the subscribe page with result_popup as the place it was opened from.
        val postcard = ArouterHolder.getInstance().build("/other/subscribe").withString("open_from", "result_popup")
        RouteNavigator.navigate(postcard, activity)
    }

    override fun onBackPressed() {
        activity.onBackPressed()
    }
}
