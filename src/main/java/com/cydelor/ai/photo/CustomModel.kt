/*
 * A task status record in which taskReason and templateId may be null but taskId and taskStatus
 * may not.
 */
package com.cydelor.ai.photo

import androidx.annotation.Keep

@Keep
data class CustomModel(
    val taskId: String,
    val taskStatus: String,
    val taskReason: String?,
    val templateId: String?
)
