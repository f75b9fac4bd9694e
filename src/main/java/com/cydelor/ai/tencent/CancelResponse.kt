/*
 * Holds a server reply with fields c, d and m; @Keep stops code shrinking from removing or
 * renaming them.
 */
package com.cydelor.ai.tencent

import androidx.annotation.Keep

@Keep
data class CancelResponse(
    val c: Int,
    val d: Any,
    val m: String
)
