package com.android.library.common.billinglib.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Every field defaults to an empty string, so a no-argument instance can be built.
 */
@Parcelize
data class GradeUserCreditsData(
    var purchaseToken:String = "",
    var orderId:String = "",
    var productId:String = "",
    var uid:String = "",
):Parcelable
