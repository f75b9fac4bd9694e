/*
 * A response wrapper whose d holds a nullable CreateModelResultData, kept from shrinking.
 */
package com.cydelor.ai.photo

import androidx.annotation.Keep

@Keep
data class CreateModelResult(
    val c: Int,
    val d: CreateModelResultData?,
    val m: String
)
