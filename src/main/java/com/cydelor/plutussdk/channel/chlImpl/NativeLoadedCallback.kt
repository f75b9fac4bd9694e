/*
 * Turns a finished native load into an AdUAdmobNA built from the channel's sdk, the request param
 * and the same loader that loaded it, then hands that unit to the caller's callback through
 * AdCallbacks.notify.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdUAdmobNA

internal class NativeLoadedCallback(
    private val admob: AdChlAdmob,
    private val param: AdParam,
    private val loader: AdChlAdmob.NativeLoader,
    private val callback: (AdUnit) -> Unit
){
    fun onLoaded(it: AdChannel.AdChannelEvent) {
        val na = AdUAdmobNA(admob.sdk(), param, loader)
        AdCallbacks.deliver(callback, na)
    }
}
