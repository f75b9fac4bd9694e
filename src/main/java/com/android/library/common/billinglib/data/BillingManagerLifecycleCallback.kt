/*
 * Drives billing recovery and the re-checking of pending orders from activity lifecycle events.
 * The first FragmentActivity created calls BillingManager.restore with a loading indicator, and
 * either of its completion callbacks sets everRestoreWhenLaunch so later activities skip the
 * restore. Each resume fills in the Adjust ad id if it is missing. Once the billing client is
 * ready, a resume also re-verifies every order in BillingManager.cachedPurchaseInfoList on an IO
 * coroutine and reports each result on the main thread. On destroy, the activity's target context
 * is cleared and any orders still cached are saved as failed.
 */
package com.android.library.common.billinglib.data

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.adjust.sdk.Adjust
import com.android.library.common.billinglib.Billing
import com.android.library.common.billinglib.IapInfo
import com.android.library.common.billinglib.PurchaseInfo
import com.android.library.common.billinglib.toJsonString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 每次app启动后，界面创建时会触发自动恢复，直到恢复完成为止。此外：
 * 1）界面回到前台时，如果计费客户端已就绪，会验证当前进程内缓存的未验证订单
 */
internal class BillingManagerLifecycleCallback : Application.ActivityLifecycleCallbacks {

    /**
     * Marked volatile because it is written from restore's completion lambdas and read in
     * onActivityCreated; it is set to true only by those lambdas.
     */
    @Volatile
    var everRestoreWhenLaunch = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // An activity created before restore has reported back still sees false and starts another
        // restore; non-Fragment activities never trigger one.
        if (!everRestoreWhenLaunch && activity is FragmentActivity) {
            IapInfo.logger.info("界面onCreate触发自动恢复")
            BillingManager.restore(
                activity,
                showLoading = true,
                releaseLoading = { everRestoreWhenLaunch = true },
                syncLoadingMsg = { everRestoreWhenLaunch = true }
            )
        }
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        // The check reads currentAdjustAdId but the write goes to adjustAdId, so the fetch is
        // repeated on every resume until currentAdjustAdId is non-null.
        if (Billing.instance.currentAdjustAdId == null) {
            IapInfo.logger.info("界面onResume设置adjust adid")
            Billing.instance.adjustAdId = Adjust.getAdid()
        }

        // When the client is not ready, cached orders are left untouched until a later resume.
        if (!BillingManager.mBillingClient.isReady()) {
            return
        }
        //订单验证
        GlobalScope.launch(Dispatchers.IO) {
            val tempList = arrayListOf<PurchaseInfo>()
            //复制一份再遍历，因为验证过程中缓存列表会被修改
            tempList.addAll(BillingManager.cachedPurchaseInfoList)
            for (purchaseInfo in tempList) {
                val verifyResult = CreditsGrantUtils.requestVerifyPurchaseOrder(purchaseInfo)
                // The order leaves the cache whether it passed or failed, so a rejected order is
                // not tried again on the next resume.
                BillingManager.cachedPurchaseInfoList.remove(purchaseInfo)
                if (verifyResult) {
                    withContext(Dispatchers.Main) {
                        BillingManager.onPurchaseVerified(purchaseInfo)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        BillingManager.onPurchaseRejected(purchaseInfo)
                    }
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        BillingManager.clearTargetContext(BillingManager.key(activity))
        // Cached orders are persisted through saveFailedOrder while the list itself is left as it
        // is.
        if (BillingManager.cachedPurchaseInfoList.isNotEmpty()) {
            for (info in BillingManager.cachedPurchaseInfoList) {
                IapInfo.saveFailedOrder(info.toJsonString())
            }
        }
    }
}
