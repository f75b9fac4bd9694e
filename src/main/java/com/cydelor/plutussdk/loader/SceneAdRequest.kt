/*
 * Converts scene channel info into an AdParam tagged with the given load type.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.scene.AdChlInfo

fun AdChlInfo.toAdChannel(loadType: AdLoader.Type): AdParam {
    // Arguments are positional, so their order must match the AdParam constructor's parameter
    // order.
    return AdParam(this.channelType, this.slotAdType, this.chlAdType, loadType, this.adUnitId, this.ecpmValue, this.level, this.slotId)
}
