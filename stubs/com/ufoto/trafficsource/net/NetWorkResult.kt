/*
 * Stand-in for the ufoto SDK's server reply wrapper (no registry serves the SDK): the type that the
 * billing service's calls return, {"code", "message", "data"}; code 200 is success.
 */
package com.ufoto.trafficsource.net

class NetWorkResult<T>(
    val code: Int = 0,
    val message: String? = null,
    val data: T? = null,
) {
    fun isSuccess(): Boolean = code == 200
}
