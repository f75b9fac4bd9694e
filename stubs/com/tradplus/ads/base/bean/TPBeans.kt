// Stand-in for the TradPlus SDK beans (com.tradplus.ads.base.bean): ad info, errors, mix entries.
package com.tradplus.ads.base.bean

/** What a stand-in ad reports about itself. */
class TPAdInfo(val tpAdUnitId: String?, val adSourceName: String?, val ecpm: String?)

class TPAdError(val errorCode: Int, val errorMsg: String?)

/** The network's own ad object (the stand-in has no data in it). */
open class TPBaseAd

/** One entry that TPResult.handleMix ranks: an eCPM, or an ad unit whose loaded eCPM counts. */
class MixAdInfo {
    private var ecpm: Double? = null
    private var adUnitId: String? = null

    fun setEcpm(value: Double) {
        ecpm = value
    }

    fun getEcpm(): Double? = ecpm

    fun setAdUnitId(id: String?) {
        adUnitId = id
    }

    fun getAdUnitId(): String? = adUnitId

    override fun toString(): String = "MixAdInfo(ecpm=$ecpm, adUnitId=$adUnitId)"
}
