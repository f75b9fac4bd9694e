package com.cydelor.iaa.sdk.common

import android.content.Context
import app.tracking2.EventTracker
import com.cydelor.common.utils.Logger
import com.cydelor.iaa.sdk.IaaAdsAnalytic2

/**
 * The app's events as the IAA sdk sees them: each goes to the app's tracking and to the auto-event
 * analysis; an auto event whose conditions hold is sent through the app's tracking.
 */
object EventStore {

    private const val TAG = "EventStore"

    /** The event that each shown ad's revenue is tracked under, with the param [PARAM_REVENUE]. */
    const val AD_REVENUE_EVENT = "ad_impression_revenue"
    const val PARAM_REVENUE = "revenue"

    fun logEvent(context: Context, eventName: String) {
        EventTracker.logEvent(eventName)
        IaaAdsAnalytic2.track(eventName)
    }

    /** One shown ad's revenue (eCPM / 1000, in dollars). */
    fun logAdRevenue(context: Context, revenue: Double) {
        IaaAdsAnalytic2.track(AD_REVENUE_EVENT, mapOf(PARAM_REVENUE to revenue.toString()))
    }

    /** An auto event's conditions held for the first time. */
    fun saveEvent(context: Context?, eventName: String) {
        Logger.debug(TAG, "auto event $eventName")
        EventTracker.logEvent(eventName)
    }
}
