/*
 * A response wrapper whose d is a non-null CustomModel, kept from code shrinking.
 */
package com.cydelor.ai.photo

import androidx.annotation.Keep

@Keep
data class CustomModelResponse(
    val c: Int,
    val d: CustomModel,
    val m: String
)
