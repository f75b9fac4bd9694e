/*
 * Runs the home screen: a two-page ViewPager2 holding a templates fragment and a tools fragment,
 * switched only by two tab views, with top-bar buttons that route to the subscription and settings
 * pages. onCreate inflates the binding, sets up views and user IDs, preloads several ad scenes and
 * defers splash closing and idle work. If the launch or a new intent carries
 * "event_home_service_call", the matching route is stored in eventAction and scene "3" is shown
 * through showEnterAd; interstitialListener runs that action when the ad closes or fails. On each
 * resume, the "open_from" extra and the shared AdStateManager state decide whether a delayed
 * interstitial is requested through DelayShowInterstitialAd with adListener, whose close or
 * failure runs pendingAction, which can open the gift box dialog. releaseAds runs before leaving
 * for another page and on destroy; it drops delayed ads, resets the ad state to 0 and dismisses
 * the dialogs.
 */
package com.cydelor.home.main

import ads.AdCallback
import ads.AdManager
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.android.library.common.billinglib.Billing
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.LaunchHelper
import com.cydelor.base.UserIdentity
import com.cydelor.base.constance.Const
import com.cydelor.base.debug.DebugAssemblyUtils
import com.cydelor.base.dialog.MainPageDialogManager
import com.cydelor.base.engine.applyPressScale
import com.cydelor.base.manager.AdPendingManager
import com.cydelor.base.manager.AdStateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.util.RouteNavigator
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.DeviceIdUtil
import com.cydelor.common.utils.LayoutUtil
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.home.PhotaService
import com.cydelor.home.main.fragment.AiPhotoTemplatesFragment
import com.cydelor.home.main.fragment.AiToolsFragment
import com.cydelor.home.main.fragment.AiToolsViewModel
import com.cydelor.home.main.giftbox.DelayShowInterstitialAd
import com.cydelor.home.main.giftbox.DelayShowRewardedAd
import com.cydelor.home.main.giftbox.GiftBoxSubscribeLeadingDialog
import com.cydelor.home.main.view.BackPressDialog
import com.cydelor.plutussdk.Plutus
import com.cydelor.plutussdk.scene.AdScene
import databinding.ActivityAiPhotoHomeBinding
import nativead.ExitDialog
import nativead.LoadingDialogManager
import app.billing.BlockKeyProvider
import sdkinit.SdkInitializer
import app.tracking2.EventTracker

