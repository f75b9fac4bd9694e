/*
 * Restores purchased subscriptions by querying the purchases for this activity's key, then
 * checking each purchased item with the server on the IO dispatcher inside a global coroutine.
 * Items that pass verification are collected and handed to restoreSuccess. If none pass,
 * noProductRestore runs instead. A toast per item appears only when the restore is not the default
 * launch one.
 */
package com.android.library.common.billinglib.data

import androidx.fragment.app.FragmentActivity
import com.android.library.common.billinglib.BillingUtil
import com.android.library.common.billinglib.PurchaseInfo
import com.android.library.common.billinglib.R
import com.android.library.common.billinglib.toast.ToastWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class BillingManagerRestore1(
    private val activity: FragmentActivity,
    private val restoreSuccess: ((List<PurchaseInfo>) -> Unit)?,
    private val noProductRestore: (() -> Unit)?,
    private val openFrom: String,
    private val defaultLaunch: Boolean
) : () -> Unit {
    override fun invoke() {
        val key = BillingManager.key(activity)
        BillingManager.queryPurchasedSubsProduct(key) { data ->
            with(BillingManager.lifecycleCallback) { everRestoreWhenLaunch = true }
            // Clears the pending entry for this key from the map once the query result arrives.
            BillingManager.purchaseQueryFinishBlockMap.remove(key)
            GlobalScope.launch {
                // Items are filled in one at a time, because each verification finishes before the
                // next item starts.
                val needRestoreRes = mutableListOf<PurchaseInfo>()
                (data ?: mutableListOf()).forEach { item ->
                    if (BillingUtil.isPurchased(item.purchase)) {
                        withContext(Dispatchers.IO) {
                            val success = BillingManager.verifyPurchaseInfoByService(item, openFrom)
                            if (success) {
                                needRestoreRes.add(item)
                            }
                            // The toast is skipped on the default launch restore and for inapp-cm
                            // products, and it is posted on the main thread.
                            if (!defaultLaunch && !BillingUtil.isInappCmType(BillingManager.skuInfoList, item.productId)) {
                                withContext(Dispatchers.Main) {
                                    ToastWrapper.showToast(
                                        activity,
                                        if (success) R.string.str_success_to_restore_purchase else R.string.str_failed_to_restore_purchase
                                    )
                                }
                            }
                        }
                    }
                }
                // Both callbacks run on the coroutine's default dispatcher, not the main thread.
                if (!needRestoreRes.isEmpty()) {
                    restoreSuccess?.invoke(needRestoreRes)
                } else {
                    noProductRestore?.invoke()
                }
            }
        }
    }
}
