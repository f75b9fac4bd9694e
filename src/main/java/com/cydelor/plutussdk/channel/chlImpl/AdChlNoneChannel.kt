/*
 * Declares the None channel, built with two empty strings and 0 as the base AdChannel constructor
 * arguments.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.concurrence.resumeInitStatus
import kotlinx.coroutines.CancellableContinuation

/**
 * Channel of type None; its init always reports success.
 */
class AdChlNoneChannel(context: AdContext, listener: AdChannel.Listener) :
  AdChannel(context, "", "", 0, AdChannelType.None, listener) {

  override fun initialize(cb: CancellableContinuation<InitStatus>) {
    // Passes InitStatus.Success straight to the continuation through resumeInitStatus, with no other
    // setup.
    cb.resumeInitStatus(InitStatus.Success)
  }
}
