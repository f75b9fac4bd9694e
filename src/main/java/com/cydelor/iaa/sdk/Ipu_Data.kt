/*
 * Holds an IPU list of SliceCountryTop5f entries, kept intact through code shrinking by @Keep.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class Ipu_Data(
    val IPU: List<SliceCountryTop5f>
)
