package com.cydelor.base.util

import android.app.Activity
import com.bumptech.glide.Glide

/** Image loading follows a list page's state: paused with the page, resumed once it is idle again. */
object ActivityStateHelper {
    @JvmStatic
    fun onPause(activity: Activity) {
        if (!activity.isDestroyed) Glide.with(activity).pauseRequests()
    }

    @JvmStatic
    fun onIdleResume(activity: Activity) {
        if (!activity.isDestroyed) Glide.with(activity).resumeRequests()
    }
}
