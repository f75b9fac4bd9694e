/*
 * Holds the in-app purchase library's settings, the cached pro (VIP) state and a stored list of
 * failed orders, as one object for the whole process. init must run before anything that reads
 * context, dioInfo or iStorage, because those are lateinit and throw until they are set. Pro state
 * is read from storage into localVipStateData by iapResultInit through getIapResult1, and
 * setIapResult updates both the cache and storage. Failed orders are JSON strings kept as one JSON
 * array under a single key. Each change reads that array through getFailedOrder's callback and
 * writes the new array back with saveFailedOrderList.
 */
package com.android.library.common.billinglib

import android.annotation.SuppressLint
import android.content.Context
import com.android.library.common.billinglib.data.IapResult
import com.android.library.common.billinglib.data.LocalVipStateData
import com.android.library.common.billinglib.gson.GsonUtil
import app.device.DeviceUtil2

@SuppressLint("StaticFieldLeak")
object IapInfo {
    private const val PLANT_FORM = "1"
    private const val SP_KEY_FAILED_ORDER = "sp_key_failed_order"
    lateinit var context: Context
        private set
    lateinit var dioInfo: DioInfo
        private set
    @JvmField
    var useOldQueryProduct: Boolean = false // 是否使用旧的查询商品的方法
    var packageName: String = ""
        private set
    lateinit var iStorage: IapStorage
        private set
    private var iapEvent: IapEvent = EmptyIapEvent()
    var iapResultChanged: IapResultChanged? = null
    private var host: String = ""
    var userId: String = ""
        private set
    val logger: Logger = Logger()
    private const val IS_VIP = "is_vip"

    // 系统参数
    val defaultRequestParams by lazy {
        // Built once, on first access. If init is called again later, the new userId, packageName
        // and language do not reach this map.
        mapOf(
            "version" to DeviceUtil2.getVersionCode(context),
            "cp" to packageName,
            "platform" to PLANT_FORM,
            "userId" to userId,
            "language" to dioInfo.language,
        )
    }

    /**
     * 获取购买事件监听
     */
    fun getIapEvent(): IapEvent {
        return iapEvent
    }

    /**
     * 获取域名
     */
    fun getHost(): String {
        return dioInfo.host
    }

    /**
     * 保存本地缓存的校验失败的订单列表
     */
    fun saveFailedOrderList(orderString: List<String>) {
        iStorage.putString(SP_KEY_FAILED_ORDER, GsonUtil.toJsonString(orderString))
    }

    private var localVipStateData: IapResult? = null
    fun iapResultInit() {
        // Loads the stored state only while the cache is empty. getIapResult returns null until
        // getIapResult1 has called back.
        if (localVipStateData == null) {
            getIapResult1 { localVipStateData = it }
        }
    }

    private var iapResult: IapResult? = null
    private var purchaseAdjustId: String = ""

    /**
     * 获取adjust 统计id订单购买才有，其余时候为空
     */
    fun getPurchaseAdjustId(): String {
        return iapEvent.getPurchaseAdjustId()
    }

    /**
     * 更新pro状态，并保存到本地
     */
    fun setIapResult(value: IapResult?) {
        // A null value is ignored, so this method cannot clear the pro state. A non-null value
        // updates the cache, the stored JSON and iapResult together.
        value?.let {
            localVipStateData = it
            iStorage.putString(IS_VIP, GsonUtil.toJsonString(it))
            iapResult = it
        }
    }

    private fun getIapResult1(callBack: (IapResult?) -> Unit) {
        iStorage.getString(IS_VIP, "") {
            it?.let {
                // Stored JSON that contains "isUserServerMode" is in the older format. It is
                // checked by parsing it as LocalVipStateData. The field names are then renamed by
                // plain text replacement, the result is stored again, and it is parsed as
                // IapResult.
                if (it.contains("isUserServerMode")) {
                    val localVipStateData = GsonUtil.parseObject(it, LocalVipStateData::class.java)
                    if (localVipStateData != null) {
                        val newData =
                            it.replace("isVip", "vip").replace("isUserServerMode", "hasVipRecord")

                        // 更新新数据
                        iStorage.putString(IS_VIP, newData)

                        return@getString callBack.invoke(
                            GsonUtil.parseObject(
                                newData,
                                IapResult::class.java
                            )
                        )
                    }
                    // The older format failed to parse, so the caller gets null and storage is
                    // left unchanged.
                    return@getString callBack.invoke(null)
                }
            }
            // Reached when the stored value is null or lacks the older-format marker.
            return@getString callBack.invoke(GsonUtil.parseObject(it, IapResult::class.java))
        }
    }

