/*
 * Holds a oneDayARPU list of SliceCountryTop5f, kept intact through shrinking by @Keep.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class One_Day_Arpu_Data(
     val oneDayARPU: List<SliceCountryTop5f>)
