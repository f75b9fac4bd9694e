/*
 * Tracks a recommendation flow across edit activities and closes the detail screens it opened once
 * sharing starts. startRecommend opens the flow, and the host calls onActivityCreated and
 * onActivityDestroyed for each BaseEditActivity. In an active flow, detail screens after the first
 * are queued. Creating the share screen finishes the queued screens in FIFO order and then queues
 * the share screen itself. The flow resets when a detail screen is destroyed while the queue is
 * empty.
 */
package com.cydelor.base.recommend

import android.app.Activity
import com.cydelor.base.BaseEditActivity
import com.cydelor.common.utils.Logger

object RecommendNavigator {

    private var recommendActive = false
    private var finishingActivities = false
    private var detailVisited = false

    private val pendingActivities = ArrayDeque<Activity>()

    fun onActivityDestroyed(activity: BaseEditActivity) {
        // Skips all bookkeeping while the finish loop in onActivityCreated is running.
        if (finishingActivities) {
            return
        }
        Logger.debug("RecoNavi", "Activity may popup. $activity")
        if (pendingActivities.remove(activity)) {
            Logger.debug("RecoNavi", "Activity popup. $activity")
        }
        if (activity.localClassName == "com.cydelor.home.detail.DetailVerticalAct") {
            if (pendingActivities.isEmpty()) {
                recommendActive = false
                detailVisited = false
                Logger.debug("RecoNavi", "Recommend flow finish!")
            }
        }
    }

    fun onActivityCreated(activity: BaseEditActivity) {
        Logger.debug("RecoNavi", "Activity now: $activity")
        if (activity.localClassName == "com.cydelor.home.detail.DetailVerticalAct") {
            // The first detail screen is only marked visited, not queued, so it stays open.
            if (detailVisited && recommendActive) {
                pendingActivities.add(activity)
                Logger.debug("RecoNavi", "Activity added to queue. $activity")
            }
            detailVisited = true
        }

        if (activity.localClassName == "com.cydelor.edit.save.CombineShareActivity") {
            if (recommendActive) {
                finishingActivities = true
                while (pendingActivities.isNotEmpty()) {
                    val next = pendingActivities.removeFirst()
                    Logger.debug("RecoNavi", "To finish Activity $next")
                    next.finish()
                }
                finishingActivities = false
            }
            // The share screen is queued even when no flow is active.
            pendingActivities.addLast(activity)
            Logger.debug("RecoNavi", "Activity added to queue. $activity")
        }
    }

    fun startRecommend() {
        recommendActive = true
    }

}
