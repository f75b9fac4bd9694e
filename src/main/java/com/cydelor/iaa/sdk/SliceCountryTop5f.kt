package com.cydelor.iaa.sdk

import androidx.annotation.Keep

/**
 * One country's slice of a top-percent table (ARPU, IPU, eCPM, MTC, ETC): the value a user must
 * reach to be in the top 10, 20, 30, 40 and 50 percent of that country's users.
 */
@Keep
data class SliceCountryTop5f(
    val country: String,
    val top10percent: Double,
    val top20percent: Double,
    val top30percent: Double,
    val top40percent: Double,
    val top50percent: Double
)
