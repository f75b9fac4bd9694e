/*
 * Holds a oneDayEcpm list of SliceCountryTop5f, kept intact through shrinking by @Keep.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class One_Day_Ecpm_Data(
     val oneDayEcpm: List<SliceCountryTop5f>)
