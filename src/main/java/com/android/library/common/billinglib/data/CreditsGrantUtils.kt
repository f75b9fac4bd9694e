/*
 * Verifies a purchase order with the billing server and, on success, publishes the user's updated
 * IAP state. requestVerifyPurchaseOrder sends a step-1 event and then loops over
 * BillingServerManager.requestVerifyPurchaseOrder. A valid result notifies
 * IapInfo.iapResultChanged, stores the result through IapInfo.setIapResult, removes the order from
 * the failed-order store and calls requestCompleteOrder. A null result or an exception saves the
 * order through IapInfo.saveFailedOrder and retries after three seconds, for up to five attempts.
 * An invalid-order answer ends the call at once with no retry.
 */
package com.android.library.common.billinglib.data

import com.android.library.common.billinglib.IapInfo
import com.android.library.common.billinglib.PurchaseInfo
import com.android.library.common.billinglib.toJsonString
import kotlinx.coroutines.delay

internal object CreditsGrantUtils {

    /**
     * Sends a grant-failure event, and the exception field is empty when the exception or its
     * message is null.
     */
    private fun sendFirebaseMsg(type: String, orderInfo: String, isVip: String, e: Exception?) {
        IapInfo.sendEvent("server_grant_credits_failed", mutableMapOf(
            "type" to type,
            "orderInfo" to orderInfo,
            "isVip" to isVip,
            "exception" to if (e != null && e.message!=null) {e.message!!} else ""
        ))
    }

