/*
 * Fetches Firebase Remote Config, copies its values into AppPreferences and starts tracking once
 * the fetch outcome is known. getRemoteConfigData sets a 24-hour minimum fetch interval, calls
 * fetchAndActivate and attaches three listeners. The completion listener writes one group of keys
 * on both success and failure. The success listener writes a second group and decides whether
 * event tracking is on. The failure listener starts tracking with it off. Either path ends in
 * initTrackingInternal, which initializes UniversalTracker, may replace the Adjust executor by
 * reflection and calls FBDeepLinkTool.fetchDeepLink.
 */
package com.cydelor.base.utils

import android.annotation.SuppressLint
import android.app.Application
import android.text.TextUtils
import android.util.Log

import com.adjust.sdk.ActivityHandler
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustInstance
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.cydelor.base.AppPreferences
import com.cydelor.base.UniversalTrackerConfig
import com.cydelor.base.adscene.FBDeepLinkTool
import com.cydelor.base.bean.DiversionFilmoraBean
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.util.toDoubleOrDefault
import com.cydelor.base.util.toIntOrDefault
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.Logger
import com.cydelor.moblie.universal_track.UniversalTracker

import contextcheck.isValidContext

import app.device.DeviceUtil2 as DeviceUtil

import org.json.JSONObject

import java.util.concurrent.TimeUnit

class FirebaseRemoteConfigUtil {
    companion object {
        private var remoteConfigUtil: FirebaseRemoteConfigUtil? = null

        /**
         * Creates the instance on the first call and returns the same one on later calls.
         */
        fun getInstance(): FirebaseRemoteConfigUtil {
            if (remoteConfigUtil == null) {
                remoteConfigUtil = FirebaseRemoteConfigUtil()
            }
            return remoteConfigUtil!!
        }

    }

