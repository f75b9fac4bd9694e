/*
 * Plain data holder, kept from shrinking, wrapping an optional ResultMaskData.
 */
package com.cydelor.ai.inpaint

import androidx.annotation.Keep

@Keep
data class AIGCMaskResult(
    val c: Int,
    val d: ResultMaskData?,
    val m: String
)
