/*
 * Kept data class pairing an integer, an optional ResultSwapFaceData and a string.
 */
package com.cydelor.ai.swapface

import androidx.annotation.Keep

@Keep
data class AIGCSwapFaceResult(
    val c: Int,// 状态码
    val d: ResultSwapFaceData?,// 结果数据
    val m: String//信息
)
