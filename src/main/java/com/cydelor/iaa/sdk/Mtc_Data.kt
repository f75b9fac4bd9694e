/*
 * Holds an MTC list of SliceCountryTop5f entries, kept intact through code shrinking by @Keep.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class Mtc_Data(
    val MTC:List<SliceCountryTop5f>
)
