package com.android.library.common.billinglib.data

/** The older stored form of IapResult, read only to migrate it. */
data class LocalVipStateData(
    val isVip: Boolean = false,
    val isUserServerMode: Boolean = false,
)
