package com.cydelor.base.util

import android.app.Activity
import android.content.Intent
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

    /**
     * Goes back to an earlier page of the flow: its running instance comes to the front (or it
     * opens anew); the current page finishes when asked, sliding out to the right when backAnim.
     */
    @JvmStatic
    fun navigateBack(postcard: PostcardBuilder, activity: Activity, finish: Boolean, backAnim: Boolean) {
        navigate(postcard.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), activity, finish)
        if (backAnim) {
            @Suppress("DEPRECATION")
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        }
    }

    /** Opens the page of a postcard for a result with [requestCode]. */
    @JvmStatic
    fun navigateForResult(postcard: PostcardBuilder, activity: Activity, requestCode: Int) {
        val intent = postcard.toIntent(activity)
        if (intent == null) {
            Logger.warn("RouteNavigator", "no page for route ${postcard.getPath()}")
            return
        }
        @Suppress("DEPRECATION")
        activity.startActivityForResult(intent, requestCode)
    }
}
