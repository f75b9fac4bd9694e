package com.android.library.common.billinglib.data

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * 积分类
 */
@Parcelize
data class Credits(
    var currentCredits: Int,
    var free: Boolean
) : Parcelable
