package ads

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.cydelor.base.AppPreferences
import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.AdSetting
import com.cydelor.plutussdk.Plutus
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.scene.AdScene
import com.cydelor.plutussdk.scene.MaxRevenueAdInfo

/**
 * The app's one entry to ads: scenes by id, run by the mediation in com.cydelor.plutussdk. A VIP
 * (or debug-VIP) user gets no ad: every scene is disabled for them.
 */
object AdManager {

    private const val TAG = "AdManager"

    /** The scene of the app-open ad that OpenAdActivity shows. */
    const val OPEN_AD_SCENE = "2"

    private var application: Application? = null
    private var openAdEnabled = true

    fun init(app: Application) {
        if (application != null) return
        application = app
        Plutus.getInstance().init(app, AdSetting(packageName = app.packageName))
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            private var wasInBackground = false
            override fun onStart(owner: LifecycleOwner) {
                Plutus.getInstance().onForegroundChanged(false)
                if (wasInBackground) showOpenAd()
            }

            override fun onStop(owner: LifecycleOwner) {
                wasInBackground = true
                Plutus.getInstance().onForegroundChanged(true)
            }
        })
    }

    /** Switches the app-open ad on or off for the rest of the process. */
    fun setOpenAdEnabled(enabled: Boolean) {
        openAdEnabled = enabled
    }

    fun isOpenAdEnabled(): Boolean = openAdEnabled

    /** Back from the background with an app-open ad ready: OpenAdActivity shows it. */
    private fun showOpenAd() {
        val app = application ?: return
        if (!openAdEnabled || !isReady(OPEN_AD_SCENE)) return
        Logger.debug(TAG, "show app-open ad")
        app.startActivity(
            Intent().setClassName(app, "com.cydelor.vibe.ads.OpenAdActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    private fun scene(sceneId: String): AdScene = Plutus.getInstance().getScene(sceneId)

    private fun isAdFreeUser(): Boolean = AppPreferences.isVipOrDebug(false)

    /** The scene is in the ad config, turned on there, and the user is not VIP. */
    fun isEnabled(sceneId: String): Boolean = !isAdFreeUser() && scene(sceneId).isOpen

    /** Enabled and a loaded ad waits to be shown. */
    fun isReady(sceneId: String): Boolean = isEnabled(sceneId) && scene(sceneId).isReady()

    fun isLoading(sceneId: String): Boolean = scene(sceneId).isLoading()

    fun isShowing(sceneId: String): Boolean = scene(sceneId).isShowing()

    /** Loads the scene's slot; the callback hears onAdLoaded or onAdLoadFailed. */
    fun load(sceneId: String, callback: AdCallback? = null) {
        if (!isEnabled(sceneId)) {
            callback?.onAdLoadFailed()
            return
        }
        scene(sceneId).loadAd(object : AdScene.LoadResultListener {
            override fun onResult(scene: AdScene, success: Boolean) {
                if (callback?.canShow() == false) return
                if (success) callback?.onAdLoaded() else callback?.onAdLoadFailed()
            }
        })
    }

    /** The same load for callers that follow the mediation's own load listener. */
    fun load(sceneId: String, listener: AdScene.LoadResultListener) {
        if (!isEnabled(sceneId)) {
            listener.onResult(scene(sceneId), false)
            return
        }
        scene(sceneId).loadAd(listener)
    }

    /**
     * Shows the scene's ad: banner, MREC and native ads into [container], the others full screen.
     * Without a ready ad the [fallbackSceneId] is shown if it has one; a banner-like scene with no
     * ad loads first and shows when loaded; otherwise the callback hears onAdShowFailed. For
     * banner, MREC and native ads the callback hears onAdLoaded just before the ad shows.
     */
    fun show(
        sceneId: String, callback: AdCallback? = null, container: ViewGroup? = null,
        fallbackSceneId: String? = null, param: AdShowParam = AdShowParam(),
    ) {
        if (callback?.canShow() == false) return
        val target = when {
            isReady(sceneId) -> sceneId
            fallbackSceneId != null && isReady(fallbackSceneId) -> fallbackSceneId
            else -> null
        }
        if (target == null) {
            if (container != null && isEnabled(sceneId) && scene(sceneId).adType in VIEW_TYPES) {
                load(sceneId, object : AdCallback {
                    override fun canShow() = callback?.canShow() ?: true
                    override fun onAdLoaded() = show(sceneId, callback, container, null, param)
                    override fun onAdLoadFailed() {
                        callback?.onAdShowFailed()
                    }
                })
            } else {
                callback?.onAdShowFailed()
            }
            return
        }
        if (container != null) param.put("Container", container)
        // A banner or native ad is "loaded" into its container right before it shows there.
        if (scene(target).adType in VIEW_TYPES) callback?.onAdLoaded()
        scene(target).showAd(0, "", param, object : AdScene.ShowResultListener {
            override fun onShowResult(scene: AdScene, unitId: String, ad: AdUnit) {
                val inner = ad.statusListener
                ad.statusListener = { status ->
                    inner?.invoke(status)
                    if (callback != null && callback.canShow()) deliver(callback, status)
                }
            }
        })
    }

    private fun deliver(callback: AdCallback, status: AdUnit.Status) {
        when (status) {
            AdUnit.Status.Shown -> callback.onAdShown()
            AdUnit.Status.Clicked -> callback.onAdClicked()
            AdUnit.Status.Rewarded -> callback.onReward()
            AdUnit.Status.Closed -> callback.onAdClosed()
            AdUnit.Status.ShowFailed -> callback.onAdShowFailed()
            else -> {}
        }
    }

    fun pause(sceneId: String) = scene(sceneId).pause()

    fun resume(sceneId: String) = scene(sceneId).resume()

    /** Takes the scene's shown ad (a banner's view) away and frees it. */
    fun destroy(sceneId: String) = scene(sceneId).release()

    /** Where full-screen ads of an activity go: its content view. */
    fun getAdContainer(activity: Activity): ViewGroup = activity.findViewById(android.R.id.content)

    /** The best loaded ad of each ready scene, highest price first. */
    fun getMaxRevenueAds(sceneIds: List<String>): List<MaxRevenueAdInfo> =
        if (isAdFreeUser()) emptyList() else Plutus.getInstance().getMaxRevenueAds(sceneIds)

    private val VIEW_TYPES = setOf(AdType.BA, AdType.MREC, AdType.NA)
}
