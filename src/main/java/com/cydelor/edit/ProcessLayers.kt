/*
 * Processes layer ids received from a channel one by one, then notifies the activity after the
 * channel closes.
 */
package com.cydelor.edit

import com.cydelor.common.utils.Logger
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

private suspend fun processLayers(channel: ReceiveChannel<String>, activity: CombineEditActivity) {
    for (id in channel) {
        Logger.debug("CombineEditActivity", "To process layer $id.")
        // The loop waits here until the callback resumes, so the next id is only taken once this
        // layer is done.
        suspendCancellableCoroutine<Unit> {
            activity.processLayer(id) {
                Logger.debug("CombineEditActivity", "Layer $id process done.")
                it.resume(Unit)
            }
        }
    }

    activity.onLayersProcessed()
}
