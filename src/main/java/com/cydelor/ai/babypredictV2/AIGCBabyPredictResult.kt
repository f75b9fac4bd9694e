/*
 * Immutable response holder kept by @Keep, optionally carrying a ResultBabyPredictData.
 */
package com.cydelor.ai.babypredictV2

import androidx.annotation.Keep

@Keep
data class AIGCBabyPredictResult(
    val c :Int ,
    val d: ResultBabyPredictData?,
    val m : String
)
