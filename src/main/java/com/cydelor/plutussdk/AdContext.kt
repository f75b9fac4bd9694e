package com.cydelor.plutussdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.manager.AdEventManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import tracking.AnalyticsEvent

/**
 * What the parts of the ad SDK share: the application, the settings, the current activity (ad
 * networks load and show on one), a main-thread coroutine scope, and the analytics that the ad
 * events go to (Firebase, through AdEventManager).
 */
class AdContext(val context: Context, val config: AdSetting) {

    val activityHolder = ActivityHolder()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val events = ArrayList<AnalyticsEvent>()
    private val eventManager = AdEventManager(context, config)

    init {
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(activityHolder)
    }

    fun channelConfig(): AdSetting = config

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    fun launchInScope(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    fun <T> async(block: suspend CoroutineScope.() -> T): Deferred<T> = scope.async(block = block)

    fun trackEvent(event: AnalyticsEvent) = logEvent(event)

    fun logEvent(event: AnalyticsEvent) {
        Logger.debug(TAG, "event $event")
        synchronized(events) { events.add(event) }
        eventManager.trackFirebaseEvent(event)
    }

    /** The events logged so far, oldest first. */
    fun loggedEvents(): List<AnalyticsEvent> = synchronized(events) { ArrayList(events) }

    fun reportException(message: String) {
        Logger.error(TAG, message)
        eventManager.recordCrash(message)
    }

    /** Follows the resumed activity, the one ads are loaded and shown on. */
    class ActivityHolder : Application.ActivityLifecycleCallbacks {
        var activity: Activity? = null
            private set

        override fun onActivityCreated(a: Activity, b: Bundle?) { activity = a }
        override fun onActivityStarted(a: Activity) { activity = a }
        override fun onActivityResumed(a: Activity) { activity = a }
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {
            if (activity === a) activity = null
        }
    }

    companion object {
        private const val TAG = "[Plutus]AdContext"
    }
}
