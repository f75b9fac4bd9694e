package com.cydelor.plutussdk.channel.chlImpl

import android.content.Context
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdUnit
import errors.AdErrorInfo

/**
 * Holds one network ad object with what its callbacks reported: price, network, errors. It is the
 * event a loader hands its success callback.
 */
open class AdHolder(val context: Context, val adUnitId: String, var ecpm: Double) : AdChannel.AdChannelEvent() {
    var networkName: String? = null
    var isLoaded = false
    var error: AdErrorInfo? = null
    var statusCallback: ((AdUnit.Status) -> Unit)? = null

    open fun destroy() {}
}
