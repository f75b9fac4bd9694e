/*
 * Drives the loading screen between launch and the first real screen. onCreate loads a banner for
 * non-VIP users and, on Android 13 and above, asks for notification permission. Once permission is
 * settled, or at once when it is not needed, an 8-second progress animation starts and
 * checkAdRunnable polls ad scene "2" once a second. navigateNext runs when that scene is ready or
 * polling gives up; it removes the banner and routes to language select, guide style, subscription
 * or main. The banner path runs alongside: loadBannerAd, then sceneListener shows scene "95" into
 * bannerContainer, then adListener's callbacks adjust the views.
 */
package com.cydelor.home

import android.Manifest
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import ads.AdCallback
import ads.AdManager
import bindings.ActivitySplashLoadingBinding
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.AppStateManager
import com.cydelor.base.util.RouteNavigator
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.Logger
import com.cydelor.home.guide.GuideStyleHelper
import com.cydelor.plutussdk.scene.AdScene
import app.tracking2.EventTracker
import java.util.HashMap

class SplashLoadingActivity : BaseEditActivity() {

    private val tag = "SplashLoadingActivity"

    /**
     * Main-looper handler for the polling. onDestroy clears it so that no poll reaches
     * navigateNext after the activity is gone.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Counts polling runs. It is incremented before the check, so the tenth run navigates
     * unconditionally.
     */
    private var retryCount = 0

    private var eventObserver: Observer<String>? = null

    /**
     * Set in onCreate before loadBannerAd reads it. It is false for VIP or debug users, which also
     * makes removeBannerAd do nothing.
     */
    private var bannerEnabled = true

    private val binding by lazy { ActivitySplashLoadingBinding.inflate(layoutInflater) }

    /**
     * Every callback checks isActivityDestroyed() because ad events can arrive after the activity is
     * gone.
     */
    private var adListener: AdCallback? = object : AdCallback {
        override fun onAdClicked() {
        }

        // Raises the progress bar's bottom margin to 24dp once the banner is on screen.
        override fun onAdShown() {
            if (!isActivityDestroyed()) {
                Logger.debug(tag, "onAdShow")
                val params = binding.progressBar.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = DensityUtils.dpToPx(this@SplashLoadingActivity, 24f)
                binding.progressBar.layoutParams = params
            } else {
                Logger.debug(tag, "onAdShow isActivityDestroyed()")
            }
        }

        override fun onAdShowFailed() {
            Logger.debug(tag, "onAdShowFailed")
            if (isActivityDestroyed()) {
                Logger.debug(tag, "onAdShowFailed isActivityDestroyed()")
            }
        }

        override fun onAdClosed() {
        }

        override fun canShow(): Boolean {
            return !isActivityDestroyed()
        }

        // Shows bannerView only if scene "95" reports ready. The container itself is filled by
        // AdManager.show in sceneListener.
        override fun onAdLoaded() {
            Logger.debug(tag, "onBannerAdLoaded")
            if (!isActivityDestroyed()) {
                if (AdManager.isReady("95")) {
                    binding.bannerView.visibility = View.VISIBLE
                }
            } else {
                Logger.debug(tag, "onBannerAdLoaded isActivityDestroyed()")
            }
        }
    }

    // 如果没在规定时间加载完闪屏广告，则继续执行
    private val checkAdRunnable = object : Runnable {
        // Trace: the first run happens on post, with retryCount at 1. Runs 1 to 9 navigate as soon
        // as scene "2" is ready, or re-post after 1000ms. Run 10, about nine seconds in, navigates
        // whatever the ad state.
        override fun run() {
            retryCount++
            if (retryCount < 10) {
                Logger.debug(tag, "checkAdCanShowBySceneId = ${AdManager.isReady("2")}")
                if (AdManager.isReady("2")) {
                    navigateNext()
                } else {
                    mainHandler.postDelayed(this, 1000)
                }
            } else {
                navigateNext()
            }
        }
    }