    @SuppressLint("Range")
    fun getRemoteConfigData(context: Application) {
        val TAG: String = "FirebaseRemoteConfig"
        try {
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // With a 24-hour minimum interval, a fetch within a day of the last successful one
            // serves cached values instead of contacting the server.
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(24))
                .build()
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            // The completion listener runs for both outcomes, but only one of the failure and
            // success listeners runs, so initTrackingInternal is called once per fetch.
            mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener { task: Task<Boolean?> ->
                    if (!context.isValidContext()) return@addOnCompleteListener
                    // An exception here is printed and skips the rest of this listener's writes;
                    // the success listener's writes do not depend on it.
                    try {
                        val success = task.isSuccessful
                        // This map only feeds the debug log below; LinkedHashMap keeps the order
                        // in which the config yields its keys.
                        val values: MutableMap<String, Pair<String, String>> = LinkedHashMap()
                        mFirebaseRemoteConfig.all.forEach { (key: String, value: FirebaseRemoteConfigValue) ->
                            values[key] = Pair<String, String>(key, value.asString())
                        }
                        Logger.debug(TAG, "fetch remoteConfig finish: success = $success,values = $values")
                        val languageConfig = mFirebaseRemoteConfig.getString("language_choose")
                        // An empty language_choose leaves the previously saved language in place;
                        // Remote Config returns an empty string for a key it does not have.
                        if (!TextUtils.isEmpty(languageConfig)) {
                            AppPreferences.setLanguageConfig(languageConfig)
                        }
                        // Written on every completion with a fixed value, whatever the config
                        // holds.
                        AppPreferences.setWeekAndMonthSubscribeClose(2)
                        var IAPSwitch = mFirebaseRemoteConfig.getString("IAP_switch")
                        Log.e(TAG, "IAPSwitch : $IAPSwitch")
                        // An empty IAP_switch keeps the stored switch; any other string is
                        // converted by toIntOrDefault and stored.
                        when (IAPSwitch) {
                            "" -> {
                            }
                            else -> AppPreferences.setIapSwitch(IAPSwitch.toIntOrDefault())
                        }
                        var tiktokLink = mFirebaseRemoteConfig.getString("Tiktok_follow")
                        var tiktokSns = mFirebaseRemoteConfig.getString("tiktok_office")
                        // The TikTok and Instagram links are stored even when empty, so a key
                        // removed from the config clears the earlier value.
                        AppPreferences.setTiktokLink(tiktokLink)
                        AppPreferences.setTiktokSns(tiktokSns)
                        val instagram = mFirebaseRemoteConfig.getString("Instagram_follow")
                        AppPreferences.setInsLink(instagram)
                        // The key is read under exactly this spelling, and its value is stored
                        // through setOpenMatrix.
                        var threadHookEnableTargetSDK = mFirebaseRemoteConfig.getString(
                            "threadHookEnableTragetSDK"
                        )

                        AppPreferences.setOpenMatrix(threadHookEnableTargetSDK.toIntOrDefault())

                        var patronsEnable = mFirebaseRemoteConfig.getString("patronsEnable")

                        // Unlike the call above, this conversion passes 1 as its default argument.
                        AppPreferences.setOpenPatrons(patronsEnable.toIntOrDefault(1))

                        val packageLoadFailedUpload =
                            mFirebaseRemoteConfig.getBoolean("package_load_failed_upload")
                        AppPreferences.setPackageLoadFailedUpload(packageLoadFailedUpload)


                        val testDownloadUrl: String =
                            mFirebaseRemoteConfig.getString("test_download_url")
                        AppPreferences.setTestDownloadUrl(testDownloadUrl)

                        // 远程配置跳转 diversion_lading_page
                        val filmoraGoDiversion: String =
                            mFirebaseRemoteConfig.getString("diversion_lading_page")
                        AppPreferences.setFilmoraGoDiversion(filmoraGoDiversion)

                        val rvTemplateNum = mFirebaseRemoteConfig.getString("bid_rv_template_num")

                        AppPreferences.setBidRvTemplateNum(rvTemplateNum.toIntOrDefault(1))
                        val resultIAPPopup = mFirebaseRemoteConfig.getString("result_iap_popup")
                        // Only a value that converts to 1 turns this on: "1" gives true, while "2"
                        // or "" gives false.
                        AppPreferences.setNeedDelaySubscribeTemplate(
                            resultIAPPopup.toIntOrDefault(0) == 1
                        )
                        val saveBootPopup = mFirebaseRemoteConfig.getString("save_boot_popup")
                        AppPreferences.setSaveBootPopup(saveBootPopup.toIntOrDefault(0) == 1)

                        val aigcCreationAction = mFirebaseRemoteConfig.getString("aigc_creation_generate_action")
                        AppPreferences.setAigcCreationAction(aigcCreationAction.toIntOrDefault())


                        val defaultGroupFixedSwitch = mFirebaseRemoteConfig.getString("default_group_fixed")
                        val defaultGroupFixed = defaultGroupFixedSwitch.toIntOrDefault()
                        Logger.error(TAG, "defaultGroupFixed:$defaultGroupFixed")
                        // The stored flag is the inverse of a non-zero value: "0" stores true and
                        // "1" stores false.
                        AppPreferences.setDefaultGroupFixed(defaultGroupFixed == 0)

                        // 尝试解析remoteconfig的下限价格
                        val googleDynamicFloor = mFirebaseRemoteConfig.getString("google_dynamic_floor")
                        // The conversion passes 0.01 as its default argument; the result is also
                        // logged at error level.
                        val googleDynamicFloorFloat = googleDynamicFloor.toDoubleOrDefault(0.01)
                        AppPreferences.setGoogleDynamicFloor(googleDynamicFloorFloat)
                        Logger.error(TAG, "googleDynamicFloor:$googleDynamicFloorFloat")
                    } catch (e: Exception) {
                        e.printStackTrace() }
                }
                .addOnFailureListener { _: Exception ->
                    initTrackingInternal(context, false)
                }.addOnSuccessListener {
                    val diversionFilmoraBean =
                        mFirebaseRemoteConfig.getString("diversion_switch")
                    val gson = Gson()
                    // An empty diversion_switch leaves the saved bean as it is; a malformed JSON
                    // string is printed and nothing is saved.
                    if (diversionFilmoraBean.isNotEmpty()) {
                        try {
                            // This local shadows the raw string of the same name and holds the
                            // parsed bean.
                            val diversionFilmoraBean =
                                gson.fromJson(
                                    diversionFilmoraBean,
                                    DiversionFilmoraBean::class.java
                                )
                            AppPreferences.saveDiversionFilmoraBean(
                                diversionFilmoraBean
                            )
                        } catch (e: JsonParseException) {
                            e.printStackTrace()
                        }
                    }
                    val speedShowTime = mFirebaseRemoteConfig.getString("speed_show_time")
                    if (!TextUtils.isEmpty(speedShowTime)) {
                        // A non-empty value that is not a plain integer string is skipped.
                        speedShowTime.toIntOrNull()?.let { AppPreferences.setSpeedShowTime(it) }
                    }
                    // speed_count_time follows the same rule as speed_show_time: an empty or
                    // non-integer value is skipped.
                    val countTime = mFirebaseRemoteConfig.getString("speed_count_time")
                    if (!TextUtils.isEmpty(countTime)) {
                        countTime.toIntOrNull()?.let { AppPreferences.setSpeedCountTime(it) }
                    }
                    // roop_ad_count 只在本地未设置(-1)时写入
                    val roopAdCount = mFirebaseRemoteConfig.getString("roop_ad_count")
                    // Example: "5" with a stored -1 saves 5; "0", "abc" or a stored 3 leaves the
                    // count unchanged.
                    if (!TextUtils.isEmpty(roopAdCount) && AppPreferences.roopAdCount == -1 && (roopAdCount.toIntOrNull() ?: 0) > 0) {
                        AppPreferences.setRoopAdCount(roopAdCount.toInt(), true)
                    }
                    // 获取远程服务器的域名
                    val domain: String =
                        mFirebaseRemoteConfig.getString("app_remote_host")
                    // The host is stored and passed to ServerRequestManager without an emptiness
                    // check.
                    AppPreferences.setAppRemoteHost(domain)
                    // 更新ServerRequestManager 的域名
                    ServerRequestManager.updateRemoteHost(domain)
                    // 获取需要追踪的设备级别
                    val deviceLevel = mFirebaseRemoteConfig.getString("event_process_switch_deviceLevel")
                    // The same device-level threshold is converted again when tracking is enabled
                    // below.
                    AppPreferences.setEventProcessSwitchDeviceLevel(deviceLevel.toIntOrDefault())
                    // 获取开关
                    val eventProcess = mFirebaseRemoteConfig.getString("event_process")
                    // Event tracking is on only when event_process converts to 1.
                    val openEventProcess = eventProcess.toIntOrDefault() == 1

                    // 设置获取是否展示模版名称 sc_key_liveportrait_name_open
                    AppPreferences.setShowTemplateName(
                        mFirebaseRemoteConfig.getBoolean("sc_key_liveportrait_name_open")
                    )
                    // 获取开关引导页开关
                    AppPreferences.setSplashGuideSwitch(
                        mFirebaseRemoteConfig.getBoolean("New_guidance")
                    )
                    // 获取开关新的进入引导样式关闭状态
                    val switchGuideStyle = mFirebaseRemoteConfig.getString("user_next_effect_recommend")
                    // This needs exactly the string "1"; "01" or " 1" gives false.
                    AppPreferences.setSwitchGuideStyle("1" == switchGuideStyle)
                    // 获取广告场景屏蔽时间和屏蔽触摸配置
                    val adSceneTouchConfig =
                        mFirebaseRemoteConfig.getString("ad_scene_touch_config_string")
                    applyAdSceneTouchConfig(adSceneTouchConfig)

                    // Example: event_process "1", threshold "2" and a device level of 3 enable
                    // tracking; a device level of 1 disables it.
                    initTrackingInternal(context, openEventProcess && DeviceUtil.getDeviceLevel(
                        context
                    ) >= deviceLevel.toIntOrDefault())

                    // 获取普通AI视频广告加载超时时间
                    val loadingTaskConfig =
                        mFirebaseRemoteConfig.getString("loading_adrefresh_time")
                    // Sets the wait and refresh times for the normal AI video loading ad.
                    applyLoadingTaskConfig(loadingTaskConfig)

                    // 获取自定义AI视频广告加载超时时间
                    val customAiVideoTaskConfig =
                        mFirebaseRemoteConfig.getString("imagetovideo_loading_adrefresh_time")
                    // Same JSON shape as above, stored under the custom AI video preferences.
                    applyCustomAiVideoTaskConfig(customAiVideoTaskConfig)

                    // 获取AI写真广告加载超时时间
                    val aiPhotoLoadingTaskConfig =
                        mFirebaseRemoteConfig.getString("aiphoto_loading_adrefresh_time")
                    // Same JSON shape again, stored under the AI photo preferences.
                    applyAiPhotoLoadingTaskConfig(aiPhotoLoadingTaskConfig)


                    // AI视频每日生成次数
                    val aiVideoMakeDailyTimes =
                        mFirebaseRemoteConfig.getString("aivideo_make_dailytimes")
                    // The daily limit conversion passes 3 as its default argument.
                    AppPreferences.setAiVideoHugMaxDailyTimes(aiVideoMakeDailyTimes.toIntOrDefault(3))

                    // 自定义AI视频每日生成次数
                    val imagetovideoMakeDailyTimes =
                        mFirebaseRemoteConfig.getString("imagetovideo_make_dailytimes")
                    AppPreferences.setCustomAiVideoHugMaxDailyTimes(
                        imagetovideoMakeDailyTimes.toIntOrDefault(3)
                    )

                    // AI写真每日生成次数
                    val aiPhotoMakeDailyTimes =
                        mFirebaseRemoteConfig.getString("aiphoto_make_dailytimes")
                    // The AI photo daily limit passes 30 as its default argument.
                    AppPreferences.setAiPhotoMaxDailyTimes(aiPhotoMakeDailyTimes.toIntOrDefault(30))

                    val homeTemplatesRecommendData =
                        mFirebaseRemoteConfig.getString("home_templates_recommend_data")
                    // The raw string is stored without parsing.
                    AppPreferences.setHomeTemplatesRecommendData(homeTemplatesRecommendData)
                    val fullscreenPopupTime =
                        mFirebaseRemoteConfig.getString("fullscreen_popup_time").toIntOrDefault(999)
                    // The conversion passes 999 as its default argument, and the result is widened
                    // to Long for storage.
                    AppPreferences.setFullScreenNotify(fullscreenPopupTime.toLong())
                    val aiWatermark = mFirebaseRemoteConfig.getString("ai_watermark")
                    // The watermark is on only when ai_watermark converts to 1.
                    AppPreferences.setAiWatermark(aiWatermark.toIntOrDefault(0) == 1)

                    // IAP_gift and IAP_show are stored as converted integers, with 0 as the
                    // default argument.
                    var iapGift = mFirebaseRemoteConfig.getString("IAP_gift").toIntOrDefault(0)
                    AppPreferences.setIapGift( iapGift )

                    var iapShow = mFirebaseRemoteConfig.getString("IAP_show").toIntOrDefault(0)
                    AppPreferences.setIapShow( iapShow )
                }
        } catch (e: Exception) {
            // This catch covers only the synchronous setup and listener registration; exceptions
            // thrown later inside the listeners do not reach it.
            Logger.error(
                "FirebaseRemoteConfigUtil",
                "Get FireBase RemoteConfig With Exception --->" + e.message
            )
        }
    }

    /**
     * An empty string keeps the stored block time and touch list unchanged.
     */
    private fun applyAdSceneTouchConfig(adSceneTouchConfig: String) {
        if (adSceneTouchConfig.isNotEmpty()) {
            // A non-empty string that is not a JSON object is ignored. A missing
            // scene_block_time reads as 0 and a missing scene_block_touch reads as "".
            val jsonObject = runCatching { JSONObject(adSceneTouchConfig) }.getOrNull() ?: return
            Logger.debug("FirebaseRemoteConfig", "adSceneTouchConfig: $jsonObject")
            // 场景广告的屏蔽时间
            val time = jsonObject.optLong("scene_block_time")
            AppPreferences.setAdSceneBlockTime(time)
            Logger.debug("FirebaseRemoteConfig", "scene_block_time: $time")
            // 场景广告被屏蔽的触摸列表
            val blockList = jsonObject.optString("scene_block_touch")
            AppPreferences.setEncodedTouchList(blockList)
            Logger.debug("FirebaseRemoteConfig", "block_touch_list: $blockList")

        }
    }

    /**
     * Runs once per fetch outcome, with isOpenTracking chosen by the listener that called it.
     */
    private fun initTrackingInternal(context: Application, isOpenTracking: Boolean) {
        val config =
            UniversalTrackerConfig.getConfig(context, isOpenTracking)
        UniversalTracker.getInstance().init(config)

        // Only channels other than "IN" get the replaced Adjust executor.
        if (AppPreferences.getChannelId(AppContext.get()) != "IN") {
            replaceAdjustExecutor()
        }
        FBDeepLinkTool.fetchDeepLink()

        // UniversalTrackerConfig.setup is called only when tracking is off, after the tracker has
        // been initialized with that config.
        if (!isOpenTracking) {
            UniversalTrackerConfig.setup(context)
        }
    }

    // 替换adjust executor
    private fun replaceAdjustExecutor() {
        try {
            // Reads the private activityHandler field of the default Adjust instance and sets that
            // handler's private executor field to a NamedExecutor.
            val ActivityHandlerField =
                AdjustInstance::class.java.getDeclaredField("activityHandler")
            ActivityHandlerField.isAccessible = true
            val activityHandler = ActivityHandlerField.get(Adjust.getDefaultInstance()) as ActivityHandler
            val AdExecutorField =
                ActivityHandler::class.java.getDeclaredField("executor")
            AdExecutorField.isAccessible = true
            AdExecutorField[activityHandler] = NamedExecutor("ActivityHandler")
        } catch (e: Throwable) {
            // Any Throwable here, such as a missing field or a null or mistyped handler, is
            // printed, and Adjust keeps its own executor.
            e.printStackTrace()
        }
    }

    /**
     * A non-object string is ignored, and a missing or non-numeric wait_loading_time or
     * refresh_merc_time is stored as 0.
     */
    private fun applyLoadingTaskConfig(loadingTaskConfig: String) {
        if (loadingTaskConfig.isNotEmpty()) {
            val jsonObject = runCatching { JSONObject(loadingTaskConfig) }.getOrNull() ?: return
            Logger.debug("FirebaseRemoteConfig", "loadingTaskConfig: $jsonObject")
            // 广告的等待时间
            val time = jsonObject.optLong("wait_loading_time")
            AppPreferences.setAdWaitLoadingTime(time)
            Logger.debug("FirebaseRemoteConfig", "wait_loading_time: $time")

            // 广告的刷新时间
            val adjustLoadingTime = jsonObject.optLong("refresh_merc_time")
            AppPreferences.setAdRefreshMrecTime(adjustLoadingTime)
            Logger.debug("FirebaseRemoteConfig", "refresh_merc_time: $adjustLoadingTime")
        }
    }

    /**
     * Same parsing as applyLoadingTaskConfig, writing to the custom AI video preferences.
     */
    private fun applyCustomAiVideoTaskConfig(customAiVideoTaskConfig: String) {
        if (customAiVideoTaskConfig.isNotEmpty()) {
            val jsonObject = runCatching { JSONObject(customAiVideoTaskConfig) }.getOrNull() ?: return
            Logger.debug("FirebaseRemoteConfig", "loadingCustomAiVideoTaskConfig: $jsonObject")
            // 广告的等待时间
            val time = jsonObject.optLong("wait_loading_time")
            AppPreferences.setCustomAiVideoAdWaitLoadingTime(time)
            Logger.debug("FirebaseRemoteConfig", "wait_loading_time: $time")

            // 广告的刷新时间
            val adjustLoadingTime = jsonObject.optLong("refresh_merc_time")
            AppPreferences.setCustomAiVideoAdRefreshMrecTime(adjustLoadingTime)
            Logger.debug("FirebaseRemoteConfig", "refresh_merc_time: $adjustLoadingTime")
        }
    }

    /**
     * Same parsing as applyLoadingTaskConfig, writing to the AI photo preferences.
     */
    private fun applyAiPhotoLoadingTaskConfig(aiPhotoLoadingTaskConfig: String) {
        if (aiPhotoLoadingTaskConfig.isNotEmpty()) {
            val jsonObject = runCatching { JSONObject(aiPhotoLoadingTaskConfig) }.getOrNull() ?: return
            Logger.debug("FirebaseRemoteConfig", "getAiPhotoLoadingTaskConfig: $jsonObject")
            // 广告的等待时间
            val time = jsonObject.optLong("wait_loading_time")
            AppPreferences.setAiPhotographAdWaitLoadingTime(time)
            Logger.debug("FirebaseRemoteConfig", "wait_loading_time: $time")

            // 广告的刷新时间
            val adjustLoadingTime = jsonObject.optLong("refresh_merc_time")
            AppPreferences.setAiPhotographAdRefreshMrecTime(adjustLoadingTime)
            Logger.debug("FirebaseRemoteConfig", "refresh_merc_time: $adjustLoadingTime")
        }
    }
}
