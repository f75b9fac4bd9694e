/*
 * Pairs a mask url with a label that stays mutable after construction.
 */
package com.cydelor.ai.inpaint

import androidx.annotation.Keep

@Keep
data class MaskUrl(
    val url: String,
    var label: String
)
