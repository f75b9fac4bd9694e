/*
 * Stands in for a load that filled nothing: it has no ad type, is never ready, and keeps the
 * channel's error code and message for logs.
 */
package com.cydelor.plutussdk.channel.unitImpl

import android.app.Activity
import android.view.ViewGroup
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdType

/** The result of a failed load: no ad, the channel's error code and message. */
class AdFailureUnit(adContext: AdContext, val code: Int, val message: String) : AdUnit(adContext, AdParam.EMPTY) {
    override val adType: AdType get() = AdType.NONE
    override fun isReady(): Boolean = false
    override fun onShow(activity: Activity, container: ViewGroup?, param: AdShowParam) {
        // Any show request ends at once with ShowFailed, so callers hear the failure through the
        // same status path as a real ad.
        onStatus(Status.ShowFailed)
    }

    override fun toString(): String = "AdFailureUnit(code=$code, message=$message)"
}
