/*
 * Tracks vertical scrolling in a shared counter and decides when the back-to-top button shows.
 * Dragging hides it immediately. 600 ms after scrolling stops, the button shows if the list is
 * scrolled beyond one screen height and hides otherwise.
 */
package com.cydelor.home.main

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.BaseEditActivity
import com.cydelor.common.utils.Logger
import kotlin.reflect.KMutableProperty0

internal class ToTopScrollListener(
    private val activity: BaseEditActivity,
    private val currentScrollY: KMutableProperty0<Int>,
    private val toTop: ImageView,
    private val tag: String,
) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // dy is signed, so scrolling back up lowers the total; counting starts from the handle's
        // initial value, not from a measured position.
        currentScrollY.set(currentScrollY.get() + dy)
        Logger.debug(tag, "WTF onScrolled: currentScrollY:" + currentScrollY.get() + " dy:" + dy)
    }

    /**
     * A single Runnable instance lets removeCallbacks cancel a pending check by identity.
     */
    private val hideTask = Runnable { checkToTopVisibility(activity, currentScrollY, toTop) }

    private fun checkToTopVisibility(
        activity: BaseEditActivity,
        currentScrollY: KMutableProperty0<Int>,
        toTop: ImageView,
    ) {
        if (activity.isActivityDestroyed()) return
        // With heightPixels 2000, a total of 2500 shows the button and 1500 hides it; exactly 2000
        // also hides it.
        if ((currentScrollY.get() > activity.resources.displayMetrics.heightPixels)) {
            toTop.showWithSlide()
        } else {
            toTop.hideWithSlide()
        }
    }

    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        super.onScrollStateChanged(rv, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                Logger.debug(tag, "List Idle.")
                // Cancelling first keeps only one pending check, timed from the latest stop.
                toTop.removeCallbacks(hideTask)
                toTop.postDelayed(hideTask, 600)
            }

            RecyclerView.SCROLL_STATE_DRAGGING -> {
                Logger.debug(tag, "List DRAGGING:" + currentScrollY.get())
                if (activity.isActivityDestroyed()) return
                toTop.removeCallbacks(hideTask)
                toTop.hideWithSlide()
            }

            RecyclerView.SCROLL_STATE_SETTLING -> {
                Logger.debug(tag, "List Settling")
            }
        }
    }
}
