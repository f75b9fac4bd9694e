/*
 * Response envelope with error code c, optional payload d and message m.
 */
package com.cydelor.ai.inpaintcleaner

import androidx.annotation.Keep

@Keep
data class InpaintCleanerResult(
    //错误码
    val c:Int,

    val d: ResultInpaintCleanerData?,
    //信息
    val m:String,
)
