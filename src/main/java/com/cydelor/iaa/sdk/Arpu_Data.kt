/*
 * Kept model holding a list of SliceCountryTop5f entries under ARPU.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class Arpu_Data(
    val ARPU: List<SliceCountryTop5f>
)
