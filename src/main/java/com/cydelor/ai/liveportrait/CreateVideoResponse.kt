/*
 * Holds one task's id, status, failure reason and resulting video URL.
 */
package com.cydelor.ai.liveportrait

import androidx.annotation.Keep

@Keep
data class CreateVideoResponse(
    val taskId: String,  //在线的job id
    val taskStatus: String,   // 任务状态
    val taskReason: String, //失败原因
    val videoUrl: String,  //处理后Video URL
)
