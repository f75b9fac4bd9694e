/*
 * Server reply whose d field carries the JobData of a face-driven job; kept intact by @Keep.
 */
package com.cydelor.ai.tencent

import androidx.annotation.Keep

@Keep
data class FaceDrivenResponse(
    val c: Int,
    val d: JobData,
    val m: String
)