class AiPhotoHomeActivity :
    BaseEditActivity(),
    BlockKeyProvider {
    /**
     * Created on first use by showExitDialog and reused afterwards; only this activity assigns it,
     * and releaseAds dismisses it.
     */
    var exitDialog: ExitDialog? = null
        private set

    /**
     * Assigned in showGiftBoxDialog; onResume dismisses its subscribe dialog once the user counts
     * as VIP or debug.
     */
    private var giftBoxDialog: GiftBoxSubscribeLeadingDialog? = null

    private lateinit var binding: ActivityAiPhotoHomeBinding

    /**
     * Activity-scoped view model; initViews passes it the status bar height, the top bar height
     * and the preset group name, and its appBarOffset drives the mask view.
     */
    private val viewModel: AiToolsViewModel by viewModels()

    /**
     * Set by handleReturnFrom to "76" or "17" just before a delayed interstitial is requested;
     * adListener uses it only in log text.
     */
    var sceneName: String = ""
        private set

    // 当前场景的广告是否已点击关闭
    var adShowing: Boolean = false

    // 保存待执行回调函数
    private var pendingAction: Runnable? = null
    /**
     * Built in onCreate or onNewIntent from the notification extra, then run by
     * interstitialListener on close or failure, or directly by showEnterAd when the scene cannot
     * show.
     */
    private var eventAction: Runnable? = null
    /**
     * Read again from the intent on every onResume; handleReturnFrom blanks it and removes the
     * extra after using it, so the same value does not trigger a second ad on the next resume.
     */
    private var openFrom: String? = ""
    /**
     * Set to true by releaseAds and cleared in onPause.
     */
    private var adResetPending: Boolean = false

    override fun getKey(): String = "/home/main"

    /**
     * One device ID feeds billing, UserIdentity, Crashlytics and Analytics. Only the two Firebase
     * calls sit inside the try, so an exception there is printed and leaves the first two
     * assignments in place.
     */
    private fun bindUserId() {
        val deviceId = DeviceIdUtil.getDeviceId(AppContext.getContext())
        Billing.getInstance().setFirebaseId(deviceId)
        UserIdentity.getInstance().setUserId(deviceId)
        try {
            FirebaseCrashlytics.getInstance().setUserId(deviceId)
            FirebaseAnalytics.getInstance(AppContext.getContext()).setUserId(deviceId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Below API 26 the ID is bound only if phone-state permission is already held; otherwise
     * binding happens only through onRequestPermissionsResult with request code 10.
     */
    private fun initUserIdentity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (DeviceIdUtil.hasPhoneStatePermission(this)) {
                bindUserId()
            }
        } else {
            bindUserId()
        }
    }

    private fun initViews() {
        // statusHeight stays 0 unless the default is null or differs from the notch height.
        // Example: default 24 and notch 24 leave the margin untouched and pass 0; notch 32 pushes
        // the top bar down 32 and passes 32 to the view model.
        var statusHeight = 0
        if (Const.STATUS_HEIGHT_DEFAULT == null ||
            statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT
        ) {
            statusHeight = statusBarHeightNotch
            binding.viewTopBar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = statusBarHeightNotch
            }
        }

        // applyPressScale returns the view, so the click listener attaches to the same view; both
        // handlers act only when ClickUtils.canClick allows it.
        binding.ivPro.applyPressScale().setOnClickListener { onProClick(it) }
        binding.ivSetting.applyPressScale().setOnClickListener { onSettingClick(it) }
        // Starts with the art tab highlighted, matching page 0.
        binding.flAiArt.setArtLayout(true)
        binding.flAiTools.setToolsLayout(false)
        binding.flAiArt.setOnClickListener { onAiArtTabClick(it) }
        binding.flAiTools.setOnClickListener { onAiToolsTabClick(it) }

        viewModel.appBarOffset().observe(
            this,
            Observer {
                Logger.debug(TAG, "Appbar offset: $it")
                // A boundary example: an offset of -11 hides the mask, and -10 keeps it visible.
                binding.viewMask.visibility = if (it < -10) View.GONE else View.VISIBLE
            },
        )
        viewModel.setStatusBarHeight(statusHeight)

        // doOnPreDraw runs once, before the first draw, when the root already has its measured
        // height.
        binding.root.doOnPreDraw {
            viewModel.setTopBarHeight(it.height)
        }
        viewModel.setPresetGroupName(intent.getStringExtra("home_preset_group_name"))

        binding.pager.run {
            // Swiping is turned off, so pages change only through the tab click handlers.
            offscreenPageLimit = 1
            isUserInputEnabled = false
            adapter = fragmentsAdapter
        }
        // After the pager's first layout, a simulated art-tab click logs a tab event and selects
        // page 0.
        binding.pager.doOnPreDraw { binding.flAiArt.performClick() }
        // Shows the MainPageDialogManager dialog; its callback stops the view model's refreshing
        // state.
        setupBackAd()
    }

    private fun onProClick(view: View) {
        if (ClickUtils.canClick()) {
            logButtonClick("subscribe")
            openSubscribe("main")
        }
    }

    private fun onSettingClick(view: View) {
        if (ClickUtils.canClick()) {
            logButtonClick("setting")
            openSetting()
        }
    }

    /**
     * Page index 0 matches the templates fragment's position in the fragmentsAdapter list.
     * Switching is immediate, with no smooth scroll, and the two tab views swap their highlight
     * states.
     */
    private fun onAiArtTabClick(view: View) {
        EventTracker.logEventWithParams("main_tab_click", mapOf("tab" to "ai_art"))
        binding.pager.setCurrentItem(0, false)
        binding.flAiArt.setArtLayout(true)
        binding.flAiTools.setToolsLayout(false)
    }

    private fun onAiToolsTabClick(view: View) {
        EventTracker.logEventWithParams("main_tab_click", mapOf("tab" to "ai_tools"))
        binding.pager.setCurrentItem(1, false)
        binding.flAiArt.setArtLayout(false)
        binding.flAiTools.setToolsLayout(true)
    }

    /**
     * Compares class names against getRunningServices; since API 26 that call returns only the
     * caller's own services, which is enough for PhotaService.
     */
    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Posted one second after onCreate; each splash activity kept in Const is finished only if it
     * is still set.
     */
    private fun finishSplashScreens() {
        Logger.debug(TAG, "finishSplashLoading")
        Const.splashLoading?.finish()
        Const.splashguide3?.finish()
    }

    /**
     * Runs once when the main queue goes idle, because returning false removes the idle handler.
     * Non-VIP users get scene "41" loaded if it is enabled and not already loading.
     */
    private fun onIdleLaunch(): Boolean {
        DebugAssemblyUtils.attach(this)
        if (!AppPreferences.isVipOrDebug(false)) {
            if (AdManager.isEnabled("41") &&
                !AdManager.isLoading("41")
            ) {
                AdManager.load("41")
            }
        }

        startPhotaService()
        return false
    }

    /**
     * Waits 500 ms on the root view before routing.
     */
    private fun dispatchEventDelayed(serviceCall: String) {
        binding.root.postDelayed({ dispatchEvent(serviceCall) }, 500L)
    }

    /**
     * "ai_video" opens the video template; any other value is passed to the tools fragment as a
     * route. If the fragment is still null, nothing happens.
     */
    private fun dispatchEvent(it: String) {
        if (it != "ai_video") {
            toolsFragment?.openToolByRoute(it)
        } else {
            templatesFragment?.openAiVideoTemplate()
        }
    }

    // --- 缓存 Fragments 并使用 FragmentStateAdapter ---
    private val fragmentsAdapter by lazy {
        // Runs on first access from initViews, and only then are the two public fragment fields
        // assigned; list order makes page 0 templates and page 1 tools.
        templatesFragment = AiPhotoTemplatesFragment()
        toolsFragment = AiToolsFragment()
        FragmentsAdapter(
            this,
            listOf(templatesFragment!!, toolsFragment!!),
        )
    }

    /**
     * Hands out the prebuilt instances instead of creating new ones; a null activity throws on the
     * !!.
     */
    private class FragmentsAdapter(
        activity: FragmentActivity?,
        private val fragments: List<Fragment>,
    ) : FragmentStateAdapter(activity!!) {
        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int): Fragment = fragments[position]
    }

    /**
     * Filled by the fragmentsAdapter lazy block and read by the event dispatch methods.
     */
    var templatesFragment: AiPhotoTemplatesFragment? = null
    var toolsFragment: AiToolsFragment? = null

    /**
     * Reached only after the user chooses to leave in BackPressDialog, and it initializes
     * SdkInitializer first. On API 26+ as task root, a non-empty child back stack of the primary
     * navigation fragment is popped by the default handler, and an empty activity back stack ends
     * the activity with finishAfterTransition. Every other case falls through to the default back
     * handling.
     */
    private fun handleBackPress() {
        SdkInitializer.init(applicationContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isTaskRoot()) {
            val toolsBackStackCount =
                supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.backStackEntryCount
            if (toolsBackStackCount != null &&
                supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.backStackEntryCount != 0
            ) {
                super.onBackPressed()
                return
            }
            if (supportFragmentManager.backStackEntryCount == 0) {
                finishAfterTransition()
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Holds the load listener for scene "88" created in onAdShown; releaseAds clears it.
     */
    var adScene: AdScene.LoadResultListener? = null

    /**
     * Passed to DelayShowInterstitialAd by showGiftBoxIfAllowed, so it reports on the delayed
     * interstitial requested in handleReturnFrom.
     */
    private val adListener: AdCallback =
        object : AdCallback {
            override fun onAdClicked() {}

            // Setting adShowing to true here makes a late "88" load result skip the exit dialog.
            // pendingAction runs once and is then cleared.
            override fun onAdClosed() {
                adShowing = true
                Logger.debug(TAG, "当前场景的广告:$sceneName" + "已点击关闭")
                if (exitDialog?.isShowing == true) {
                    Logger.debug(TAG, "当前场景的广告:$sceneName" + "已点击关闭，期间展示出了影子原生广告")
                } else {
                    Logger.debug(TAG, "当前场景的广告:$sceneName" + "已点击关闭，期间未展示出影子原生广告")
                }
                pendingAction?.run()
                pendingAction = null
            }

            // The "88" branch runs only while the state is 1. If "88" is ready, the exit dialog is
            // posted after 1 s. Otherwise a load starts, and its listener shows the dialog only if
            // the activity is alive, this ad has not closed and "88" is ready.
            override fun onAdShown() {
                adShowing = false
                if (AdStateManager.getState() == 1) {
                    Logger.debug(TAG, "当前场景的广告:$sceneName" + "正在展示")
                    // 检查影子广告配置和展示条件
                    if (AdManager.isEnabled("88")) {
                        if (AdManager.isReady("88")) {
                            // 有库存且达到展示条件，展示广告
                            Logger.debug(
                                TAG,
                                "当前场景的广告下的影子原生广告:88" + "已打开并且库存中存在且超过了展示间隔，在当前广告页面下方展示影子原生广告",
                            )
                            // Posted through the base class mHandler; if that handler is null, no
                            // dialog is scheduled.
                            mHandler?.postDelayed({ showExitDialogIfNeeded(this@AiPhotoHomeActivity) }, 1000)
                        } else {
                            // 没有库存或未达到条件，进行拉取
                            adScene =
                                object : AdScene.LoadResultListener {
                                    override fun onResult(
                                        scene: AdScene,
                                        result: Boolean,
                                    ) {
                                        if (result) {
                                            // Rechecks after the asynchronous load, because the
                                            // interstitial may have closed or the activity may
                                            // have died while loading.
                                            if (!isActivityDestroyed() && !adShowing) {
                                                if (AdManager.isReady("88")) {
                                                    Logger.debug(
                                                        TAG,
                                                        "当前场景的广告下的影子原生广告:88" + "拉取成功，有库存且达到展示间隔，进行展示",
                                                    )
                                                    // 延迟 1 秒展示
                                                    mHandler?.postDelayed({ showAfterDelay(this@AiPhotoHomeActivity) }, 1000)
                                                } else {
                                                    Logger.debug(
                                                        TAG,
                                                        "当前场景的广告下的影子原生广告:88" + "拉取成功，没有达到展示要求，不展示",
                                                    )
                                                }
                                            } else {
                                                Logger.debug(
                                                    TAG,
                                                    "当前场景的广告下的影子原生广告:88" + "拉取成功，影子广告上面的广告已关闭，不再展示影子广告",
                                                )
                                            }
                                        } else {
                                            Logger.debug(
                                                TAG,
                                                "当前场景的广告下的影子原生广告:88" + "拉取失败",
                                            )
                                        }
                                    }
                                }
                            Logger.debug(
                                TAG,
                                "当前场景的广告下的影子原生广告:88" + "没有库存或在展示间隔内，进行拉取",
                            )
                            // 执行影子广告拉取操作
                            Plutus.getInstance().getScene("88").loadAd(adScene)
                        }
                    }
                }
                // The state is read for the event name before setState(0) below; reversing that
                // order would lose both events.
                EventTracker.sendAdjustEvent()
                if (AdStateManager.getState() == 1) {
                    EventTracker.logEvent("ad_preview_home_click_inter_show")
                } else if (AdStateManager.getState() == 2) {
                    EventTracker.logEvent("ad_template_preview_back_inter_show")
                }
                AdStateManager.setState(0)
            }

            // Resets the state and still runs pendingAction, so the gift box check happens even
            // when the ad cannot show.
            override fun onAdShowFailed() {
                Logger.debug(TAG, "当前场景的广告:$sceneName" + "展示失败")
                AdStateManager.setState(0)
                pendingAction?.run()
                pendingAction = null
            }

            // 检查创建挽留对话框 是否满足条件
            private fun showExitDialogIfNeeded(activity: AiPhotoHomeActivity) {
                // 检查 Activity 是否仍然存在
                if (activity.isActivityDestroyed()) return

                // 检查展示间隔条件
                if (!ExitDialog.isShownRecently()) {
                    activity.showExitDialog()
                }
            }

            // 用于延迟展示广告的方法
            private fun showAfterDelay(activity: AiPhotoHomeActivity) {
                // 检查 Activity 是否仍然存在
                if (activity.isActivityDestroyed()) return

                // 检查展示间隔条件
                if (!ExitDialog.isShownRecently()) {
                    activity.showExitDialog()
                }
            }
        }

    // 广告加载失败时重置广告状态
    private val dismissListener: AdScene.LoadResultListener =
        object : AdScene.LoadResultListener {
            // Only a failed load resets the state to 0; on success the state is left for onAdShown
            // to read and reset.
            override fun onResult(
                adScene: AdScene,
                result: Boolean,
            ) {
                if (!result) {
                    AdStateManager.setState(0)
                }
            }
        }

    /**
     * VIP or debug returns false, meaning "no wait". Otherwise it returns whatever delayShow
     * reports, which handleReturnFrom passes back as needDelay.
     */
    private fun showGiftBoxIfAllowed(sceneStr: String): Boolean {
        if (AppPreferences.isVipOrDebug(false)) return false
        return DelayShowInterstitialAd.getInstance()
            .delayShow(this, adListener, dismissListener, sceneStr)
    }

    /**
     * needDelay starts true. Example: state 0 and openFrom null request no ad and return true.
     * State 1 selects scene "17", and "COMBINESHARE" selects "76" regardless of state; then the
     * delayShow result is returned. Any pending AdPendingManager callback and action are cleared
     * on every call.
     */
    private fun handleReturnFrom(): Boolean {
        var needDelay = true
        Logger.debug(TAG, "backFrom --- ${AdStateManager.getState()}")
        if (
            AdStateManager.getState() != 0 ||
            openFrom == "COMBINESHARE"
        ) {
            sceneName =
                if (openFrom == "COMBINESHARE") {
                    "76"
                } else {
                    "17"
                }
            needDelay = showGiftBoxIfAllowed(sceneName)
            openFrom = ""
            intent?.removeExtra("open_from")
        }
        if (AdPendingManager.hasPending()) {
            AdPendingManager.setPendingCallback(null)
            AdPendingManager.setPendingAction(null)
        }
        return needDelay
    }

    /**
     * Runs later from an ad callback, so it first checks that the activity still exists.
     */
    private fun showPendingGiftBox() {
        if (!isActivityDestroyed()) {
            showGiftBoxDialog()
        }
    }

    /**
     * Ads are released before leaving. Const.homeActivity keeps this activity until onResume
     * clears it.
     */
    private fun openSetting() {
        releaseAds()
        Const.homeActivity = this
        val postcard = ArouterHolder
            .getInstance()
            .build("/other/setting")
        RouteNavigator.navigate(postcard, this)
    }

    private fun openSubscribe(from: String) {
        releaseAds()
        Const.homeActivity = this
        val postcard = ArouterHolder
            .getInstance()
            .build("/other/subscribe")
            .withString("open_from", from)
        RouteNavigator.navigate(postcard, this)
    }

    /**
     * Each scene loads only if it is enabled and not already loading. "17" and "76" are the scenes
     * handleReturnFrom may request, and "88" is the one onAdShown checks.
     */
    private fun preloadAds() {
        if (AdManager.isEnabled("17") &&
            !AdManager.isLoading("17")
        ) {
            AdManager.load("17")
        }

        if (AdManager.isEnabled("76") &&
            !AdManager.isLoading("76")
        ) {
            AdManager.load("76")
        }

        if (AdManager.isEnabled("88") &&
            !AdManager.isLoading("88")
        ) {
            AdManager.load("88")
        }
        if (AdManager.isEnabled("19") &&
            !AdManager.isLoading("19")
        ) {
            Logger.debug(TAG, "预加载保存页返回二级页插屏广告")
            AdManager.load("19")
        }
    }

    private fun logButtonClick(button: String) {
        EventTracker.logEventWithParam("main_button_click", "button", button)
    }

    /**
     * Never calls the default back handler directly; only onLeave in BackPressDialog continues to
     * handleBackPress, and isGone lets the dialog know whether the activity is destroyed.
     */
    override fun onBackPressed() {
        val dialog = BackPressDialog(this)
        EventTracker.logEvent("exit_native_position")
        dialog.setListener(object : BackPressDialog.Listener {
            override fun onLeave() {
                handleBackPress()
            }

            override fun onCancel() {
            }

            override fun isGone(): Boolean {
                return isActivityDestroyed()
            }

            override fun onDismiss() {
            }
        })
        dialog.show()
    }

    /**
     * Listener for scene "3" shown by showEnterAd.
     */
    private val interstitialListener: AdCallback =
        object : AdCallback {
            override fun onAdClicked() {}

            // eventAction runs before the dialog check. If no loading dialog is showing, its
            // activity reference is cleared.
            override fun onAdClosed() {
                eventAction?.run()
                Logger.debug(TAG, "当前场景的广告:3" + "已点击关闭")
                if (LoadingDialogManager.getDialog()?.isShowing == true) {
                    Logger.debug(TAG, "当前场景的广告:3" + "已点击关闭，期间展示出了影子原生广告")
                } else {
                    Logger.debug(TAG, "当前场景的广告:3" + "已点击关闭，期间未展示出影子原生广告，直接跳转到下一页面")
                    LoadingDialogManager.updateActivity(null)
                }
            }

            // Flags in LaunchHelper that an open ad has been shown.
            override fun onAdShown() {
                LaunchHelper.getInstance()?.setOpenAdShow(true)
                EventTracker.sendAdjustEvent()
                Logger.debug(TAG, "当前场景的广告:3" + "正在展示")
            }

            override fun onAdShowFailed() {
                Logger.debug(TAG, "当前场景的广告:3" + "展示失败，直接跳转到下一页面")
                Logger.debug("OpenAdActivity", "onAdShowFailed")
                eventAction?.run()
            }
        }

    private fun setupBackAd() {
        MainPageDialogManager.getInstance().show(this) {
            resetViewModelState()
        }
    }

    private fun resetViewModelState() {
        viewModel.setRefreshing(false)
    }

    /**
     * Registers the activity with LoadingDialogManager first. The scene shows if it is enabled and
     * either it or "133" is ready; for example, with "3" not ready but "133" ready, show is still
     * called with "3". Otherwise eventAction runs at once, so the routed tool still opens, and a
     * load of the scene is tried after 1200 ms.
     */
    private fun showEnterAd(
        sceneId: String,
        activity: Activity,
    ) {
        LoadingDialogManager.updateActivity(activity)
        Logger.debugWithPrefix(
            TAG,
            "showEnterAd:sceneId:$sceneId",
            "当前展示开屏广告的页面1：" + activity.javaClass.simpleName,
        )
        if (AdManager.isEnabled(sceneId) && (
                AdManager.isReady(sceneId) ||
                    AdManager.isReady("133")
            )
        ) {
            AdManager.show(sceneId, interstitialListener, AdManager.getAdContainer(activity))
        } else {
            Logger.debug(TAG, "开屏广告当前还不能展示")
            eventAction?.run()

            ThreadUtils.runDelayed({ preloadScene(sceneId) }, 1200)
        }
    }

    private fun preloadScene(sceneId: String) {
        if (!AdManager.isLoading(sceneId)) {
            AdManager.load(sceneId)
        }
    }

    /**
     * The launch timer is logged only for "splash" launches. Saved fragment state is removed
     * before super, so the fragment manager restores nothing and the pages come only from the
     * instances held in fragmentsAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val from = intent.getStringExtra("open_from") ?: ""
        if (from == "splash") {
            LaunchHelper
                .getInstance()
                ?.logTime("home_show_time")

            LaunchHelper.setAppStarting(false)
        }
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments")
        }
        super.onCreate(savedInstanceState)
        // The binding must exist before initViews and every later binding access.
        binding = ActivityAiPhotoHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        LayoutUtil.init(applicationContext)
        TemplateSourceManager
            .getInstance()
            .init(applicationContext)
        binding.root.postDelayed({ finishSplashScreens() }, 1000L)
        initViews()
        initUserIdentity()
        // Idle work is deferred until the first frames have been queued; see onIdleLaunch.
        Looper.myQueue().addIdleHandler { onIdleLaunch() }
        EventTracker.logEvent("main_show")
        preloadAds()

        Logger.debug(TAG, "onCreate")
        if (intent == null) {
            Logger.debug(TAG, "intent==null")
        }
        // The mapped function name is used only for tracking, and unknown calls log "". The raw
        // serviceCall is what gets dispatched. The extra is removed and the intent set again, so
        // later reads of this intent do not find it.
        intent?.let { notifyIntent ->
            notifyIntent.getStringExtra("event_home_service_call")?.let { serviceCall ->
                val function: String =
                    when (serviceCall) {
                        "AI_Enhance" -> "hd"

                        "AI_Expand" -> "expand"

                        "ai_video" -> "aivideo"

                        else -> ""
                    }
                EventTracker.logEventWithParams(
                    "notify_function_click",
                    HashMap<String, String>().apply { put("function", function) },
                )
                Logger.debug(TAG, "接收到事件：$serviceCall")

                eventAction =
                    Runnable {
                        dispatchEventDelayed(serviceCall)
                    }
                getIntent().removeExtra("event_home_service_call")
                setIntent(getIntent())
                showEnterAd("3", this)
            }
        }
    }

    /**
     * A running service is stopped and started again, so every call ends with a fresh start. Any
     * exception is printed and ignored.
     */
    private fun startPhotaService() {
        try {
            if (!isServiceRunning(PhotaService::class.java)) {
                ContextCompat.startForegroundService(this, Intent(this, PhotaService::class.java))
            } else {
                Logger.debug(TAG, "服务已启动")
                stopPhotaService()
                ContextCompat.startForegroundService(this, Intent(this, PhotaService::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun stopPhotaService() {
        stopService(Intent(this, PhotaService::class.java))
    }

    /**
     * Ad release runs after the base teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseAds()
    }

    /**
     * Safe to call more than once: every step either nulls, resets or dismisses. It also clears
     * the "88" load listener.
     */
    fun releaseAds() {
        adScene = null
        DelayShowInterstitialAd.getInstance().release()
        DelayShowRewardedAd.getInstance().release()
        adResetPending = true
        AdStateManager.setState(0)
        exitDialog?.dismiss()
        LoadingDialogManager.dismiss()
    }

    /**
     * On API 26 exactly it returns right after super. setIntent runs only when the service extra
     * is present, so only then does onResume read "open_from" from the new intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Logger.debug(TAG, "onNewIntent")
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return
        }
        if (intent == null) {
            Logger.debug(TAG, "intent==null")
        }
        intent?.let { notifyIntent ->
            val serviceCall = notifyIntent.getStringExtra("event_home_service_call")
            if (serviceCall != null) {
                Logger.debug(TAG, "接收到事件：$serviceCall")
                eventAction =
                    Runnable {
                        dispatchNewIntentEvent(serviceCall)
                    }
                notifyIntent.removeExtra("event_home_service_call")
                setIntent(notifyIntent)
                showEnterAd("3", this)
            }
        }
    }

    /**
     * Same routing as dispatchEvent, but run immediately instead of after the 500 ms delay.
     */
    private fun dispatchNewIntentEvent(serviceCall: String) {
        if (serviceCall != "ai_video") {
            toolsFragment?.openToolByRoute(serviceCall)
        } else {
            templatesFragment?.openAiVideoTemplate()
        }
    }

    // 创建挽留对话框
    internal fun showExitDialog() {
        // Built once with an empty confirm handler; later calls show the same instance again.
        if (exitDialog == null) {
            exitDialog =
                ExitDialog(
                    this,
                    object : ExitDialog.Listener {
                        override fun onConfirm() {
                        }
                    },
                )
        }
        exitDialog?.show()
    }

    /**
     * Marks the screen as neither foreground nor visible in AdStateManager.
     */
    override fun onPause() {
        super.onPause()
        // 暂停页面，更新广告状态
        AdStateManager.setForeground(false)
        AdStateManager.setVisible(false)
        if (adResetPending) {
            adResetPending = false
        }
    }

    /**
     * Only request code 10 with a non-empty result array is handled; a single denied entry skips
     * the binding.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger.debug(TAG, "return permissions result.")
        if (requestCode == 10 && grantResults.isNotEmpty()) {
            var allGranted = true
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }
            if (allGranted) {
                bindUserId()
            }
        }
    }

    /**
     * VIP hides the pro button. When the state is 1, the gift box shows now if no delayed ad was
     * started; otherwise it waits in pendingAction until adListener reports close or failure.
     */
    override fun onResume() {
        super.onResume()

        if (AppPreferences.isVipOrDebug(false)) {
            binding.ivPro.visibility = View.GONE
            // 关闭订阅弹窗
            giftBoxDialog?.dismissSubscribeDialog()
        }
        openFrom = intent?.getStringExtra("open_from")
        Logger.debug(TAG, "backFromTag --- $openFrom")
        val waitTime = handleReturnFrom()
        Const.homeActivity = null
        if (AdStateManager.getState() == 1) {
            if (!waitTime) {
                showGiftBoxDialog()
            } else {
                pendingAction = Runnable { showPendingGiftBox() }
            }
        }
    }

    /**
     * The shown flag is written before the dialog appears, so any later call returns early even if
     * this dialog is dismissed. The callback opens the subscription page with the "gitbox" source.
     */
    private fun showGiftBoxDialog() {
        if (AppPreferences.isVipOrDebug(false)) return
        if (!AppPreferences.isIapGift) return
        if (AppPreferences.sharePageOpenedTimes <= 0) return
        if (AppPreferences.getIsGiftboxSubscribeDialogShown()) return
        AppPreferences.setIsGiftboxSubscribeDialogShown(true)
        // 弹窗
        giftBoxDialog = GiftBoxSubscribeLeadingDialog(this)
        giftBoxDialog?.callback = { openSubscribe("gitbox") }
        giftBoxDialog?.show()
    }

    companion object {
        private const val TAG = "AiPhotoHomeActivity"
    }
}
