/*
 * Runs the ST layer step for one cell view on the IO dispatcher inside a caller-supplied scope,
 * waits for it, then fires the optional callback.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class STResultJoinAction(
    private val callback: (() -> Unit)? = null,
    private val component: StaticEditComponent,
    private val view: IStaticCellView,
) {

    suspend fun run(coroutineScope: CoroutineScope) {
        // The job is started in the given scope, so cancelling that scope cancels it too; await
        // rethrows any failure, and then the callback is skipped.
        val layerJob = coroutineScope.async(Dispatchers.IO) {
            STResultLayerJob(
                component,
                view,
            ).run()
        }

        // Wait for the layer work to finish before notifying the caller
        layerJob.await()

        callback?.invoke()
    }
}
