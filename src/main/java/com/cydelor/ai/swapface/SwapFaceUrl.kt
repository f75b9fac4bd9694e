/*
 * Pairs a fixed url string with a reassignable templateId string.
 */
package com.cydelor.ai.swapface

import androidx.annotation.Keep

@Keep
data class SwapFaceUrl(
    val url: String,//当前下载链接
    var templateId: String,//所属模板id
)
