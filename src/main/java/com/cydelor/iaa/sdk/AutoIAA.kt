/*
 * Kept model wrapping the list of AutoEvent rules under autoIAAV2.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class AutoIAA(
    val autoIAAV2: List<AutoEvent>
)
