/*
 * Server reply whose d field is a plain string, alongside c and m; kept intact by @Keep.
 */
package com.cydelor.ai.tencent

import androidx.annotation.Keep

@Keep
data class UploadImageResponse(
    val c: Int,
    val d: String,
    val m: String
)
