/*
 * Sends one asynchronous GET to the content server's base URL plus a slash and logs the outcome;
 * the flag sits in the companion, so all instances share it.
 */
package com.cydelor.base.net

import com.cydelor.common.utils.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Checks once per process that the content server host answers; the result is only logged.
 */
class DomainChecker {

    fun needCheck(): Boolean = !checked && NetHelper.baseUrl() != null

    fun check() {
        val url = NetHelper.baseUrl() ?: return
        // Set before the request is queued, so neither a request in flight nor a failed one is
        // ever repeated.
        checked = true
        OkHttpClient().newCall(Request.Builder().url("$url/").build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.error(TAG, "domain ${NetHelper.getDomain()} unreachable: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                // Only the status code is used; closing the response frees the connection.
                response.close()
                Logger.debug(TAG, "domain ${NetHelper.getDomain()} answers HTTP ${response.code}")
            }
        })
    }

    companion object {
        private const val TAG = "DomainChecker"

        @Volatile
        private var checked = false
    }
}
