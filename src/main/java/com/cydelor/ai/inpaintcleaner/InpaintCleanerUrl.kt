/*
 * Holder for a single URL string, kept from minification by @Keep.
 */
package com.cydelor.ai.inpaintcleaner

import androidx.annotation.Keep

@Keep
data class InpaintCleanerUrl(val url:String)
