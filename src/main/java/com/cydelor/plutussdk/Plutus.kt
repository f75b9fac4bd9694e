package com.cydelor.plutussdk

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.config.AdConfigApi
import com.cydelor.plutussdk.config.AdConfigBean
import com.cydelor.plutussdk.manager.AdConfigUpdate
import com.cydelor.plutussdk.manager.AdSceneManager
import com.cydelor.plutussdk.scene.AdScene
import com.cydelor.plutussdk.exception.PlutusIllegalStateException
import com.cydelor.plutussdk.scene.MaxRevenueAdInfo
import mapper.AdTypeMapper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Entry of the ad SDK: fetches the scene and slot config from the ad-config server (the host is
 * the system property ad.server.host) and serves the scenes of that config.
 */
class Plutus private constructor() {

    private var adContext: AdContext? = null
    private var sceneManager: AdSceneManager? = null
    private val openTypes = HashSet<AdType>()

    @Volatile
    var isConfigLoaded = false
        private set

    @Volatile
    private var fetching = false

    fun init(app: Application, setting: AdSetting) {
        if (adContext != null) return
        val context = AdContext(app, setting)
        adContext = context
        sceneManager = AdSceneManager(context)
        ensureConfig()
    }

    /** Starts the config fetch unless it is loaded or on its way; without a host it waits for one. */
    @Synchronized
    private fun ensureConfig() {
        val setting = adContext?.config ?: return
        if (isConfigLoaded || fetching) return
        val host = System.getProperty(HOST_PROPERTY)
        if (host.isNullOrEmpty()) {
            Logger.warn(TAG, "no ad config host ($HOST_PROPERTY) yet, no ad scene")
            return
        }
        fetching = true
        Thread({ fetchConfig(host, setting) }, "plutus-config").start()
    }

    private fun fetchConfig(host: String, setting: AdSetting) {
        val bean = try {
            val api = Retrofit.Builder().baseUrl(host).addConverterFactory(GsonConverterFactory.create())
                .build().create(AdConfigApi::class.java)
            val reply = api.getAdSceneConfig(setting.packageName, PLATFORM_ANDROID, setting.channel, API_VERSION, 0, setting.version, 0)
                .execute().body()
            if (reply?.code == 200) reply.data else null
        } catch (e: Exception) {
            Logger.error(TAG, "ad config fetch failed: $e")
            null
        }
        if (bean == null) {
            Logger.warn(TAG, "no ad config, no ad scene")
            fetching = false
            return
        }
        Handler(Looper.getMainLooper()).post { applyConfig(bean) }
    }

    private fun applyConfig(bean: AdConfigBean) {
        val update = AdConfigUpdate(bean.displayConfig, bean.channelInitParams, sceneUpdate = true, slotUpdate = true)
        update.appIdBeans.addAll(bean.appIds)
        update.slotBeans.addAll(bean.slots)
        update.sceneBeans.addAll(bean.scenes)
        val slotTypes = bean.slots.associate { it.slotId to AdTypeMapper.toAdType(it.adType) }
        openTypes.clear()
        bean.scenes.filter { it.status != 0 }.forEach { s -> slotTypes[s.slotId]?.let { openTypes.add(it) } }
        sceneManager?.loadInfo(update)
        isConfigLoaded = true
        // Every open scene is loaded ahead, so an ad is ready when its screen asks.
        bean.scenes.filter { it.status != 0 }.forEach { getScene(it.sceneId).preload() }
        Logger.info(TAG, "ad config: ${bean.scenes.size} scenes, ${bean.slots.size} slots")
    }

    /** Never null: an id the config does not name gets a closed scene. */
    fun getScene(sceneId: String): AdScene {
        val manager = sceneManager ?: throw PlutusIllegalStateException("Plutus.init was not called")
        ensureConfig()
        return manager.getScene(sceneId)
    }

    /** True when the config has an open scene of this ad type. */
    fun isAdTypeEnabled(type: AdType): Boolean = type in openTypes

    fun getMaxRevenueAds(sceneIds: List<String>): List<MaxRevenueAdInfo> =
        sceneManager?.getMaxRevenueAds(sceneIds) ?: emptyList()

    /** Back in the foreground, expired ads are dropped and their slots reload. */
    fun onForegroundChanged(isBackground: Boolean) {
        sceneManager?.onForegroundChanged(isBackground)
    }

    fun hasShowingAd(type: AdType): Boolean = sceneManager?.hasShowingAd(type) ?: false

    /** The analytics events the ad SDK logged (loads, shows). */
    fun loggedEvents() = adContext?.loggedEvents() ?: emptyList()

    companion object {
        private const val TAG = "[Plutus]"
        const val HOST_PROPERTY = "ad.server.host"
        private const val PLATFORM_ANDROID = 1
        private const val API_VERSION = 2
        private val plutus by lazy { Plutus() }

        @JvmStatic
        fun getInstance(): Plutus = plutus
    }
}
