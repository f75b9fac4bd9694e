/*
 * Sends ad analytics events to Firebase Analytics and to UniversalTracker, and sends crash notes
 * to Crashlytics. trackFirebaseEvent makes sure the event carries a Bundle, building one from its
 * string params when needed, before logFirebaseEvent applies the revenue setting.
 * trackFacebookEvent goes through logFacebookEvent, which stops when the setting disables that
 * channel. AdSetting is checked on every call, so a changed setting applies from the next event
 * on.
 */
package com.cydelor.plutussdk.manager

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cydelor.common.utils.Logger
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.EventDataCreator
import com.cydelor.plutussdk.AdSetting
import tracking.AnalyticsEvent

internal class AdEventManager(
    private val ctx: Context,
    private val setting: AdSetting,
) {

    private fun logFacebookEvent(event: AnalyticsEvent) {
        Logger.debug(
            LOG_TAG,
            "[AdEvent] onFaceBookEvent id: ${event.id}, params:${event.params?.toString() ?: "null"}",
        )
        if (setting.isFacebookDisabled()) {
            return
        }
        val data = EventDataCreator.createFaceBookEventData(event.id, params = event.params)
        UniversalTracker.getInstance().trackFacebookEvent(data)
    }

    private fun logFirebaseEvent(event: AnalyticsEvent) {
        Logger.debug(
            LOG_TAG,
            "[AdEvent] onFirebaseEvent check id: ${event.id}, isRevenue: ${event.isRevenue}, params:${event.bundle?.toString() ?: "null"}",
        )
        val bundle = event.bundle ?: return
        // Revenue events are dropped while revenue logging is off; non-revenue events always pass
        // this check.
        if (event.isRevenue && !setting.isRevenueEnabled()) {
            return
        }
        Logger.debug(
            LOG_TAG,
            "[AdEvent] onFirebaseEvent start id: ${event.id}, isRevenue: ${event.isRevenue}, params:${bundle.toString()}",
        )
        FirebaseAnalytics.getInstance(ctx).logEvent(event.id, bundle)
    }

    fun trackFacebookEvent(event: AnalyticsEvent) {
        logFacebookEvent(event)
    }

    fun trackFirebaseEvent(event: AnalyticsEvent) {
        when {
            event.bundle != null -> logFirebaseEvent(event)
            event.params != null -> {
                val bundle = Bundle().also {
                    // Every value goes in with putString, so a param such as "placementId" to "3"
                    // reaches Firebase as text.
                    event.params!!.forEach { (k, v) ->
                        it.putString(k, v)
                    }
                }
                // The bundle is stored back on the event, so a later call on the same event takes
                // the bundle branch and reuses it.
                event.bundle = bundle
                logFirebaseEvent(event)
            }

            else -> {
                // With neither a bundle nor params, an empty Bundle still lets the event id be
                // logged.
                event.bundle = Bundle()
                logFirebaseEvent(event)
            }
        }
    }

    fun recordCrash(info: String) {
        // The text is wrapped in a new Exception, so the recorded stack trace points here, not at
        // the place that failed.
        FirebaseCrashlytics.getInstance().recordException(Exception(info))
    }

    companion object {
        private const val LOG_TAG = "[Plutus]AdEventManager"
    }
}
