package com.cydelor.base.util

import android.app.Activity
import app.router.PostcardBuilder
import com.cydelor.common.utils.Logger

/**
 * Opens the page of a postcard from an activity, and finishes the caller when asked.
 */
object RouteNavigator {

    @JvmStatic
    @JvmOverloads
    fun navigate(postcard: PostcardBuilder, activity: Activity, finish: Boolean = false) {
        val intent = postcard.toIntent(activity)
        if (intent == null) {
            Logger.warn("RouteNavigator", "no page for route ${postcard.getPath()}")
            return
        }
        activity.startActivity(intent)
        if (finish) {
            activity.finish()
        }
    }
}
