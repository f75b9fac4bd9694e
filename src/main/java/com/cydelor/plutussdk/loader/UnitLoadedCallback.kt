/*
 * Callback run when one ad param finishes loading. It caches the resulting unit if it holds an ad,
 * clears the param's loading flag in the loader, appends the unit to the shared queue that
 * completion checks count, and logs the result with status 1.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdType
import java.util.concurrent.ConcurrentLinkedQueue

internal class UnitLoadedCallback(
    private val loader: AdWfLoader,
    private val param: AdParam,
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val key: String,
    private val startTime: Long
) : Function1<AdUnit, Unit> {
    override fun invoke(unit: AdUnit) {
        // Units of type NONE are still queued and logged but never cached, so the queue counts
        // every finished request, not only fills.
        if (unit.adType != AdType.NONE) {
            loader.adCache.pushStoreAd(unit)
        }
        loader.loadingUnits[param] = false
        queue.add(unit)
        loader.onUnitLoadLog(key, startTime, 1, param, unit)
    }
}
