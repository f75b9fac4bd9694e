/*
 * Handles a successful BA load event by building an AdUToponBA unit from the topon's channel, the
 * load param and the listener. It then dispatches that unit to the load callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdUToponBA

internal class LoadAdBASuccessCallback(
  private val topon: AdChlTopon,
  private val param: AdParam,
  private val listener: AdChlTopon.LoadListener,
  private val callback: (AdUnit) -> Unit
) : Function1<AdChannel.AdChannelEvent, Unit> {
  override fun invoke(event: AdChannel.AdChannelEvent) {
    onLoadSuccess(event)
  }

  /**
   * The event argument is not read, and each invocation creates a fresh unit.
   */
  private fun onLoadSuccess(event: AdChannel.AdChannelEvent) {
    val unit = AdUToponBA(AdChlTopon.adChannelOf(topon), param, listener)
    AdCallbacks.deliver(callback, unit)
  }
}
