/*
 * Sends a layer id and counts it, closing the channel once every expected id is sent.
 */
package com.cydelor.edit

import com.cydelor.common.utils.Logger
import kotlinx.coroutines.channels.SendChannel
import kotlin.jvm.internal.Ref

private suspend fun sendLayer(
    channel: SendChannel<String>,
    id: String,
    counter: Ref.IntRef,
    layerIds: Array<Int>,
    activity: CombineEditActivity
) {
    channel.send(id)
    Logger.debug("CombineEditActivity", "Layer $id send.")
    counter.element++

    if (counter.element >= layerIds.size) {
        channel.close()
        Logger.debug("CombineEditActivity", "Channel closed.")
        activity.loadingDialog?.setProgress(50)
    }
}
