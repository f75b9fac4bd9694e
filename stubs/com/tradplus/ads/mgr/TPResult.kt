// Stand-in for com.tradplus.ads.mgr.TPResult: ranks mix entries by eCPM, highest first. An entry
// that names an ad unit counts with the eCPM the stand-in network loaded it at.
package com.tradplus.ads.mgr

import com.tradplus.ads.base.bean.MixAdInfo
import com.tradplus.ads.open.TradPlusSdk

class TPResult {
    fun handleMix(list: List<MixAdInfo>): List<MixAdInfo> =
        list.sortedByDescending { it.getEcpm() ?: TradPlusSdk.loadedEcpm(it.getAdUnitId()) }
}
