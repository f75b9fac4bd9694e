/*
 * Shows a launch screen that plays a bundled video while it works out in the background which page
 * to open next, then routes there. onCreate inflates the layout off the main thread. It then
 * starts traffic-source registration and first-open bookkeeping on IO, which end in a billing
 * connection and subscription query whose result sets openPageState. When the video ends, or the
 * 5-second timeoutRunnable posted in onResume fires, openNextPage polls openPageState every 200 ms
 * until it leaves -1 or 5 s have passed since startTime. onCreate also logs device events and sets
 * user identifiers before requesting server config.
 */
package com.cydelor.home

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import ads.AdManager
import com.android.billingclient.api.Purchase
import com.android.library.common.billinglib.Billing
import com.google.android.exoplayer2.Player
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ufoto.trafficsource.TrafficSourceSdk
import com.cydelor.base.AppInfoManager
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.ChannelInfo
import com.cydelor.base.LaunchHelper
import com.cydelor.base.adscene.FBDeepLinkTool
import com.cydelor.base.billing.BillingBlockKey
import com.cydelor.base.manager.AppStateManager
import com.cydelor.base.manager.PaidUserManager
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.util.RouteNavigator
import com.cydelor.common.utils.DeviceIdUtil
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.NetworkUtil
import com.cydelor.home.guide.GuideStyleHelper
import com.cydelor.iaa.sdk.JsonUtils
import app.billing.BillingManager
import app.billing.BlockKeyProvider
import app.player.FaceTask
import app.player.PlayerCallback
import app.tracking2.EventTracker
import app.device.AppUtil
import app.device.DeviceUtil2
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import o9.TrafficSourceCallback
import o9.TrafficSourceInfo

/**
 * Implements BlockKeyProvider by returning its own route path; billing callbacks registered under
 * KEY_SPLASH are removed when the activity finishes.
 */
class SplashActivity : BaseEditActivity(), BlockKeyProvider {
    /**
     * Set to null after release, on playback end or in onDestroy, so every use goes through a safe
     * call.
     */
    private var player: FaceTask? = null
    /**
     * Guards initFirstOpen so first-open bookkeeping and the billing query run at most once per
     * activity instance.
     */
    private var initialized = false

    /**
     * Set in onCreate; openNextPage measures elapsed time from here to cap the wait at 5000 ms.
     */
    private var startTime = 0L
    private val logTag = "SplashActivity"
    private val videoUrl = "asset:///splash/splash_v1.mp4"

    /**
     * -1 means no stored first-open time. It is passed on to the loading page.
     */
    private var firstOpenTime = -1L

    // -1: pending, 0: home page, 1: subscribe page, 2: guide page
    @Volatile
    private var openPageState = -1

    /**
     * Posted 5000 ms after each onResume and removed in onPause, onDestroy and on video end. It
     * skips routing if the activity is already finishing or destroyed.
     */
    private val timeoutRunnable = Runnable {
        if (!isFinishing && !isDestroyed) {
            player?.stop()
            openNextPage()
        }
    }

    private var isFirstEnter = true

    override fun getKey(): String {
        return "/home/splash"
    }

    /**
     * Called from finish, from the query callback and on connection failure, so it can run more
     * than once for one launch.
     */
    private fun releaseBillingBlock() {
        BillingManager.getInstance().removeCallbacks(BillingBlockKey.KEY_SPLASH)
    }

