/*
 * Reports purchase analytics to Adjust, Facebook and Firebase through UniversalTracker. onEvent
 * forwards a plain event name and map to Facebook and Firebase. onPurchaseSuccessEvent first drops
 * purchases without price or currency. It then flattens the optional extras bundle into Firebase
 * params, and, only when product details exist, sends an optional Adjust event, a Facebook event
 * and a Firebase event. Order IDs containing "GPA" go under normal event names; any other order ID
 * gets the "unusual" names.
 */
package com.android.library.common.billinglib

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.cydelor.common.utils.Logger
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.EventDataCreator

object BillingEvent {
    //通用的购买成功事件
    const val FB_EVENTTOKEN = "purchase_success_billing"

    /**
     * 事件输出Log
     */
    private fun log(s: String) {
        Logger.debug("[IAP]", "in BillingEvent $s")
    }

    /**
     * The same name and map go to both trackers, with no value, currency or description attached.
     */
    fun onEvent(event: String, param: MutableMap<String, String>) {
        UniversalTracker.getInstance().trackFacebookEvent(EventDataCreator.createFaceBookEventData(event, params = param))
        UniversalTracker.getInstance().trackFireBaseEvent(EventDataCreator.createFireBaseEventData(eventName = event, params = param))
    }

    /**
     * 购买成功事件
     * @param context
     * @param purchaseInfo 持有购买信息对象
     * @param property     额外的，可能需要记录的事件属性
     */
    fun onPurchaseSuccessEvent(context: Context, purchaseInfo: PurchaseInfo, property: Bundle) {
        // With price or currency empty or null, nothing is sent to any tracker, Adjust included.
        if (TextUtils.isEmpty(purchaseInfo.price) || TextUtils.isEmpty(purchaseInfo.currency)) {
            return
        }
        val extraProps = property.getBundle("key_event_extra")
        val mapParams = LinkedHashMap<String, String>()
        // Non-String values are stored through toString, so a null value becomes the text "null".
        extraProps?.keySet()?.forEach { key ->
            when (val v = extraProps[key]) {
                is String -> mapParams[key] = v
                else -> mapParams[key] = v.toString()
            }
        }
        // This map feeds only the Firebase event; the Facebook params are built separately below.
        mapParams["cp"] = "${context.packageName}"
        // Without product details no event is sent at all. The value is micros divided by one
        // million, for example 4990000 gives 4.99.
        purchaseInfo.productDetails?.let { productDetails ->
            val value = (productDetails.priceAmountMicros.toDouble() / 1000000)
            // 数值
            val valueDouble = value
            val productType = productDetails.productType
            val currency = purchaseInfo.currency
            val orderId = purchaseInfo.orderId
            //有adjust订阅事件id时上报adjust事件
            val subsId = property.getString("key_event_adjust_subs_id")
            // Adjust gets the event only when the caller supplied a subscription event id; the
            // order ID travels as the description.
            if (!subsId.isNullOrEmpty()) {
                UniversalTracker.getInstance().trackAdjustEvent(EventDataCreator.createAdjustEventData(eventName = subsId, value = valueDouble, currencyType = currency, description = orderId, params = mutableMapOf("af_content_type" to productType)))
                log("trackAdjustEvent")
            }

            //订单号含GPA视为正常购买
            val hasPurchase = orderId.contains("GPA")
            //这是购买成功事件名
            val fbEventName = if (hasPurchase) FB_EVENTTOKEN else "purchase_success_unusual"
            // 是否有购买标志
            val normalPurchaseParam = if (hasPurchase) null else "facebook_no_purchase_tag" to "normal"
            // 参数
            val params = LinkedHashMap<String, String>().apply {
                // Only orders without "GPA" carry facebook_no_purchase_tag=normal.
                normalPurchaseParam?.let { p -> put(p.first, p.second) }
                // Each non-empty field becomes key=value, with cp always added last. For example,
                // afid "a1", orderId "GPA.1" and the other fields empty give
                // "afid=a1&orderId=GPA.1&cp=" followed by the package name.
                val content = mutableListOf<String>().run {
                    if (!TextUtils.isEmpty(purchaseInfo.afid)) add("afid=${purchaseInfo.afid}&")
                    if (!TextUtils.isEmpty(purchaseInfo.orderId)) add("orderId=${purchaseInfo.orderId}&")
                    if (!TextUtils.isEmpty(purchaseInfo.productId)) add("productId=${purchaseInfo.productId}&")
                    if (!TextUtils.isEmpty(purchaseInfo.idfa)) add("idfa=${purchaseInfo.idfa}&")
                    if (!TextUtils.isEmpty(purchaseInfo.firebaseid)) add("firebaseid=${purchaseInfo.firebaseid}")
                    add("cp=${context.packageName}")
                    joinToString("")
                }
                put("fb_content_type", "product")
                put("fb_content", content)
            }
            // 创建FaceBook事件
            UniversalTracker.getInstance().trackFacebookEvent(EventDataCreator.createFaceBookEventData(fbEventName, data1 = value, currencyType = currency, description = orderId, params = params))
            log("trackFaceBookEvent")
            // 创建FireBase事件
            val firebaseEventName = when (hasPurchase) {
                // The normal Firebase name differs from the Facebook name FB_EVENTTOKEN; both use
                // "purchase_success_unusual" otherwise.
                true -> "purchase_success"
                else -> "purchase_success_unusual"
            }
            // 发送事件
            UniversalTracker.getInstance().trackFireBaseEvent(EventDataCreator.createFireBaseEventData(eventName = firebaseEventName, data1 = value, currencyType = currency, description = orderId, financeType = extraProps?.getString("source"), params = mapParams))
            // financeType comes from "source" inside the extras bundle, so it is null when that
            // bundle or key is absent.
            log("trackFirebaseEvent")
        }
    }

}
