package com.cydelor.base.other

import com.cydelor.common.utils.Logger

/** Times a step of the app under a key, from start(key) to end(key), and logs the time taken. */
object PerfTracker {
    private val starts = HashMap<String, Long>()

    @JvmStatic
    fun start(key: String) {
        starts[key] = System.currentTimeMillis()
    }

    /** Logs the time since start(key); a key never started is ignored. */
    @JvmStatic
    fun end(key: String) {
        val start = starts.remove(key) ?: return
        Logger.debug("PerfTracker", "$key took ${System.currentTimeMillis() - start} ms")
    }
}
