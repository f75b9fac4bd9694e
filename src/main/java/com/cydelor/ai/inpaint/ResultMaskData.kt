/*
 * Kept data holder for a nullable list of MaskUrl entries.
 */
package com.cydelor.ai.inpaint

import androidx.annotation.Keep

@Keep
data class ResultMaskData(
    val maskUrlList: List<MaskUrl>?
)
