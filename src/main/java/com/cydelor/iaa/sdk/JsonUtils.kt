package com.cydelor.iaa.sdk

import app.tracking2.EventTracker

/**
 * First-launch state of the IAA sdk. The splash marks a fresh install, and the first launch is
 * reported to the event trackers.
 */
object JsonUtils {

    private var firstLaunch = false

    fun setFirstLaunch(firstLaunch: Boolean) {
        this.firstLaunch = firstLaunch
    }

    fun isFirstLaunch(): Boolean = firstLaunch

    fun reportFirstLaunch() {
        EventTracker.logEvent("first_launch")
    }
}