    override fun finish() {
        super.finish()
        releaseBillingBlock()
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The androidx splash screen must be installed before super.onCreate.
        installSplashScreen()
        AppPreferences.setCardStart(true)
        AppStateManager.isLocalVisionGroup = false
        super.onCreate(savedInstanceState)

        setFinishAnim(false)
        // Read early here and read again in initFirstOpen.
        firstOpenTime = AppPreferences.getFirstOpenTime(-1L)
        startTime = System.currentTimeMillis()
        // The view only exists once this callback runs, so the player and surface setup wait for
        // it. The device logging and identifier calls below run before the layout is attached.
        AsyncLayoutInflater(this).inflate(R.layout.activity_splash, null) { contentView: View,
            _, _, ->
            setContentView(contentView)
            // initFirstOpen ends in queryBilling, so the billing connection is started from this
            // IO coroutine.
            lifecycleScope.launch(Dispatchers.IO) {
                // initialization trafficSourceSdk
                registerTrafficSource()
                // 初始化 首次打开变量
                initFirstOpen()
            }
            LaunchHelper.getInstance()?.setOpenAdShow(false)

            // initPlayer runs before the surface callback is registered, so surfaceCreated finds a
            // player to attach.
            lifecycleScope.launch {
                // 初始化视频播放组件
                initPlayer()
                val videoView: SurfaceView? = findViewById(R.id.splash_video_view)
                videoView?.holder?.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) {
                        player?.also {
                            it.setSurfaceHolder(holder)
                            // Only starts the path if the player is not already on videoUrl, so a
                            // recreated surface resumes the same clip instead of reloading it.
                            if (videoUrl != it.getPath()) {
                                it.playPath(videoUrl, false)
                            }
                            it.resume()
                        }
                    }

                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    }

                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                    }
                })
                // Places the SurfaceView above the window content.
                videoView?.setZOrderOnTop(true)
                AppStateManager.init()
            }

        }


        if (AppPreferences.isVipOrDebug(false)) {
            EventTracker.logEvent("gx_vip_user")
        }

        val level: Int = DeviceUtil2.getDeviceLevel(this);
        // Only levels 0, 1 and 2 log an event; any other value logs nothing.
        when (level) {
            0 -> EventTracker.logEvent("event_device_level_low");
            1 -> EventTracker.logEvent("event_device_level_mid");
            2 -> EventTracker.logEvent("event_device_level_high");
        }
        val memoryEvent: String
        val memorySize: Int = DeviceUtil2.getTotalMemoryMb()

        // Buckets total memory in MB. For example, 3000 MB falls in 2049..3072, giving "2-3GB" and
        // event_device_memory_3g. Anything above 8192 gives "8-999GB", and 1024 or less, including
        // zero, gives "0-1GB".
        if (memorySize <= 1024) {
            memoryEvent = "0-1GB"
            EventTracker.logEvent("event_device_memory_1g");
        } else if (memorySize in 1025..2048) {
            memoryEvent = "1-2GB"
            EventTracker.logEvent("event_device_memory_2g");
        } else if (memorySize in 2049..3072) {
            memoryEvent = "2-3GB"
            EventTracker.logEvent("event_device_memory_3g");
        } else if (memorySize in 3073..4096) {
            memoryEvent = "3-4GB"
            EventTracker.logEvent("event_device_memory_4g");
        } else if (memorySize in 4097..5120) {
            memoryEvent = "4-5GB"
            EventTracker.logEvent("event_device_memory_5g");
        } else if (memorySize in 5121..6144) {
            memoryEvent = "5-6GB"
            EventTracker.logEvent("event_device_memory_6g");
        } else if (memorySize in 6145..7168) {
            memoryEvent = "6-7GB"
            EventTracker.logEvent("event_device_memory_7g");
        } else if (memorySize in 7169..8192) {
            memoryEvent = "7-8GB"
            EventTracker.logEvent("event_device_memory_8g");
        } else {
            memoryEvent = "8-999GB"
            EventTracker.logEvent("event_device_memory_o8g");
        }

        val params: HashMap<String, String> = HashMap()
        // Falls back to the literal "unkown" when no CPU hardware string is returned.
        params["cpu"] = DeviceUtil2.getCpuHardware() ?: "unkown"
        params["memory"] = memoryEvent
        EventTracker.logEventWithParams("event_device_info", params)


        // Below API 26 the identifiers and server config are set up only if phone-state permission
        // is already held. Otherwise the same two calls run from onRequestPermissionsResult once
        // request code 10 is fully granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (DeviceIdUtil.hasPhoneStatePermission(this)) {
                initUserIdentifiers();
                ServerRequestManager.getInstance().requestServerConfig()
            }
        } else {
            initUserIdentifiers()
            ServerRequestManager.getInstance().requestServerConfig()
        }
    }

    private fun registerTrafficSource() {
        // The listener is registered before init.
        TrafficSourceSdk.getInstance().setCallback(TrafficSourceListener())
        TrafficSourceSdk.getInstance().init(this)
    }

    private fun initFirstOpen() {
        if (initialized) {
            return
        }
        initialized = true

        // 首次安装判断
        firstOpenTime = AppPreferences.getFirstOpenTime(-1L)
        Logger.info(logTag, "firstOpenTime = $firstOpenTime")
        // On first launch the current time is read twice, for the open time and the style time, so
        // the two stored values may differ by a few milliseconds. The field keeps -1, so the
        // loading page still receives -1 on a first launch.
        if (firstOpenTime == -1L) {
            JsonUtils.setFirstLaunch(true)
            AppPreferences.setFirstOpenTime(System.currentTimeMillis())
            AppPreferences.setFirstOpenStyleTime(System.currentTimeMillis())
            AppPreferences.setFirstOpenHome(true)
        } else {
            AppPreferences.setFirstOpenHome(false);
        }

        // Compared with true because the result is treated as a nullable Boolean.
        if (JsonUtils.isFirstLaunch() == true) {
            JsonUtils.reportFirstLaunch();
        }
        // Runs on every launch, not just the first, since it sits after the branch.
        queryBilling()
    }

    /**
     * Guide style, when due, replaces the main page.
     */
    private fun openHomePage() {
        if (GuideStyleHelper.shouldShowGuideStyle()) {
            GuideStyleHelper.openGuideStyle(this)
        } else {
            val postcard = ArouterHolder.getInstance().build("/home/main")
                .withString("open_from", "splash")
            RouteNavigator.navigate(postcard, this, true)
        }
    }

    /**
     * Carries firstOpenTime as read before initFirstOpen stored a new time.
     */
    private fun openLoadingPage() {
        val postcard = ArouterHolder.getInstance().build("/home/splashloading")
            .withString("open_from", "splash")
            .withLong("first_open_time", firstOpenTime)
        RouteNavigator.navigate(postcard, this, true)
    }


    /**
     * Falls back to the home route when a launch subscription is not due. The guide style is
     * opened with false here, and isLocalVisionGroup is set just before the subscribe route.
     */
    private fun openSubscribePage() {
        if (!AppPreferences.isLaunchSubsDue) {
            openHomePage()
            return
        }
        if (GuideStyleHelper.shouldShowGuideStyle()) {
            GuideStyleHelper.openGuideStyle(this, false)
        } else {
            AppStateManager.isLocalVisionGroup = true
            val postcard = ArouterHolder.getInstance().build("/other/subscribe")
                .withString("open_from", "splash")
            RouteNavigator.navigate(postcard, this, true)
        }
    }

    private fun openGuidePage() {
        val postcard = ArouterHolder.getInstance().build("/chat/guide")
            .withString("open_from", "splash")
        RouteNavigator.navigate(postcard, this, true)
    }

    // 启动等待5S 超时进入首页
    private fun openNextPage() {
        // Example: if the video ends at 3200 ms with the state still -1, the method rechecks at
        // about 3400, 3600 ms and so on. Once more than 5000 ms have passed, it opens the loading
        // page if ad "95" is ready, or else the home route, whatever billing later reports.
        val time: Long = 5000
        if (System.currentTimeMillis() - startTime > time && openPageState == -1) {
            Logger.info(logTag, "启动等待5S超时直接进入首页")
            if (AdManager.isReady("95")) {
                openLoadingPage()
            } else {
                openHomePage()
            }
            return
        }
        when (openPageState) {
            -1 -> {
                // Polling through lifecycleScope stops when the activity is destroyed.
                lifecycleScope.launch {
                    delay(200L)
                    openNextPage()
                }
            }

            0 -> {
                if (AdManager.isReady("95")) {
                    openLoadingPage()
                } else {
                    openHomePage()
                }
            }

            1 -> {
                if (AdManager.isReady("95")) {
                    openLoadingPage()
                } else {
                    openSubscribePage()
                }
            }

            2 -> {
                openGuidePage()
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Logs an event whose name comes from the launching intent, if one was given.
        val name = intent.getStringExtra("event")
        if (name != null) {
            EventTracker.logEvent(name)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on every focus gain, so the show-time log and system UI hiding repeat after dialogs
        // or returning to the app.
        if (hasFocus) {
            LaunchHelper.getInstance()?.logTime("splash_show_time")
            hideSystemUI()
        }
    }

    @Suppress("DEPRECATION")
    private fun initPlayer() {
        // The player neither loops nor auto-plays; playback starts from resume in surfaceCreated.
        player = FaceTask(this).apply {
            setRepeating(false)
            setPlayWhenReady(false)
            setPlayerListener(object : PlayerCallback {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // On end the timeout is cancelled first so routing is not also triggered by
                    // timeoutRunnable, then the player is released before routing.
                    if (playbackState == Player.STATE_ENDED) {
                        mHandler?.removeCallbacks(timeoutRunnable)
                        this@SplashActivity.player?.release()
                        this@SplashActivity.player = null
                        openNextPage()
                    }
                }

                override fun onRenderedFirstFrame() {
                }

                override fun onPrepared() {
                }
            })
        }
    }

    private fun queryBilling() {
        val billingManager = BillingManager.getInstance()

        // After connecting, the query waits 500 ms on mHandler. The callback releases the block,
        // records paid status, marks non-paying users as free once, then sets openPageState on the
        // main thread.
        fun runBillingQuery() {
            billingManager.queryPurchasedSubs(BillingBlockKey.KEY_SPLASH) { purchasedProducts ->
                releaseBillingBlock()
                val purchasedProductItems = purchasedProducts ?: mutableListOf()
                // A null list counts as empty, and only purchases in the PURCHASED state count, so
                // pending ones leave the user unpaid.
                val hasValidPurchase = purchasedProductItems.any { it.purchase?.purchaseState == Purchase.PurchaseState.PURCHASED}
                PaidUserManager.setPaidUser(hasValidPurchase)
                val freeUserMarked = AppInfoManager.getInstance().hasFreeUserMark(this@SplashActivity)
                if (!hasValidPurchase && !freeUserMarked) {
                    AppInfoManager.getInstance().setFreeUserMark(this@SplashActivity, true)
                }
                lifecycleScope.launch {
                    if (hasValidPurchase) {
                        openPageState = 0
                    } else {
                        // Switch values 1, 2 or 3 lead to the subscribe path; any other value,
                        // including the default 0, leads to the home route.
                        val usePaywall = AppPreferences.getIapSwitch(0)
                        if (usePaywall == 1 || usePaywall == 2 || usePaywall == 3) {
                            openPageState = 1
                            Logger.info(logTag, "订阅回调 进入订阅页面")
                        } else {
                            Logger.info(logTag, "订阅回调 进入首页")
                            openPageState = 0
                        }
                    }
                }
            }
        }

        billingManager.connect(
            BillingBlockKey.KEY_SPLASH,
            this.applicationContext,
            {
                mHandler?.postDelayed({ runBillingQuery() }, 500)
            },
            {
                // A failed connection still unblocks routing by sending the user to the home
                // route.
                Logger.info(logTag, "订阅回调失败 进入首页")
                releaseBillingBlock()
                openPageState = 0
            })
    }

    /**
     * Applies the same device id to the app info, billing, Crashlytics and Analytics. If the
     * Crashlytics call throws, the Analytics id is skipped too.
     */
    private fun initUserIdentifiers() {
        AppInfoManager.getInstance().setUserId(DeviceIdUtil.getDeviceId(this))
        Billing.getInstance().setFirebaseId(DeviceIdUtil.getDeviceId(this))
        try {
            FirebaseCrashlytics.getInstance().setUserId(DeviceIdUtil.getDeviceId(this))
            FirebaseAnalytics.getInstance(this).setUserId(DeviceIdUtil.getDeviceId(this))
        } catch (e: Exception) {
            //ignore
        }
    }

    override fun onDestroy() {
        // Cancels the pending timeout and frees the player so nothing routes or plays after
        // destruction.
        super.onDestroy()
        window.setBackgroundDrawable(null)
        mHandler?.removeCallbacks(timeoutRunnable)
        player?.apply {
            stop()
            release()
            this@SplashActivity.player = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume restarts a full 5 s timeout, separate from the startTime check in
        // openNextPage.
        mHandler?.removeCallbacks(timeoutRunnable)
        mHandler?.postDelayed(timeoutRunnable, 5000)
        // Fetches the deep link and logs no-network events, split by paid status, then reapplies
        // the channel language, all off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            FBDeepLinkTool.fetchDeepLink()
            if (!NetworkUtil.isNetworkAvailable(applicationContext)) {
                EventTracker.logEvent("launch_no_network")
                if (PaidUserManager.isPaidUser(false)) {
                    EventTracker.logEvent("launch_paid_no_network")
                } else {
                    EventTracker.logEvent("launch_free_no_network")
                }
            }
            AppUtil.applyLanguage(applicationContext, ChannelInfo.getLanguage());
        }
    }

    @Suppress("DEPRECATION")
    override fun onPause() {
        super.onPause()
        // Stops the timeout and pauses the video so no routing happens while the activity is in
        // the background.
        mHandler?.removeCallbacks(timeoutRunnable)
        player?.pause()
        AppUtil.applyLanguage(this, ChannelInfo.getLanguage())
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Resumes the video after a permission dialog. Request code 10 with every result granted
        // runs the setup that was skipped below API 26.
        player?.resume()
        if (requestCode == 10 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            initUserIdentifiers()
            ServerRequestManager.getInstance().requestServerConfig()
        }
    }


    /**
     * Stores the lowercased traffic source, or null when either the info or its source is null.
     */
    class TrafficSourceListener : TrafficSourceCallback {
        override fun onResult(info: TrafficSourceInfo?) {
            AppInfoManager.getInstance().setTrafficSource(info?.getSource()?.lowercase())
        }
    }

    companion object

}
