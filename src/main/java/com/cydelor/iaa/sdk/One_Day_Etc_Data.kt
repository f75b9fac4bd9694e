/*
 * Holds a oneDayETC list of SliceCountryTop5f, kept intact through shrinking by @Keep.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class One_Day_Etc_Data(
 val oneDayETC: List<SliceCountryTop5f>
)
