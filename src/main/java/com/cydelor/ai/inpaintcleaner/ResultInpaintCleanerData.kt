/*
 * Result payload carrying the output image URLs, which may be null.
 */
package com.cydelor.ai.inpaintcleaner

import androidx.annotation.Keep

@Keep
data class ResultInpaintCleanerData(
    // url
    val imageUrls: List<String>?,

)
