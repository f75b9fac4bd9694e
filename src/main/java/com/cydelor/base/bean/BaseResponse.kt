/*
 * Generic server reply: JSON keys c, m and d fill code, message and payload, and code defaults to
 * success.
 */
package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

data class BaseResponse<T>(
    @SerializedName("c")
    var code: Int = SERVER_CODE_SUCCESS,
    @SerializedName("m")
    var message: String = "unknown",
    @SerializedName("d")
    var data: T? = null,
) {
    /**
     * True for a null payload, an empty String or an empty List; a payload of any other type
     * counts as present.
     */
    fun isEmpty(): Boolean {
        return when (data) {
            null -> true
            is String -> (data as String).isEmpty()
            is List<*> -> (data as List<*>).isEmpty()
            else -> false
        }
    }

    fun isSuccess(): Boolean = code == SERVER_CODE_SUCCESS

    companion object {
        private const val SERVER_CODE_SUCCESS = 200
    }
}
