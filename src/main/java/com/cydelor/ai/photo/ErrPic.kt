/*
 * Pairs an origin image URL with an integer error code, kept from shrinking.
 */
package com.cydelor.ai.photo

import androidx.annotation.Keep

@Keep
data class ErrPic(
    val originImageUrl: String,
    val errCode:Int
)
