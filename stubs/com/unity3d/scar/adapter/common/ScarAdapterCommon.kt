/*
 * Stand-ins for the Unity Ads SCAR adapter's common classes (the Unity SDK is not served; its
 * obfuscated names kept): the adapter base j_2 with its ads listener (c_2 of l_2), holder (a) and
 * loaded ads by id (b); the banner size f_2, the rewarded and interstitial load callbacks g_2 and
 * h_2; k_2 runs a task on the main thread.
 */
package com.unity3d.scar.adapter.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import app.ads.api.AdUnit2

interface c_2<T>

class l_2

class f_2

interface g_2

interface h_2

object k_2 {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun a(task: Runnable) {
        main.post(task)
    }
}

abstract class j_2(@JvmField protected val d: c_2<l_2>) {
    @JvmField
    protected var a: Any? = null

    @JvmField
    protected val b: MutableMap<String, Any> = HashMap()

    abstract fun e(context: Context, bannerContainer: RelativeLayout, adData: AdUnit2, bannerWidth: Int, bannerHeight: Int, adSize: f_2)

    abstract fun f(context: Context, adData: AdUnit2, adLoadCallback: h_2)

    abstract fun g(context: Context, adData: AdUnit2, adLoadCallback: g_2)
}