    /**
     * 删除失败的订单（成功但是校验pro状态失败的）
     */
    fun deleteFailedOrder(orderId: String) {
        getFailedOrder {
            it?.let {
                // Keeps only the entries that parse and whose orderId differs. For example, [A, B,
                // unparseable] with orderId A becomes [B], because entries that cannot be parsed
                // are dropped as well.
                val failedList = it.filter { failedPurchaseInfo ->
                    val purchaseInfo = failedPurchaseInfo.toPurchaseInfo()
                    if (purchaseInfo == null) {
                        return@filter false
                    } else {
                        // 以下符合条件的 才删除
                        if (purchaseInfo.orderId == orderId) {
                            logger.debug("delete retry order orderId : ${purchaseInfo.orderId} ")
                            return@filter false
                        }
                        return@filter true
                    }
                }
                // 保存精简后的列表
                saveFailedOrderList(failedList)
            }
        }
    }

    /**
     * 保存失败的订单（成功但是校验pro状态失败的）
     */
    fun saveFailedOrder(orderString: String) {
        getFailedOrder {
            it?.let {
                // Duplicates are found by exact string comparison. A new order is put at the front
                // of the list.
                if (!it.contains(orderString)) {
                    // 校验失败的单子就重试
                    logger.debug("add retry order : $orderString")
                    val newList = ArrayList<String>()
                    newList.add(orderString)
                    newList.addAll(it)
                    saveFailedOrderList(newList)
                }
            } ?: let {
                val newList = ArrayList<String>()
                newList.add(orderString)
                saveFailedOrderList(newList)
            }
        }
    }

    /**
     * 从失败订单列表中删除已校验成功的订单
     * @param orderStrings 失败订单列表
     * @param orderString 需要删除的订单
     */
    fun deleteFailedOrders(orderStrings: List<String>, orderString: List<String>) {
        // Works only on the list the caller passes in, not on storage, and the stored list is
        // replaced with the result. For example, [A, B, C] minus [B] stores [A, C]. If an
        // exception is thrown, it is swallowed and nothing is saved.
        try {
            val list = ArrayList<String>()
            for (orderStr in orderStrings) {
                if (!orderString.contains(orderStr)) {
                    list.add(orderStr)
                }
            }
            logger.info("从失败订单列表中删除已校验成功的订单")
            saveFailedOrderList(list)
        } catch (e: Exception) {
        }
    }

    /**
     * 获取失败的订单列表
     */
    fun getFailedOrder(callBack: (List<String>?) -> Unit) {
        this.iStorage.getString(SP_KEY_FAILED_ORDER, "") {
            // A missing stored value is turned into an empty string before it is parsed.
            callBack.invoke(GsonUtil.parseArray(it ?: "", String::class.java))
        }
    }

    /**
     * 获取失败的订单
     */
    fun getFailedOrderPurchaseInfo(orderId: String, callBack: (PurchaseInfo?) -> Unit) {
        getFailedOrder {
            it?.let {
                // The first entry with a matching orderId wins, and entries that do not parse are
                // skipped. The callback runs exactly once on every path.
                for (json in it) {
                    val purchaseInfo = json.toPurchaseInfo()
                    if (purchaseInfo?.orderId == orderId) {
                        callBack.invoke(purchaseInfo)
                        return@getFailedOrder
                    }
                }
                callBack.invoke(null)
            } ?: let {
                callBack.invoke(null)
            }
        }
    }

    /**
     * 获取本地pro状态
     */
    fun getIapResult(): IapResult? {
        return localVipStateData
    }

    /**
     * 初始化内购库参数
     * @param context 应用上下文
     * @param userId 用户信息
     * @param dioInfo 网络请求信息
     * @param iapEvent 内购事件监听
     * @param iStorage 本地存储
     * @param iapResultChanged pro状态变化监听
     */
    fun init(
        context: Context,
        userId: String,
        dioInfo: DioInfo,
        iapEvent: IapEvent,
        iStorage: IapStorage,
        iapResultChanged: IapResultChanged? = null,
    ) {
        this.userId = userId
        this.context = context
        // The package name is taken from the given context, so defaultRequestParams will report
        // the app's own package.
        this.packageName = context.packageName
        this.dioInfo = dioInfo
        this.iapEvent = iapEvent
        this.iStorage = iStorage
        this.iapResultChanged = iapResultChanged
    }


    /**
     * 发送对应事件
     */
    fun sendEvent(event: String, key: String, value: String) {
        iapEvent.onEvent(event, mapOf(Pair(key, value)))
    }

    /**
     * 发送对应事件
     */
    fun sendEvent(event: String, eventMap: Map<String, String>) {
        iapEvent.onEvent(event, eventMap)
    }

    /**
     * 发送对应事件
     */
    fun sendEvent(event: String) {
        iapEvent.onEvent(event)
    }

    fun setLogLevel(logLevel: LogLevel) {
        logger.setLogLevel(logLevel)
    }

    /**
     * 购买成功埋点事件
     */
    fun logPurchase(purchaseInfo: PurchaseInfo, openFrom: String) {
        // The arguments are passed on in the opposite order from this method's parameters.
        iapEvent.logPurchase(openFrom, purchaseInfo)
    }
}
