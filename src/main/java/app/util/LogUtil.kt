/*
 * Writes debug messages through Logger under the fixed tag LogUtil.
 */
package app.util

import com.cydelor.common.utils.Logger

object LogUtil {
    private const val TAG = "LogUtil"

    fun log(msg: String) = Logger.debug(TAG, msg)
}
