/*
 * Represents a failed request, with its URL, HTTP status, server error code, message and body.
 * Each instance, as it is constructed, is passed to a global exception callback if one is
 * configured.
 */
package com.cydelor.network.shine.exception

import com.cydelor.network.shine.ShineKit

class RequestException(
    val type: Type = Type.NATIVE,
    val url: String? = null,
    val statusCode: Int? = null,
    val errCode: Int? = null,
    val errMsg: String?,
    val errBody: String? = null,
    val throwable: Throwable? = null
) : Throwable(errMsg) {

    enum class Type {
        NATIVE,
        NETWORK
    }

    /**
     * The constructor's properties are assigned before this block runs, so the callback sees a
     * fully populated exception.
     */
    init {
        ShineKit.options.onException?.invoke(this)
    }

    override fun toString(): String {
        return "RequestException(type=$type, url=$url, statusCode=$statusCode, errCode=$errCode, errMsg=$errMsg, errBody=$errBody)"
    }
}
