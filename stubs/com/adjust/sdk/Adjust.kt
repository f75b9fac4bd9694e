// Stand-in for the Adjust SDK's Adjust facade (com.adjust.sdk, not served here). No attribution
// service is reached from this host, so no Adjust device id (adid) is ever assigned.
package com.adjust.sdk

object Adjust {
    private val defaultInstance = AdjustInstance()

    @JvmStatic
    fun getDefaultInstance(): AdjustInstance = defaultInstance

    @JvmStatic
    fun getAdid(): String? = null
}
