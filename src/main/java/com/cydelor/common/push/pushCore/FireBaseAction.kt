package com.cydelor.common.push.pushCore

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.tracking2.EventTracker

/**
 * Handles the page that a tapped push started. When the app was in the background the push's data
 * (actiontype, weburl, ...) arrives as the launch intent's extras: an open-browser push (actiontype
 * 2) with a web address opens it, and every tapped push is counted.
 */
class FireBaseAction private constructor() {

    fun initFireBaseNotification(activity: Activity, intent: Intent?) {
        val actionType = intent?.getStringExtra("actiontype") ?: return
        EventTracker.logEvent("push_click")
        val webUrl = intent.getStringExtra("weburl")
        if (actionType == "2" && !TextUtils.isEmpty(webUrl)) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        intent.removeExtra("actiontype")
    }

    companion object {
        private val instance = FireBaseAction()

        @JvmStatic
        fun getInstance(): FireBaseAction = instance
    }
}
