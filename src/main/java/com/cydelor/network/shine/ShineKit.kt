package com.cydelor.network.shine

import com.cydelor.network.shine.exception.RequestException

/**
 * The request stack's settings: request logging, the package a debugging proxy is meant for, and
 * a listener that sees every RequestException as it is made.
 */
object ShineKit {

    val options = Options()

    class Options {
        var logEnable: Boolean = false
        var packageName: String? = null
        var onException: ((RequestException) -> Unit)? = null
    }
}