    private var sceneListener: AdScene.LoadResultListener = object : AdScene.LoadResultListener {
        // A failed load leaves the banner hidden and shows nothing. A success after destruction
        // does not touch binding.
        override fun onResult(adScene: AdScene, success: Boolean) {
            Logger.debug(tag, "onBannerAdLoaded")
            if (!success) {
                return
            }
            if (!isActivityDestroyed()) {
                if (AdManager.isReady("95")) {
                    binding.bannerView.visibility = View.VISIBLE
                }
                val container: RelativeLayout = binding.bannerContainer
                AdManager.show(
                    "95", adListener, container
                )
            } else {
                Logger.debug(tag, "onBannerAdLoaded isActivityDestroyed()")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setFinishAnim(false)

        eventObserver = Observer { eventKey ->
            Logger.debug(tag, "event_key:${eventKey}")
            finish()
        }
        Const.splashLoading = this
        // VIP or debug users get no banner: bannerView is hidden here, and loadBannerAd skips
        // loading.
        bannerEnabled = !AppPreferences.isVipOrDebug(false)
        if (!bannerEnabled) {
            binding.bannerView.visibility = View.GONE
        }

        // 检测是否需要加载 banner  需要就加载
        loadBannerAd()
        // Starting the progress and the polling is left to requestNotificationPermission, so both
        // wait until any permission dialog is answered.
        requestNotificationPermission()
    }

    /**
     * Reached only from checkAdRunnable. Progress jumps to 100 and the banner is torn down before
     * routing. Example: on a first open with the splash guide switch on and language-first set,
     * the language picker opens. Otherwise a pending guide style wins and returns early, then the
     * subscription page if IAP is shown and the page is due, else main.
     */
    private fun navigateNext() {
        binding.progressBar.setProgress(100)
        removeBannerAd()
        if (AppPreferences.isFirstOpenHome() && AppPreferences.isSplashGuideSwitch() && AppPreferences.isChooseLanguageFirst()) {
            openLanguageSelect()
        } else {
            if (GuideStyleHelper.shouldShowGuideStyle()) {
                GuideStyleHelper.openGuideStyle(this)
                return
            }
            if (AppPreferences.isIapShow && AppPreferences.shouldShowSubscriptionPage()) {
                AppStateManager.setFromSplash(true)
                val cardBuilder = ArouterHolder.getInstance().build("/other/subscribe").withString("open_from", "splash")
                RouteNavigator.navigate(cardBuilder, this, false)
            } else {
                val cardBuilder = ArouterHolder.getInstance().build("/home/main").withString("open_from", "splash")
                RouteNavigator.navigate(cardBuilder, this, false)
            }
        }
    }

    private fun openLanguageSelect() {
        val cardBuilder = ArouterHolder.getInstance().build("/home/splashlanguage").withString("open_from", "splash")
        RouteNavigator.navigate(cardBuilder, this, false)
    }

    /**
     * Guarded by bannerEnabled because nothing was loaded otherwise. It clears the adListener
     * field, empties the container and destroys scene "95".
     */
    private fun removeBannerAd() {
        if (bannerEnabled) {
            adListener = null
            val container: RelativeLayout = binding.bannerContainer
            container.removeAllViews()
            AdManager.destroy("95")
        }
    }

    private fun startProgressAnimation() {
        // Animates from 0 to 90 over 8000ms. The last 10 percent is filled only when navigateNext
        // sets 100.
        val animator = ValueAnimator.ofInt(0, 90).apply {
            duration = 8000
            addUpdateListener { onProgressUpdate(it) }
        }
        animator.start()
    }

    private fun onProgressUpdate(animation: ValueAnimator) {
        Logger.debug(tag, "progress = ${animation.animatedValue}")
        val progressInt =
            animation.animatedValue as Int
        // The update listener fires on the thread that started the animator, which is the main
        // thread here, so runOnUiThread runs the update immediately.
        runOnUiThread {
            binding.progressBar.progress = progressInt
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending polls so that checkAdRunnable cannot call navigateNext on a destroyed
        // activity.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 0x100 matches the code used in requestNotificationPermission. An empty grantResults, as
        // when the request is interrupted, counts as a cancel. Either answer then starts the
        // progress and the polling, so denying does not block the splash.
        if (requestCode == 0x100) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val map = HashMap<String, String>()
                map["result"] = "allow"
                EventTracker.logEventWithParams("notify_popup_click", map)
                Logger.debug(tag, "通知权限已授予")
            } else {
                val map = HashMap<String, String>()
                map["result"] = "cancel"
                EventTracker.logEventWithParams("notify_popup_click", map)
                Logger.debug(tag, "通知权限被拒绝")
            }
            startProgressAnimation()
            mainHandler.post(checkAdRunnable)
        }
    }

    private fun loadBannerAd() {
        // Loads only when scene "95" is enabled and the user is not VIP or debug. The result
        // arrives in sceneListener.
        if (AdManager.isEnabled("95") && bannerEnabled) {
            // The facade loads without a container; show() puts the banner into bannerContainer.
            AdManager.load(
                "95", sceneListener
            )
        }
    }

    // 检查并申请通知权限
    private fun requestNotificationPermission() {
        // Three paths start the progress and the polling: permission already granted, Android
        // below 13, or after onRequestPermissionsResult. Only the dialog path delays them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                EventTracker.logEvent("notify_popup_show")
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    0x100
                )
            } else {
                startProgressAnimation()
                mainHandler.post(checkAdRunnable)
            }
        } else {
            startProgressAnimation()
            mainHandler.post(checkAdRunnable)
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to this screen logs the event again.
        EventTracker.logEvent("open_loading_show")
    }
}
