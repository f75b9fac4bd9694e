package com.android.library.common.billinglib

import com.android.library.common.billinglib.data.IapResult

/** Told when the server grants a new VIP state for a purchase. */
fun interface IapResultChanged {
    fun onIapResultChanged(iapResult: IapResult, purchaseInfo: PurchaseInfo?)
}