    /**
     * Returns true only when the server marks the order valid. It returns false for an invalid
     * order or after five failed attempts, and it must run in a coroutine because it suspends in
     * delay.
     */
    suspend fun requestVerifyPurchaseOrder(purchaseInfo: PurchaseInfo): Boolean {
        IapInfo.logger.info( "开始Android订单校验")
        IapInfo.logger.info( "订单校验参数 $purchaseInfo")
        var retryCount = 0
        // Holds the base fields (orderId, productId and step) that are copied into every
        // IapVerifyOrderStep2 event of this call.
        val map  = mutableMapOf<String, String>()
        map["orderId"] = purchaseInfo.orderId
        map["productId"] = purchaseInfo.productId
        map["step"] = "IapPurchaseStep3"
        IapInfo.sendEvent("IapVerifyOrderStep1", map)
        // retryCount rises only on a null result or an exception, so the loop makes at most five
        // requests, with counts 0 through 4.
        while (retryCount < 5) {
            IapInfo.logger.info( "第${retryCount}次订单校验 orderId:${purchaseInfo.orderId}")
            try {
                val requestResultPair =
                    BillingServerManager.getInstance().requestVerifyPurchaseOrder(purchaseInfo)
                // first is the parsed result and is null when the server gave none, while second
                // is the raw response text, used only to fill errorText.
                val requestResult = requestResultPair.first
                val requestText = requestResultPair.second

                if (requestResult != null) {
                    if (requestResult.validOrder) {
                        IapInfo.sendEvent("IapVerifyOrderStep2", mutableMapOf(
                            "isVip" to requestResult.vip.toString(),
                            "expireTime" to requestResult.expireTime.toString()
                        ).apply {
                            putAll(map)
                            this["state"] = "service requestResult is validOrder:true"
                            this["retryCount"] = retryCount.toString()
                        })
                        // Converted once, so the listener and the stored IapInfo result get the
                        // same object.
                        val iapSyncUserInfoResponse = requestResult.toIapSyncUserInfoResponse()
                        IapInfo.logger.debug( "onIapResultChanged回调来源:订单校验}")
                        // The listener is called before the stored IapInfo result is replaced.
                        IapInfo.iapResultChanged?.onIapResultChanged(iapSyncUserInfoResponse, purchaseInfo)
                        IapInfo.setIapResult(iapSyncUserInfoResponse)

                        IapInfo.sendEvent("IAPVipStatePurchaseSaved", mutableMapOf(
                            "isVip" to requestResult.vip.toString(),
                            "expireTime" to requestResult.expireTime.toString())
                        )
                        // 发放成功后删除失败订单
                        IapInfo.deleteFailedOrder(purchaseInfo.orderId)
                        IapInfo.logger.info( "删除重试订单 orderId:${purchaseInfo.orderId}")
                        // Called only after the result is stored and the failed-order entry is
                        // deleted, and an exception thrown here goes to the catch below like any
                        // failed attempt.
                        BillingServerManager.getInstance().requestCompleteOrder(purchaseInfo.orderId)
                        IapInfo.logger.info( "订单校验成功 orderId:${purchaseInfo.orderId} \n结束Android订单校验")
                        return true
                    } else {
                        IapInfo.sendEvent("IapVerifyOrderStep2", mutableMapOf(
                            "isVip" to requestResult.vip.toString(),
                            "expireTime" to requestResult.expireTime.toString()
                        ).apply {
                            putAll(map)
                            this["state"] = "service requestResult is validOrder:false"
                            this["retryCount"] = retryCount.toString()
                        })
                        IapInfo.logger.info( "订单校验失败:无效订单 orderId:${purchaseInfo.orderId} \n结束Android订单校验")
                        IapInfo.sendEvent("IAPValidOrderFailed", "orderId", purchaseInfo.orderId)
                        IapInfo.sendEvent("IAPValidOrderPurchaseError", mutableMapOf("errorDesc" to "validOrderFailed",
                            "errorText" to (requestText?:"validOrderFailed"),
                            "retryCount" to retryCount.toString(),
                            "orderId" to purchaseInfo.orderId))
                        // An invalid order is treated as a final answer, so it is neither saved
                        // for retry nor retried.
                        return false
                    }
                } else {
                    //失败情况执行
                    IapInfo.sendEvent("IapVerifyOrderStep2", mutableMapOf<String, String>().apply {
                        putAll(map)
                        this["state"] = "service requestResult is null"
                        this["retryCount"] = retryCount.toString()
                    })
                    IapInfo.logger.info( "订单校验失败:请求结果为空 orderId:${purchaseInfo.orderId}")
                    // The order is saved on each failed attempt and is removed from the store only
                    // by the success branch above.
                    IapInfo.saveFailedOrder(purchaseInfo.toJsonString())
                    IapInfo.logger.info( "储存到启动重试列表 orderId:${purchaseInfo.orderId}")
                    // Incremented before the events, so they report the attempts used so far, for
                    // example 1 after the first failure.
                    retryCount++
                    IapInfo.sendEvent("IAPValidOrderResultNull", "retryCount",retryCount.toString())
                    IapInfo.sendEvent("IAPVerifyAndroidPurchaseError", mutableMapOf("errorDesc" to "requestResult is null",
                        "errorText" to (requestText?:"requestResult is null"),
                        "retryCount" to retryCount.toString(),
                        "orderId" to purchaseInfo.orderId))
                    //加个三秒延迟
                    delay(3000)
                }
            } catch (e: Exception) {
                // errorDesc holds the exception message, or an empty string when there is none.
                IapInfo.sendEvent("IapVerifyOrderStep2", mutableMapOf("errorDesc" to (e.message ?: "")).apply {
                    putAll(map)
                    this["state"] = "service requestResult catch exception"
                    this["retryCount"] = retryCount.toString()
                })
                //加个三秒延迟
                delay(3000)
                // Here the wait comes before saving, while the null branch saves first and then
                // waits, but in both cases the next attempt starts three seconds later.
                IapInfo.logger.info( "订单校验失败:发生异常 orderId:${purchaseInfo.orderId}")
                IapInfo.saveFailedOrder(purchaseInfo.toJsonString())
                IapInfo.logger.info( "储存到启动重试列表 orderId:${purchaseInfo.orderId}")
                retryCount++
                val errorMap = mutableMapOf("errorDesc" to (e.message ?: ""),
                    "errorText" to (e.message ?: ""),
                    "orderId" to purchaseInfo.orderId,
                    "retryCount" to retryCount.toString())
                IapInfo.sendEvent("IAPValidOrderError",errorMap)
                IapInfo.sendEvent("IAPValidOrderPurchaseError",errorMap)
            }
        }
        // Reached only after five null results or exceptions, so retryCount is 5 here.
        IapInfo.sendEvent("IapVerifyOrderStep2", mutableMapOf<String, String>().apply {
            putAll(map)
            this["state"] = "service requestResult retryCount atMax end"
            this["retryCount"] = retryCount.toString()
        })
        IapInfo.logger.info( "订单校验第${retryCount - 1}次失败 orderId:${purchaseInfo.orderId} \n结束Android订单校验")
        return false
    }

}
