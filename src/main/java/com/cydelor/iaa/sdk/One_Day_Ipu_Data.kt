/*
 * Holds a oneDayIPU list of SliceCountryTop5f, kept intact through shrinking by @Keep.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class One_Day_Ipu_Data(
     val oneDayIPU: List<SliceCountryTop5f>)
