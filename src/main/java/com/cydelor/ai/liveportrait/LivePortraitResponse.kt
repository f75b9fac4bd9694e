/*
 * Wraps a CreateVideoResponse with a return code and a message.
 */
package com.cydelor.ai.liveportrait

import androidx.annotation.Keep

@Keep
data class LivePortraitResponse(
    val c: Int, // 返回码
    val d: CreateVideoResponse, // 返回数据
    val m: String // 返回信息
)
