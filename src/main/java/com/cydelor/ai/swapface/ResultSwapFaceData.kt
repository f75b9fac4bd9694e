package com.cydelor.ai.swapface

import androidx.annotation.Keep

/**
 * d字段结构
 */
@Keep
data class ResultSwapFaceData(
    val urlList: List<String>?
)
