/*
 * Logs the end of a seek-bar drag, then turns the player's seek holding back off.
 */
package com.cydelor.edit

import com.cydelor.common.utils.Logger
import app.tracking2.EventTracker

fun holdSeekOnStop(activity: CombineEditActivity) {
    EventTracker.logEvent("Seek onStopTrackingTouch")
    Logger.debug("CombineEditActivity", "dev_Seek:: Hold seek false.")
    activity.playerManager?.holdSeek(false)
}
