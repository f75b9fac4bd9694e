/*
 * A response model with three fields, kept from removal and renaming by code shrinking.
 */
package com.cydelor.ai.photo

import androidx.annotation.Keep

@Keep
data class CancelResponse(
    val c: Int,
    val d: Any,
    val m: String
)
