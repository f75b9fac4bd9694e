// Stand-in for com.tradplus.ads.base.GlobalTradPlus: keeps the context the SDK works with.
package com.tradplus.ads.base

import android.content.Context

class GlobalTradPlus private constructor() {
    var context: Context? = null
        private set

    fun refreshContext(context: Context) {
        this.context = context
    }

    companion object {
        private val instance = GlobalTradPlus()

        @JvmStatic
        fun getInstance(): GlobalTradPlus = instance
    }
}
