package com.cydelor.iaa.sdk

import androidx.annotation.Keep

/** The IAA server's reply to the auto-config request: the auto events of the user's country. */
@Keep
data class AutoIAAV2Configuration(
    val code: Int,
    val message: String?,
    val data: AutoIAA?
)
