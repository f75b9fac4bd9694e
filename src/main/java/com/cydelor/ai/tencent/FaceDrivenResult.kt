/*
 * Server reply whose d field carries the ResultData of a face-driven job; kept intact by @Keep.
 */
package com.cydelor.ai.tencent

import androidx.annotation.Keep

@Keep
data class FaceDrivenResult(
    val c: Int,
    val d: ResultData,
    val m: String
)
