/*
 * Runs the home screen: a tabbed pager of template groups, floating gift-box, social and
 * back-to-top controls, queued startup dialogs, and the download-then-open flow for a chosen
 * template. onCreate sets up the views, the tab listener, the pager adapter and the event-bus
 * observers, and only then calls loadData. loadData uses cached groups when the last server load
 * is under a day old, and otherwise goes through the A/B check to the server. showTemplateGroups
 * then rebuilds the tabs, tabNames and the adapter's group list, which are all read by the same
 * index as selectedTabPosition, together with the groupNewList flags. Dialogs go through
 * checkShowDialog and wait while isPaused; the gift box runs notice, big box, rewarded ad and
 * reward dialog in turn.
 */
package com.cydelor.home.main

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import ads.AdCallback
import ads.AdManager
import app.tracking2.EventTracker
import applink.DeepLinkData
import homebinding.HomeActivityBinding
import homebinding.HomepageContentLayoutBinding
import homebinding.HomepageTitleLayoutBinding
import com.android.library.common.billinglib.Billing
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppChannel
import com.cydelor.base.AppSpConfig
import com.cydelor.base.AppStateManager
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.LaunchHelper
import com.cydelor.base.ChannelInfo
import com.cydelor.base.ArouterHolder
import com.cydelor.base.adapter.TemplateListAdapter
import com.cydelor.base.adapter.TemplateListAdapterVideo
import com.cydelor.base.bean.CategoryType
import com.cydelor.base.bean.DiversionFilmoraBean
import com.cydelor.base.bean.LanguageConfig
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.debug.DebugAssemblyUtils
import com.cydelor.base.dialog.LanguageDialog
import com.cydelor.base.dialog.MainPageDialogManager
import com.cydelor.base.manager.HomeStateManager
import com.cydelor.base.manager.LocalTemplateManager
import com.cydelor.base.manager.MvJobNavigator
import com.cydelor.base.manager.ResourceStateManager
import com.cydelor.base.manager.RewardManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.net.DomainChecker
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.util.PlayerManager
import com.cydelor.base.util.RateUtils
import com.cydelor.base.util.SocialUtils
import com.cydelor.base.util.navigate
import com.cydelor.base.view.LoadingDialog
import com.cydelor.base.view.CollectGuideDialog
import com.cydelor.base.view.FaceFusionProgressView
import com.cydelor.base.view.TemplateLoadingDialog
import com.cydelor.base.view.aiface.AiFaceNavigator
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.base.view.aiface.AiFaceTaskManager
import com.cydelor.base.view.aitask.DialogType
import com.cydelor.base.view.aitask.TaskStateAlterDialog
import com.cydelor.base.view.banner.BannerDataManager
import com.cydelor.base.view.banner.BannerDialog
import com.cydelor.base.view.banner.HomeBannerView
import com.cydelor.common.push.pushCore.FireBaseAction
import app.device.AppUtil
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.DeviceIdUtil
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.NameFormatter
import com.cydelor.common.utils.TemplateNameFormatter
import com.cydelor.common.utils.NetworkUtil
import com.cydelor.common.utils.LayoutUtil
import com.cydelor.common.utils.SpUtils
import com.cydelor.home.R
import com.cydelor.home.main.adapter.GroupPagerAdapter
import com.cydelor.home.main.giftbox.GiftBigBoxDialog
import com.cydelor.home.main.giftbox.DelayShowInterstitialAd
import com.cydelor.home.main.giftbox.GiftBoxRewardDialog
import com.cydelor.home.main.giftbox.DelayShowRewardedAd
import com.cydelor.home.main.giftbox.GiftBoxStayDialog
import com.cydelor.home.main.giftbox.GiftRewardListener
import com.cydelor.home.main.observeprogressbg.AiFaceProgressListener
import com.cydelor.home.main.observeprogressbg.AiFaceProgressObserver
import com.cydelor.home.main.observeprogressbg.MvProgressListener
import com.cydelor.home.main.observeprogressbg.MvProgressObserver
import com.cydelor.home.main.recommend.RecommendMaterialDialogManager
import com.cydelor.home.main.view.ExitDialog
import com.cydelor.home.main.view.UpdateDialogHelper
import com.cydelor.plutussdk.scene.AdScene
import deeplink.DeepLinkManager
import app.device.DeviceUtil2
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import jump.TemplateJumper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import push.PushHelper
import recent.RecentTemplateManager
import route.PagePathProvider
import toast.ToastUtil
import com.cydelor.base.R as BaseR

class HomeActivity : BaseEditActivity(), PagePathProvider {

    companion object

    val TAG = "HomeActivity"

    /**
     * Position read by the TabLayout, the pager, tabNames, groupNewList and the adapter's group
     * list alike; code that inserts a group in front of it adds one so the same page stays
     * selected.
     */
    internal var selectedTabPosition = 0
    /**
     * Template opened by the last list click; onActivityResult checks its group name to decide
     * whether to show the collect guide.
     */
    internal var detailTemplate: TemplateItem? = null
    /**
     * Set in initView to 54dp in pixels; it is the distance the back-to-top button slides, and the
     * distance the floating entries move up while that button shows.
     */
    private var titleBarHeight = 0f
    private var giftBoxRewardDialog: GiftBoxRewardDialog? = null
    private var giftBigBoxDialog: GiftBigBoxDialog? = null
    private var giftBoxStayDialog: GiftBoxStayDialog? = null
    private var networkErrorDialog: NetworkErrorDialog? = null
    /**
     * Observers of this group are registered with observeForever, so they do not end with the
     * lifecycle; each is kept here so onDestroy, or hideFaceFusionBackTip, can remove that same
     * instance.
     */
    private var faceFusionBackObserver: Observer<String>? = null
    private var diversionObserver: Observer<String>? = null
    private var dislikeRefreshObserver: Observer<String>? = null
    private var recentRefreshObserver: Observer<String>? = null
    /**
     * Delayed big-box launch from triggerGiftBoxNoticeDialog; onPause cancels it so the 10 s wait
     * cannot show the dialog after the user has left.
     */
    private var giftBoxJob: Job? = null
    private var aiFaceProgressObserver: AiFaceProgressObserver? = null
    private var mvProgressObserver: MvProgressObserver? = null
    /**
     * Progress dialog for a template download; created lazily, hidden between uses, and dismissed
     * and set to null only in releaseLoading.
     */
    internal var loadingDialog: TemplateLoadingDialog? = null
    /**
     * Template that is being downloaded or was picked from the reward dialog; onLoadSuccess
     * compares event ids with its resId, and onProcessEnd reopens it through preToGallery.
     */
    internal var selectedTemplate: TemplateItem? = null
    private var loadSuccessObserver: Observer<String>? = null
    /**
     * Makes onLoadSuccess act once per download, so a repeated success event for the same template
     * does not start the end-of-process chain twice; preToGallery resets it before each download.
     */
    private var receivedLoadSuccess = false
    /**
     * Incremented in onResume only while HomeStateManager asks for a tab reselect, so the reselect
     * happens on the second such resume.
     */
    private var resumeCount = 0
    /**
     * Id of a template to scroll to once the groups are shown; it comes from the launch intent, a
     * new intent or result 100, and is cleared after the delayed scroll runs.
     */
    private var shareTemplateId: String? = null
    /**
     * Deep-link target read in loadData; reorderTemplateData moves the group whose id matches it,
     * and the item whose resId matches appLinkResId, to the front.
     */
    internal var appLinkCategory: String? = null
    internal var appLinkResId: String? = null
    private var hasSocialEntry = false
    private var adLoadingDialog: LoadingDialog? = null
    private lateinit var binding: HomeActivityBinding
    private lateinit var bindingTitle: HomepageTitleLayoutBinding
    internal lateinit var bindingContainer: HomepageContentLayoutBinding
    /**
     * Set when the collect guide is shown; the next triggerGiftBoxNoticeDialog call clears it and
     * returns without showing anything.
     */
    private var skipNextGiftBoxNotice = false
    /**
     * Set by the rewarded ad's onReward and read in onAdClosed, so the reward dialog appears only
     * when the reward came before the ad closed.
     */
    var isGiftRewarded = false
    /**
     * Becomes true after the first showTemplateGroups; until then onResume schedules no gift-box
     * check and onPostResume preloads no ad.
     */
    internal var isDataLoaded = false
    /**
     * Step 0 to 4 of countdownRunnable; preToGallery resets it to 0 before posting the runnable.
     */
    private var countdownStep = 0
    /**
     * True between onPause and the end of onResume; checkShowDialog and the gift scene listener
     * hold back dialogs while it is set.
     */
    var isPaused = false
        private set
    /**
     * Opens the template that was clicked; it runs at once, or after the preview interstitial
     * closes or fails to show.
     */
    private var pendingTemplateAction: Runnable? = null
    /**
     * Set by resetHomeState; the next onPause clears it and reloads the pager 500 ms later.
     */
    private var needReloadOnPause = false
    /**
     * Read from AppSpConfig in loadTemplates; while true the cache is skipped, and a successful
     * server load clears the stored flag.
     */
    var needLoadLocal = false
        private set
    private var appBarOffset = 0
    /**
     * Set once showGiftBigBoxDialog passes its VIP and ad checks; from then on,
     * checkShowGiftBoxNotice and the ad-load listener show no more big box.
     */
    var giftBoxShown = false
        private set
    /**
     * Latest dialog that checkShowDialog could not show while paused; onResume runs it and clears
     * it, and a newer request replaces it.
     */
    private var pendingDialogAction: Runnable? = null
    internal var pagerAdapter: GroupPagerAdapter? = null
    private val tabNames: MutableList<String> = ArrayList()
    /**
     * Server groups without those whose groupType is 121; resetHomeState and each new server
     * result clear it.
     */
    internal val groups = CopyOnWriteArrayList<TemplateGroup>()
    /**
     * Cached groups loaded by requestServerData before the server request; resetHomeState clears
     * them.
     */
    internal var localGroups: MutableList<TemplateGroup> = ArrayList()
    /**
     * One "new" flag per tab position; the list is saved to the GroupNewTagList file and read back
     * when the cache path is used.
     */
    internal val groupNewList = CopyOnWriteArrayList<Boolean>()
    /**
     * Nullable, but always compared with == true or == false; it starts false, so the first
     * hideTopButton does nothing.
     */
    private var isTopButtonShown: Boolean? = false
    /**
     * Lets the first onPageSelected skip the tab select when the first group is LocalStore; it is
     * cleared only in that case.
     */
    private var isFirstPageSelect = true
    /**
     * open_from extra of the latest new intent; checkShowGiftBoxAfterShare reads it to pick the
     * interstitial scene and then empties it.
     */
    private var openFrom: String? = ""

    /**
     * When the gift rewarded ad finishes loading, clears any earlier reward and shows the notice,
     * unless a big box was already shown or the activity is paused.
     */
    private val giftRvSceneListener = object : AdScene.LoadResultListener {
        override fun onResult(scene: AdScene, loaded: Boolean) {
            if (loaded) {
                isGiftRewarded = false
                if (!giftBoxShown && !isPaused) {
                    triggerGiftBoxNoticeDialog()
                }
            }
        }
    }

    /**
     * Callback for the gift rewarded ad; onReward closes both gift dialogs, and onAdClosed then
     * opens the reward dialog if a reward came in.
     */
    private val giftRvAdCallback = object : AdCallback {
        override fun onAdClosed() {
            if (isGiftRewarded && !isActivityDestroyed()) {
                showGiftBoxRewardDialog()
            }
        }

        override fun onAdShown() {
            EventTracker.logEvent("ad_rv_gift_show")
        }

        override fun onAdShowFailed() {}

        override fun onReward() {
            isGiftRewarded = true
            dismissGiftBigBoxDialog()
            dismissGiftBoxStayDialog()
        }
    }

    /**
     * Big-box actions: closing moves to the stay dialog, and claiming opens the rewarded ad.
     */
    private val giftBigBoxListener = object : GiftBigBoxDialog.Listener {
        override fun onClose() {
            showGiftBoxStayDialog()
        }

        override fun onClaim() {
            // Click debounce, so a double tap does not open the ad twice.
            if (!ClickUtils.canClick()) {
                return
            }
            // While an AI face or MV task is running or finished, the status dialog shows instead,
            // and the box shrinks to the small entry.
            if (needShowLoadingDialogWhenGift()) {
                dismissGiftBigBoxDialog()
                showGiftBoxEntry(true)
                return
            }
            EventTracker.logEventWithParam("home_giftbox_click", "click", "full")
            showGiftBoxRvAd()
        }
    }

    /**
     * Stay-dialog actions: closing leaves only the small entry, and claiming goes straight to the
     * rewarded ad unless a task dialog must show first.
     */
    private val giftStayListener = object : GiftBoxStayDialog.Listener {
        override fun onClose() {
            showGiftBoxEntry(true)
        }

        override fun onClaim() {
            if (needShowLoadingDialogWhenGift()) {
                return
            }
            EventTracker.logEventWithParam("home_giftbox_click", "click", "stay")
            showGiftBoxRvAd()
        }
    }

    /**
     * Kept as a field so releaseLoading can remove the same instance that onLoadSuccess registers
     * with observeForever.
     */
    private val processEndObserver = Observer<Boolean> { onProcessEnd(it) }

    /**
     * Fake download progress: step n asks for n*20+19 over one second, giving 19, 39, 59, 79 and
     * 99 for steps 0 to 4, and stops after step 4; onProcessEnd then sets 100.
     */
    private val countdownRunnable: Runnable = object : Runnable {
        override fun run() {
            if (countdownStep <= 4) {
                loadingDialog!!.setProgress(countdownStep * 20 + 19, 1000L)
            }
            if (countdownStep == 4) {
                return
            }
            countdownStep += 1
            mHandler!!.postDelayed(this, 1000L)
        }
    }

    /**
     * Acts only while a load-success observer exists: it removes that observer, hides the loading
     * dialog, and reports a network error by toast and event.
     */
    private val loadingTimeoutRunnable = Runnable {
        if (loadSuccessObserver != null) {
            Logger.debug(TAG, "Cancel Loading animation")
            LiveEventBus.get("success_id", String::class.java).removeObserver(loadSuccessObserver!!)
            hideLoadingDialog()
            ToastUtil.show(applicationContext, getString(R.string.common_network_error))
            EventTracker.logEventWithParam("network_error_show", "function", "album")
        }
    }

    private val giftInterSceneListener = object : AdScene.LoadResultListener {
        override fun onResult(scene: AdScene, loaded: Boolean) {}
    }

    private val giftInterAdCallback = object : AdCallback {
        override fun onAdClosed() {}

        override fun onAdShown() {}

        override fun onAdShowFailed() {}

        override fun onReward() {}
    }

    /**
     * Interstitial around opening a clicked template; whether it closes or fails, the loading
     * dialog goes away and pendingTemplateAction runs.
     */
    private val previewAdCallback = object : AdCallback {
        override fun onAdClosed() {
            adLoadingDialog?.dismiss()
            pendingTemplateAction?.run()
        }

        override fun onAdShown() {
            // Shows a loading dialog while the ad is up and dismisses it after 3 s if it is still
            // showing; the dialog is created once and reused.
            if (adLoadingDialog == null) {
                adLoadingDialog = LoadingDialog(this@HomeActivity)
            }
            if (!isActivityDestroyed() && !isFinishing) {
                adLoadingDialog?.show()
                mHandler?.postDelayed({
                    if (adLoadingDialog?.isShowing == true) {
                        adLoadingDialog?.dismiss()
                    }
                }, 3000L)
            }
            EventTracker.logEvent("ad_template_preview_int_show")
        }

        override fun onAdShowFailed() {
            adLoadingDialog?.dismiss()
            pendingTemplateAction?.run()
        }

        override fun onReward() {}
    }

    /**
     * Reports whether the app bar is fully expanded; offset is the remaining scroll distance. For
     * example, a range of 300 with verticalOffset -120 gives offset 180, so the bar counts as
     * collapsed, and only verticalOffset 0 counts as expanded.
     */
    private val offsetChangedListener = AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
        val totalScrollRange = layout.totalScrollRange
        val offset = totalScrollRange - Math.abs(verticalOffset)
        if (offset == totalScrollRange) {
            bindingContainer.homeBannerContainer.setAppBarisExpand(true)
        } else {
            bindingContainer.homeBannerContainer.setAppBarisExpand(false)
        }
        appBarOffset = offset
    }

    /**
     * The MV progress root exists only after its ViewStub is inflated; the first access inflates
     * the stub, and later accesses find the layout directly.
     */
    private val layoutMvRootView: ConstraintLayout by lazy {
        var layout = findViewById<ConstraintLayout>(R.id.layout_mv_root)
        if (layout == null) {
            (findViewById<View>(R.id.stub_mv_root) as ViewStub).inflate()
            layout = findViewById(R.id.layout_mv_root)
        }
        layout
    }

    private val giftRewardListener = object : GiftRewardListener {
        // Picking a template in the reward dialog records it as the reward template and opens it
        // through the same path as a list click.
        override fun onRewardClick(template: TemplateItem) {
            Logger.debug(TAG, "gift box reward click action")
            RewardManager.setRewardTemplate(template)
            selectedTemplate = template
            preToGallery(template)
        }

        override fun onDismiss() {}
    }

    /**
     * Hides the dialog but keeps the instance, so the next download can show it again.
     */
    private fun hideLoadingDialog() {
        loadingDialog?.hide()
    }

    private fun releaseBanner() {
        bindingContainer.homeBannerContainer.destroy()
    }

    /**
     * Runs only while the tip flag is set and the tip view exists; it turns the flag off for good,
     * stops listening for the back-home event and hides the tip.
     */
    fun hideFaceFusionBackTip() {
        if (!isActivityDestroyed()) {
            if (AppSpConfig.isFaceFusionBackTipEnabled(false)) {
                val view = findViewById<TextView>(R.id.tv_face_fusion_back_home)
                if (view != null) {
                    AppSpConfig.setFaceFusionBackTipEnabled(false)
                    if (faceFusionBackObserver != null) {
                        LiveEventBus.get<String>("event_face_fusion_back_home").removeObserver(faceFusionBackObserver!!)
                    }
                    view.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Stops the whole download-wait state: posted runnables, the success and process-end
     * observers, and the loading dialog.
     */
    private fun releaseLoading() {
        if (mHandler != null) {
            mHandler!!.removeCallbacks(loadingTimeoutRunnable)
            mHandler!!.removeCallbacks(countdownRunnable)
            // Clears every message and runnable queued on mHandler, including delayed posts from
            // other parts of this class, such as the ad loading dismissal and the pending-action
            // toast.
            mHandler!!.removeCallbacksAndMessages(null)
        }
        loadSuccessObserver?.let {
            LiveEventBus.get("success_id", String::class.java).removeObserver(it)
        }
        LiveEventBus.get<Boolean>("PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID").removeObserver(processEndObserver)
        if (loadingDialog != null) {
            hideLoadingDialog()
            // After destruction the dialog is only hidden, and it is neither dismissed nor set to
            // null.
            if (isActivityDestroyed()) {
                return
            }
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
    }

    /**
     * Slides the back-to-top button down by titleBarHeight while fading it out, expands the app
     * bar, and moves the floating entries back to their rest position.
     */
    internal fun hideTopButton() {
        val homeBinding = binding
        if (isTopButtonShown == false) {
            return
        }
        isTopButtonShown = false
        bindingContainer.appBarLayout.setExpanded(true)
        val topButton: AppCompatImageView = homeBinding.ivBackTop
        topButton.translationY = 0f
        topButton.alpha = 1f
        topButton.visibility = View.VISIBLE
        // GONE is set only when the animation ends, so the button stays visible during the 300 ms
        // fade.
        topButton.animate().translationY(titleBarHeight)
            ?.alpha(0f)
            ?.setDuration(300L)
            ?.withEndAction { topButton.visibility = View.GONE }
            ?.start()
        animateTranslationY(homeBinding.ivSocialEntry, 0f)
        animateTranslationY(homeBinding.giftBoxBg, 0f)
        animateTranslationY(homeBinding.giftBoxAnim, 0f)
        animateTranslationY(homeBinding.ivGiftBoxClose, 0f)
    }

    /**
     * Renders the ads of the current page only when the pager has settled, which avoids work
     * during a swipe.
     */
    private fun renderAdListWhenIdle() {
        if (bindingContainer.viewPager.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
            val pager = bindingContainer.viewPager
            pager.postDelayed({
                // The idle handler returns false, so it is removed after one run and the render
                // happens once per settle.
                Looper.myQueue().addIdleHandler {
                    Logger.error(TAG + "TesT", "renderAdList")
                    pagerAdapter!!.renderAdList(selectedTabPosition)
                    false
                }
            }, 50L)
        }
    }

    /**
     * Registers the diversion observer at most once, and only while one of the home diversion
     * switches is on; each event opens the diversion route with the base enter and exit animation.
     */
    fun observeDiversion() {
        if ((DiversionFilmoraBean.isHomeListOpen() || DiversionFilmoraBean.isHomeBannerOpen()) && diversionObserver == null) {
            diversionObserver = Observer {
                ArouterHolder.getInstance().build("/other/filmorago").navigate(this)
                overridePendingTransition(BaseR.anim.anim_enter, BaseR.anim.anim_exit)
            }
            LiveEventBus.get<String>("home_list_to_filmora_diversion").observeForever(diversionObserver!!)
        }
    }

    /**
     * Applies the deep link: the group whose id equals appLinkCategory moves to index 0, then the
     * item whose resId equals appLinkResId moves to the front of that group, or of the first group
     * if no category matched. With list [A, B, C] and category B, the list becomes [B, A, C].
     */
    internal fun reorderTemplateData(list: MutableList<TemplateGroup>) {
        if (list.isEmpty()) {
            return
        }
        var findGroup: TemplateGroup? = if (!appLinkCategory.isNullOrEmpty()) {
            list.firstOrNull { it.id.toString() == appLinkCategory }
        } else {
            null
        }
        if (findGroup != null) {
            list.remove(findGroup)
            list.add(0, findGroup)
        }
        val allItems = ArrayList<TemplateItem>()
        for (group in list) {
            allItems.addAll(group.resourceList ?: ArrayList())
        }
        // When appLinkResId is null, no resId string equals it, so findItem is null and item order
        // stays as it is.
        val findItem = allItems.firstOrNull { it.resId.toString() == appLinkResId }
        Logger.debug(
            "FBDeepLinkTool",
            "reorderTemplateData: findGroup = " + findGroup?.groupName + ", findItem = " + findItem?.resId
        )
        if (findItem != null) {
            if (findGroup == null) {
                findGroup = list[0]
            }
            // If the item already sits in the target group it is moved to the front; if it is in
            // another group, a copy is placed first and the original stays where it was.
            if (findGroup.resourceList?.contains(findItem) == true) {
                findGroup.resourceList?.remove(findItem)
                findGroup.resourceList?.add(0, findItem)
            } else {
                findGroup.resourceList?.add(0, findItem.copy())
            }
        }
    }

    /**
     * Startup wiring: the version and rate checks, the progress observers, the event-bus observers
     * and the banner request callbacks. Each banner outcome ends in a checkShowDialog call.
     */
    private fun initListener() {
        // The debug attach and the version request wait until the main queue is idle, so they do
        // not delay the first frame.
        Looper.myQueue().addIdleHandler {
            DebugAssemblyUtils.attach(this)
            requestVersion()
            false
        }
        checkVersionAndShowDialog()
        initProgressObservers()
        dislikeRefreshObserver = Observer { onDislikeRefresh() }
        LiveEventBus.get<String>("event_refresh_dislike").observeForever(dislikeRefreshObserver!!)
        recentRefreshObserver = Observer { onRecentRefresh(it) }
        LiveEventBus.get<String>("event_refresh_recent").observeForever(recentRefreshObserver!!)
        if (AppSpConfig.isFaceFusionBackTipEnabled(false)) {
            faceFusionBackObserver = Observer { onFaceFusionBackHome() }
            LiveEventBus.get<String>("event_face_fusion_back_home").observeForever(faceFusionBackObserver!!)
        }
        lifecycle.addObserver(bindingContainer.homeBannerContainer)
        // When the banner loads and a banner dialog is allowed and due, it is queued as dialog
        // type 2 with priority 2; otherwise an empty checkShowDialog lets the queue go on.
        bindingContainer.homeBannerContainer.setReqCallBack(object : HomeBannerView.RequestCallback {
            override fun onRequestFail() {
                checkShowDialog()
            }

            override fun onRequestSuccess() {
                if (!AppSpConfig.isBannerDialogDisabled()) {
                    if (BannerDataManager.checkNeedShowBanner(applicationContext)) {
                        checkShowDialog(2, 2, BannerDataManager.getNeedShowBanner())
                        observeDiversion()
                        runOnUiThread { setupSocialEntry() }
                        return
                    }
                }
                checkShowDialog()
                Logger.debug(TAG, "kw::showBannerDialog is not show ")
            }
        })
    }

    /**
     * Picks the data source: the cache is used when this is not a debug assembly, the last server
     * load was under 86400000 ms (24 h) ago, and no reload is forced; otherwise the A/B check
     * leads to a server request. For example, a load 3 h ago uses the cache, and one 25 h ago goes
     * to the server.
     */
    fun loadTemplates() {
        val lastTime = SpUtils.get(this, "SP_KEY_HOME_LIST", -1L) as Long
        needLoadLocal = AppSpConfig.needReloadHomeList(true)
        if (!DebugAssemblyUtils.isDebugAssembly() && System.currentTimeMillis() - lastTime < 86400000L && !needLoadLocal) {
            requestLocalData()
        } else {
            checkAbTest()
            DebugAssemblyUtils.reset()
        }
    }

    private fun requestLocalData() {
        // On a cache hit the saved new-tab flags are read first, so the tabs are styled with them;
        // an empty cache shows the error view, and a cache failure falls back to the server when
        // online.
        TemplateSourceManager.getInstance().getCachedGroupBeanList(this, { list ->
            bindingContainer.homeBannerContainer?.onDataLoaded()
            if (!isActivityDestroyed()) {
                if (list.isNotEmpty()) {
                    distinctNewTabFromLocal { showTemplateGroups(list, false, false) }
                } else {
                    showEmptyView(true)
                }
            }
        }, {
            if (!isActivityDestroyed()) {
                if (NetworkUtil.isNetworkAvailable(this)) {
                    checkAbTest()
                } else {
                    showEmptyView(true)
                }
            }
        })
    }

    /**
     * After a dislike, filters disliked items out of every named group except LocalStore, and
     * drops each group left empty together with its tab, its name and its new flag.
     */
    private fun onDislikeRefresh() {
        bindingContainer.homeBannerContainer.refreshBanner()
        val list = pagerAdapter?.getGroupList() ?: return
        // Walks backwards so that removing a group does not shift the indices still to be visited.
        for (index in list.size - 1 downTo 0) {
            val group = list[index]
            if (group.groupName != null && group.groupName != "LocalStore") {
                group.resourceList = LocalTemplateManager.filterDisliked(group.resourceList, 2, true)
                if (group.resourceList!!.isEmpty()) {
                    list.remove(group)
                    if (index < tabNames.size) {
                        tabNames.removeAt(index)
                    }
                    if (index < groupNewList.size) {
                        groupNewList.removeAt(index)
                    }
                    bindingContainer.tlGroupTab.removeTabAt(index)
                    // Selects the first named, non-LocalStore group that has items; if none is
                    // left, indexOfFirst gives -1.
                    selectedTabPosition = list.indexOfFirst {
                        it.groupName != null && it.groupName != "LocalStore" && !it.resourceList.isNullOrEmpty()
                    }
                    selectCurrentTab()
                    pagerAdapter?.renderAdList(selectedTabPosition)
                    bindingContainer.viewPager.currentItem = selectedTabPosition
                }
            }
        }
        pagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Loads the cached groups into localGroups first; the server request follows whether the cache
     * read succeeds or fails.
     */
    private fun requestServerData() {
        TemplateSourceManager.getInstance().getCachedGroupBeanList(this, { localList ->
            if (!isActivityDestroyed()) {
                localGroups = localList.toMutableList()
                requestServerDataInternal()
            }
        }, {
            if (!isActivityDestroyed()) {
                requestServerDataInternal()
            }
        })
    }

    /**
     * Moves the template just used into the Recent group: the id must be numeric and on the recent
     * list, a Recent group is created if none is in the first three, and matching items are taken
     * out of the other groups.
     */
    private fun onRecentRefresh(args: String) {
        val resId = args.takeIf { TextUtils.isDigitsOnly(it) }?.toInt() ?: return
        if (!LocalTemplateManager.getRecentIds().contains(resId)) {
            Logger.warn(TAG, "$resId NOT contains in recent list.")
            return
        }
        bindingContainer.homeBannerContainer.refreshBanner()
        val list = pagerAdapter?.getGroupList()
        // Only the first three groups are searched, so a Recent group further back counts as
        // missing and a new one is added.
        val hasRecent = list?.take(3)?.any { "Recent" == it.groupName } == true
        if (!hasRecent) {
            // Recent goes right after LocalStore when LocalStore is among the first three, and at
            // index 0 otherwise. With [LocalStore, Hot, New], localStoreIndex is 0 and Recent goes
            // in at 1; with no LocalStore, -1 gives index 0.
            val localStoreIndex = list?.take(3)?.indexOfFirst { "LocalStore" == it.groupName } ?: -1
            val recentGroup = TemplateGroup()
            recentGroup.groupName = "Recent"
            recentGroup.showName = "{\"cn\":\"Recent\",\"en\":\"Recent\"}"
            recentGroup.resourceList = ArrayList()
            list?.add(localStoreIndex + 1, recentGroup)
            val insertIndex = localStoreIndex + 1
            LocalTemplateManager.getAllGroups().add(insertIndex, recentGroup)
            groupNewList.add(insertIndex, false)
            tabNames.add(insertIndex, "Recent")
            if (selectedTabPosition >= insertIndex) {
                selectedTabPosition += 1
            }
            addTab(insertIndex)
            selectCurrentTab()
            pagerAdapter?.renderAdList(selectedTabPosition)
            bindingContainer.viewPager.currentItem = selectedTabPosition
        }
        if (list != null) {
            val recentIndex = list.indexOfFirst { it.groupName != null && it.groupName == "Recent" }
            val recent = ArrayList<TemplateItem>()
            // Goes backwards so that removing an emptied group keeps the earlier indices valid for
            // the rest of the loop.
            for (index in list.size - 1 downTo 0) {
                val group = list[index]
                val groupName = group.groupName
                if (groupName != null && groupName != "LocalStore" && groupName != "Recent") {
                    val pair = group.resourceList?.partition { resId == it.resId } ?: continue
                    val matched = pair.first.takeIf { it.isNotEmpty() } ?: continue
                    recent.addAll(matched)
                    group.resourceList = pair.second.toMutableList()
                    if (group.resourceList?.isEmpty() == true) {
                        list.remove(group)
                        bindingContainer.tlGroupTab.removeTabAt(index)
                        selectedTabPosition = list.indexOfFirst {
                            it.groupName != null && it.groupName != "LocalStore" && it.groupName != "Recent" &&
                                !it.resourceList.isNullOrEmpty()
                        }
                        selectCurrentTab()
                        pagerAdapter?.renderAdList(selectedTabPosition)
                        bindingContainer.viewPager.currentItem = selectedTabPosition
                    }
                }
            }
            // Every matched item has the same resId, so distinctBy leaves one item, and the
            // template is added once at the head of Recent.
            list.getOrNull(recentIndex)?.resourceList?.addAll(0, recent.distinctBy { t -> t.resId }.reversed())
            pagerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Asks the server for the group list. A failure shows the error view unless groups are already
     * shown; a non-empty result replaces the groups and is shown after the new-tab flags are
     * handled.
     */
    private fun requestServerDataInternal(isRefresh: Boolean = false) {
        // The region-refresh flag is cleared only when a channel id is available, so a missing id
        // leaves it set for the next request.
        if (AppSpConfig.isRegionRefreshNeeded(false)) {
            val countryCode = ChannelInfo.getInstance(this)?.getChannelId()
            if (!countryCode.isNullOrEmpty()) {
                AppSpConfig.setRegionRefreshNeeded(false)
            } else {
                Log.d("RequestTemplate", "countryCode is null")
            }
        }
        TemplateSourceManager.getInstance().requestTemplateGroupList(applicationContext, {
            EventTracker.logEventWithParam("network_error_show", "function", "home")
            if (!isActivityDestroyed()) {
                showEmptyView(true)
            }
        }, { list ->
            if (!isActivityDestroyed()) {
                // A successful response ends a forced reload, so the next launch may use the cache
                // again.
                if (needLoadLocal) {
                    AppSpConfig.setNeedReloadHomeList(false)
                }
                if (list.isNotEmpty()) {
                    groups.clear()
                    // Only the groups field drops type 121; showTemplateGroups still receives the
                    // full list.
                    groups.addAll(list.filter { it.groupType != 121 })
                    lifecycleScope.launch {
                        groupNewList.clear()
                        distinctNewTab { showTemplateGroups(list, true, isRefresh) }
                    }
                    bindingContainer.homeBannerContainer?.onDataLoaded()
                } else {
                    showEmptyView(true)
                    EventTracker.logEventWithParam("network_error_show", "function", "home")
                }
            }
        })
    }

    // Puts the loaded groups into the tabs and the pager
    private fun showTemplateGroups(list: List<TemplateGroup>, fromServer: Boolean, isRefresh: Boolean) {
        // Works on a copy, so the deep-link reordering and the diversion items do not change the
        // caller's list.
        val groupList = list.toMutableList()
        reorderTemplateData(groupList)
        for (group in groupList) {
            group.resourceList = addDiversionItem(group.resourceList, group.groupName).toMutableList()
        }
        // A refresh goes back to the first tab before the tabs are rebuilt.
        if (isRefresh) {
            selectedTabPosition = 0
        }
        updateTab(groupList)
        // The adapter's own list is cleared and refilled in place, so the adapter keeps the same
        // list object.
        pagerAdapter?.getGroupList()?.let {
            it.clear()
            it.addAll(groupList)
        }
        pagerAdapter?.renderAdList(selectedTabPosition)
        pagerAdapter?.notifyDataSetChanged()
        isDataLoaded = true
        setLoadingVisible(false)
        // Server data also stores the load time used by loadTemplates' 24 h check; cached data
        // only scrolls to the shared template.
        if (fromServer) {
            onFinishSetupData(this)
        } else {
            scrollToShareTemplate()
        }
    }

    /**
     * Adds the tip view and shows it from a coroutine on the main thread.
     */
    private fun onFaceFusionBackHome() {
        addFaceFusionBackTip()
        lifecycleScope.launch {
            findViewById<View>(R.id.tv_face_fusion_back_home)?.visibility = View.VISIBLE
        }
    }

    /**
     * When a tab is selected, the styles are refreshed, the pager moves to it and the name is
     * logged with spaces turned into underscores, so "Hot Picks" is logged as "Hot_Picks".
     */
    private fun initTabListener() {
        bindingContainer.tlGroupTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                selectedTabPosition = tab.position
                refreshTabs()
                bindingContainer.viewPager.currentItem = selectedTabPosition
                EventTracker.logEventWithParam("main_type_show", "type", tabNames[selectedTabPosition].replace(" ", "_"))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Compares the server version with the installed one. An up-to-date app resets the remind
     * count; an outdated one counts the count down on each launch and queues the update dialog
     * (type 1, priority 3) once the count is 0 or less.
     */
    private fun requestVersion() {
        if (!NetworkUtil.isNetworkAvailable(applicationContext)) {
            return
        }
        lifecycleScope.launch {
            val information = ServerRequestManager.getInstance().requestVersion(this@HomeActivity)
            if (information == null) {
                checkShowDialog()
                return@launch
            }
            // For example, with a remind count of 2 on an outdated build, the next launches store
            // 1 and then 0, and the launch after those shows the update dialog; a missing response
            // only lets the dialog queue go on.
            if (information.versionCode <= DeviceUtil2.getVersionCode(this@HomeActivity).toInt()) {
                AppSpConfig.setUpdateRemindCount(0)
            } else {
                var remindCount = AppSpConfig.getUpdateRemindCount()
                if (remindCount <= 0) {
                    checkShowDialog(1, 3, information.text)
                    return@launch
                }
                remindCount--
                AppSpConfig.setUpdateRemindCount(remindCount)
            }
            checkShowDialog()
        }
    }

    /**
     * Below Android 8.0 (API 26) the user id is set only if the phone-state permission is granted;
     * from 8.0 on it is set directly.
     */
    private fun initUserIdIfPermitted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (DeviceIdUtil.hasPhoneStatePermission(this)) {
                initFirebaseUserId()
            }
        } else {
            initFirebaseUserId()
        }
    }

    /**
     * Writes groupNewList as a JSON array of booleans on the IO dispatcher; readGroupNewList reads
     * the same file.
     */
    fun saveNewTab() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                File("$filesDir/GroupNewTagList").writeText(Gson().toJson(groupNewList))
            }
        }
    }

    /**
     * Sets up the status and title bar sizes, the click handlers, the one-shot language-dialog
     * hook, the app language, and the share target from the launch intent.
     */
    private fun initView() {
        val statusBarHeight = statusBarHeightNotch
        val defaultHeight = Const.STATUS_HEIGHT_DEFAULT
        // The status bar view takes the notch-aware height unless the default constant is set and
        // equals it.
        if (defaultHeight == null || statusBarHeight != defaultHeight) {
            binding.statusBarView.layoutParams.height = statusBarHeightNotch
        }
        titleBarHeight = DensityUtils.dpToPx(this, 54f).toFloat()
        val titleBarBg = findViewById<View>(R.id.view_title_bar_bg)
        if (AppChannel.isNewStyle()) {
            titleBarBg.background = null
        }
        (titleBarBg.layoutParams as ConstraintLayout.LayoutParams).bottomToTop = R.id.title_bar_anchor
        val searchOrStory = findViewById<View>(R.id.view_search_or_story)
        binding.ivBackTop.setOnClickListener {
            if (ClickUtils.canClick()) {
                EventTracker.logEvent("main_top_click")
                pagerAdapter?.scrollToTop(selectedTabPosition)
            }
        }
        bindingTitle.ivSetting.setOnClickListener {
            if (ClickUtils.canClick()) {
                openSetting()
            }
        }
        bindingTitle.ivSubscribe.setOnClickListener {
            if (ClickUtils.canClick()) {
                ArouterHolder.getInstance().build("/other/subscribe")
                    .withString("open_from", "homepage")
                    .navigate(this)
            }
        }
        searchOrStory.setOnClickListener {
            if (AppChannel.isNewStyle()) {
                ArouterHolder.getInstance().build("/home/search").navigate(this)
                EventTracker.logEvent("home_search_click")
            } else {
                resetHomeState()
                ArouterHolder.getInstance().build("/other/mystory")
                    .withString("open_from", "main")
                    .navigate(this)
                reportMainButtonClick("purchase")
            }
        }
        binding.tvRetry.setOnClickListener {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.show(this, getString(R.string.common_network_error))
                return@setOnClickListener
            }
            showEmptyView(false)
            setLoadingVisible(true)
            loadData()
        }
        // The listener removes itself on the first layout, so the main-page dialog manager is
        // shown once; its callback shows the language dialog only if it is enabled and the stored
        // config lists languages.
        binding.statusBarView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                binding.statusBarView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                MainPageDialogManager.getInstance().show(this@HomeActivity) {
                    val json = AppSpConfig.getLanguageConfig("")
                    if (AppSpConfig.isLanguageDialogEnabled() && !TextUtils.isEmpty(json)) {
                        val config = Gson().fromJson(json, LanguageConfig::class.java)
                        val lg = config.lg
                        if (lg != null && lg.isNotEmpty()) {
                            showLanguageDialog(json)
                        }
                    }
                }
            }
        })
        AppUtil.applyLanguage(this, ChannelInfo.getLanguage())
        // Read here; scrollToShareTemplate uses it after the groups are shown.
        shareTemplateId = intent.getStringExtra("share_template_to_home_key")
    }

    /**
     * Styles the tab as selected at once and selects it 100 ms later, so the TabLayout and the
     * pager finish their own updates first.
     */
    private fun selectCurrentTab() {
        val tabAt = bindingContainer.tlGroupTab.getTabAt(selectedTabPosition) ?: return
        setTabSelectedStyle(tabAt, selectedTabPosition)
        bindingContainer.tlGroupTab.postDelayed({
            // A tab removed within those 100 ms has no parent, so it is not selected.
            if (tabAt.parent != null) {
                tabAt.select()
            }
        }, 100L)
    }

    private fun reportMainButtonClick(button: String) {
        EventTracker.logEventWithParam("main_button_click", "button", button)
    }

    private fun prepareGiftBox() {}

    /**
     * Uses the device id as the user id for billing, app state, Crashlytics and Analytics;
     * exceptions from the Firebase calls are caught and printed.
     */
    private fun initFirebaseUserId() {
        val uid = DeviceIdUtil.getDeviceId(AppContext.getContext())
        Billing.getInstance().setFirebaseId(uid)
        AppStateManager.getInstance().setUserId(uid)
        try {
            FirebaseCrashlytics.getInstance().setUserId(uid)
            FirebaseAnalytics.getInstance(AppContext.getContext()).setUserId(uid)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the group pager: a click callback that may put an interstitial before opening a
     * template, a scroll callback that shows or hides the back-to-top button, and a page callback
     * that keeps the tabs and ad rendering in step.
     */
    private fun initViewPager() {
        val adapter = GroupPagerAdapter(object : GroupPagerAdapter.Host {
            override fun isHostDestroyed(): Boolean = isActivityDestroyed()
        }, false, { groupIndex: Int, itemIndex: Int, templateItem: TemplateItem ->
            if (groupIndex >= 0) {
                val list = pagerAdapter?.getGroupList()!!
                if (groupIndex < list.size) {
                    pendingTemplateAction = Runnable {
                        detailTemplate = templateItem
                        preToGallery(templateItem)
                    }
                    EventTracker.logEvent("ad_template_preview_int_position")
                    if ("Recent" == pagerAdapter!!.getGroupList()[groupIndex].groupName) {
                        EventTracker.logEvent("main_recent_click")
                    }
                    // Non-subscribers see the preview interstitial when it is enabled and ready;
                    // if it is not ready, the template opens at once and a load starts for the
                    // next click unless one is already running.
                    if (!AppSpConfig.isSubscribed(false) && AdManager.isEnabled("13")) {
                        if (AdManager.isReady("13")) {
                            AdManager.show("13", previewAdCallback)
                        } else {
                            pendingTemplateAction?.run()
                            if (!AdManager.isLoading("13")) {
                                AdManager.load("13", null)
                            }
                        }
                    } else {
                        pendingTemplateAction?.run()
                    }
                }
            }
        }, { scrolledToTop: Boolean ->
            if (scrolledToTop) {
                hideTopButton()
            } else {
                showTopButton()
            }
        })
        pagerAdapter = adapter
        adapter.renderAdList(selectedTabPosition)
        val pager = bindingContainer.viewPager
        // Low-end devices and API 23 or lower keep ViewPager2's default limit; the rest keep one
        // page on each side alive.
        pager.offscreenPageLimit = if (Build.VERSION.SDK_INT <= 23 || DeviceUtil2.getDeviceLevel(applicationContext) == 0
        ) ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT else 1
        pager.adapter = pagerAdapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                Logger.debug(TAG, "onPageScrollStateChanged: $state")
                renderAdListWhenIdle()
            }

            // Keeps selectedTabPosition on the shown page, renders ads when the adapter's position
            // differs, and selects the matching tab.
            override fun onPageSelected(position: Int) {
                Logger.debug(TAG, "onPageSelected: $position")
                (pager.adapter as GroupPagerAdapter).onPageSelected(position)
                selectedTabPosition = position
                if (pagerAdapter!!.getCurrentPosition() != selectedTabPosition) {
                    pagerAdapter!!.renderAdList(selectedTabPosition)
                }
                // On the first selection with LocalStore first, the tab select is skipped and the
                // flag cleared; in any other case the flag stays set.
                if (isFirstPageSelect) {
                    if (pagerAdapter?.getGroupList()?.get(0)?.groupName == "LocalStore") {
                        isFirstPageSelect = false
                        super.onPageSelected(position)
                        return
                    }
                }
                bindingContainer.tlGroupTab.getTabAt(position)?.select()
                super.onPageSelected(position)
            }
        })
        pager.currentItem = selectedTabPosition
    }

    /**
     * Subscribers get no gift ad; for everyone else the rewarded ad is shown through the
     * delayed-show helper and the small gift entry appears.
     */
    private fun showGiftBoxRvAd() {
        if (AppSpConfig.isSubscribed(false)) {
            return
        }
        prepareGiftBox()
        DelayShowRewardedAd.getInstance().showAd(this, "home_gift_rv", giftRvAdCallback, giftRvSceneListener)
        showGiftBoxEntry(true)
    }

    /**
     * A missing first-launch time gives the default -1, so the difference is about the current
     * time and the result is false.
     */
    private fun isWithinFirstDay(): Boolean {
        return System.currentTimeMillis() - AppSpConfig.getFirstLaunchTime(-1L) < 86400000L
    }

    /**
     * Returns what the delayed interstitial helper returns for the given scene code, or false for
     * subscribers.
     */
    private fun showGiftBoxInterAd(sceneCode: String): Boolean {
        if (AppSpConfig.isSubscribed(false)) {
            return false
        }
        return DelayShowInterstitialAd.getInstance().delayShow(this, giftInterAdCallback, giftInterSceneListener, sceneCode)
    }

    /**
     * Decides whether the big box may show: it triggers the notice only when no box has been shown
     * and ad "4" is ready.
     */
    fun checkShowGiftBoxNotice() {
        if (AppSpConfig.isSubscribed(false)) {
            return
        }
        if (!giftBoxShown) {
            if (AdManager.isReady("4")) {
                Logger.debug("showGiftBoxNoticeDialog", "1")
                triggerGiftBoxNoticeDialog()
            } else {
                Logger.debug("showGiftBoxNoticeDialog", "2")
                prepareGiftBox()
            }
        } else {
            Logger.debug("showGiftBoxNoticeDialog", "3")
            if (binding.groupGiftBox.visibility != View.GONE) {
                prepareGiftBox()
            }
        }
    }

    /**
     * Clears the download state and the home data before opening the editor.
     */
    private fun jumpToEdit(item: TemplateItem) {
        releaseLoading()
        resetHomeState()
        TemplateJumper.toEdit(item, this)
    }

    /**
     * Shows one queued dialog, passing next so the manager can continue when it closes: type 1 is
     * the update dialog, type 2 the banner dialog and type 3 the rate dialog.
     */
    private fun showMainDialog(dialog: MainPageDialogManager.PriorityDialogItem, next: Runnable) {
        when (dialog.type) {
            1 -> {
                val text = dialog.payload as? String
                if (text != null) {
                    UpdateDialogHelper.show(this, text, next)
                }
            }
            2 -> {
                if (NetworkUtil.isNetworkAvailable(this)) {
                    val group = dialog.payload as? TemplateGroup
                    if (group != null) {
                        // A banner without a detail image is not shown.
                        if (group.detailImgUrl.isNullOrEmpty()) {
                            return
                        }
                        BannerDialog.newInstance(group).show(supportFragmentManager, next)
                        val params = HashMap<String, String>(1)
                        params["bannerID"] = group.groupName + "_" + group.id
                        EventTracker.logEventWithParams("main_activity_show", params)
                        // The banner's id is added to the stored shown ids and the pending banner
                        // is cleared, so the same banner does not show again.
                        val shownIds = BannerDataManager.getLocalBannerIds(this).toMutableList()
                        shownIds.add(group.id)
                        BannerDataManager.saveLocalBannerIds(this, shownIds)
                        BannerDataManager.setNeedShowBanner(null)
                    }
                }
            }
            3 -> {
                val count = dialog.payload as? Int
                if (count != null) {
                    RateUtils.showRateDialog(this, "homepage", count, next)
                    // Counting the launch here makes up for checkVersionAndShowDialog, which
                    // returns before counting when it queues the rate dialog.
                    AppSpConfig.setLaunchCount(AppSpConfig.getLaunchCount(0) + 1)
                }
            }
        }
    }

    /**
     * Shows the loading state and loads templates; offline it shows the error view at once. When
     * checkAppLink is set, the first deep-link value is read before loading.
     */
    private fun loadData(checkAppLink: Boolean = false) {
        setLoadingVisible(true)
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showEmptyView(true)
            return
        }
        if (checkAppLink) {
            DeepLinkManager.deepLinkData.observe(this) { info: DeepLinkData? ->
                DeepLinkManager.deepLinkData.removeObservers(this)
                if (info != null) {
                    appLinkCategory = info.category
                    appLinkResId = info.resId
                    Logger.debug(
                        "FBDeepLinkTool",
                        "onHomeCreate: appLinkCategory = $appLinkCategory, appLinkResId = $appLinkResId"
                    )
                }
                loadTemplates()
            }
        } else {
            loadTemplates()
        }
    }

    /**
     * Only a non-VIP with ad "4" ready gets the box; the dialog instance is reused with the
     * listener set again, and the event is logged only the first time.
     */
    internal fun showGiftBigBoxDialog() {
        if (!RewardManager.isVip(false) && AdManager.isReady("4")) {
            if (!giftBoxShown) {
                EventTracker.logEvent("home_giftbox_show")
                val dialog = giftBigBoxDialog
                if (dialog == null) {
                    giftBigBoxDialog = GiftBigBoxDialog(this, giftBigBoxListener, statusBarHeightNotch)
                } else {
                    dialog.setListener(giftBigBoxListener)
                }
                if (!isActivityDestroyed()) {
                    giftBigBoxDialog?.show()
                }
            }
            // Set on each call that passes the checks, even when the box was already shown, so
            // later notices are suppressed.
            giftBoxShown = true
            return
        }
        Logger.debug("showGiftBoxNoticeDialog", "return")
    }

    /**
     * Inserts a styled tab at index without selecting it; the name must already be in tabNames at
     * that index.
     */
    private fun addTab(index: Int) {
        val tab = bindingContainer.tlGroupTab.newTab()
        tab.text = tabNames[index]
        tab.customView = View.inflate(this, R.layout.item_home_tab, null)
        if (index == selectedTabPosition) {
            setTabSelectedStyle(tab, index)
        } else {
            setTabUnselectedStyle(tab, index)
        }
        bindingContainer.tlGroupTab.addTab(tab, index, false)
    }

    private fun showGiftBoxStayDialog() {
        val dialog = giftBoxStayDialog
        if (dialog == null) {
            giftBoxStayDialog = GiftBoxStayDialog(this, giftStayListener)
        } else {
            dialog.setListener(giftStayListener)
        }
        if (!isActivityDestroyed()) {
            giftBoxStayDialog?.show()
        }
    }

    /**
     * Registers the success observer and sets a cancel action that stops the wait and forgets
     * selectedTemplate, so a late success event opens nothing.
     */
    private fun initLoadingDialog() {
        registerLoadSuccessObserver()
        if (loadingDialog == null) {
            loadingDialog = TemplateLoadingDialog(this)
        }
        loadingDialog!!.setCancelListener(object : TemplateLoadingDialog.CancelListener {
            override fun onCancel() {
                LiveEventBus.get("success_id", String::class.java).removeObserver(loadSuccessObserver!!)
                mHandler!!.removeCallbacks(countdownRunnable)
                mHandler!!.removeCallbacks(loadingTimeoutRunnable)
                hideLoadingDialog()
                selectedTemplate = null
            }
        })
    }

    /**
     * Creates one unselected-added tab per name in tabNames, then applies the selected style to
     * the tab at selectedTabPosition if it exists.
     */
    private fun buildTabs() {
        for (index in tabNames.indices) {
            val tab = bindingContainer.tlGroupTab.newTab()
            tab.text = tabNames[index]
            tab.customView = View.inflate(this, R.layout.item_home_tab, null)
            if (index == selectedTabPosition) {
                setTabSelectedStyle(tab, index)
            } else {
                setTabUnselectedStyle(tab, index)
            }
            bindingContainer.tlGroupTab.addTab(tab, false)
        }
        val tabAt = bindingContainer.tlGroupTab.getTabAt(selectedTabPosition) ?: return
        setTabSelectedStyle(tabAt, selectedTabPosition)
    }

    /**
     * Runs after the download success event: it stops the countdown and timeout, completes the
     * progress to 100, and 50 ms later hides the dialog and calls preToGallery again, which now
     * finds the template on disk and opens it.
     */
    private fun onProcessEnd(success: Boolean) {
        if (success) {
            mHandler!!.removeCallbacks(loadingTimeoutRunnable)
            mHandler?.removeCallbacks(countdownRunnable)
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.stopAnim()
                loadingDialog!!.setProgress(100, 0L)
                mHandler?.postDelayed({
                    hideLoadingDialog()
                    selectedTemplate?.let { preToGallery(it) }
                }, 50L)
            } else {
                selectedTemplate?.let { preToGallery(it) }
            }
        }
    }

    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = TemplateLoadingDialog(this)
        }
        loadingDialog?.show()
    }

    /**
     * Animates only visible views that are not already at the target, so hidden entries keep their
     * position.
     */
    private fun animateTranslationY(view: View?, translationY: Float) {
        if (view != null && view.visibility == View.VISIBLE && view.translationY != translationY) {
            view.animate()?.translationY(translationY)
        }
    }

    /**
     * Returns true, after showing a status dialog, when an AI face task runs, an MV task runs or
     * an MV result waits; the AI face check comes first, so at most one dialog shows.
     */
    private fun needShowLoadingDialogWhenGift(): Boolean {
        if (AiFaceState.isRunning()) {
            TaskStateAlterDialog(this, DialogType.Running) {
                AiFaceNavigator.openProgress(this)
            }.show()
            return true
        }
        if (MvJobNavigator.isRunning()) {
            TaskStateAlterDialog(this, DialogType.Running) {
                MvJobNavigator.openProgress(this)
            }.show()
            return true
        }
        if (MvJobNavigator.isFinished()) {
            TaskStateAlterDialog(this, DialogType.Running) {
                MvJobNavigator.openResult(this, MvJobNavigator.getResult())
            }.show()
            return true
        }
        return false
    }

    /**
     * Parses the stored language config and, if it lists languages, shows the picker with the
     * current language and records that it was shown; parse errors are caught and printed.
     */
    private fun showLanguageDialog(jsonStr: String) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                val config = Gson().fromJson(jsonStr, LanguageConfig::class.java)
                val lg = config.lg
                if (lg != null && lg.isNotEmpty()) {
                    val languageDialog = LanguageDialog(true)
                    val currentLanguage = ChannelInfo.getLanguage()
                    languageDialog.setActionListener(LanguageSelectListener(currentLanguage, this))
                    languageDialog.setData(config.lg, currentLanguage)
                    languageDialog.show(supportFragmentManager, "LanguageDialog")
                    if (AppChannel.isNewStyle()) {
                        EventTracker.logEvent("home_language_show")
                    }
                    AppSpConfig.setLanguageDialogShown()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Applies the selected style to the tab at selectedTabPosition and the unselected style to
     * every other tab.
     */
    private fun refreshTabs() {
        val tabCount = bindingContainer.tlGroupTab.tabCount
        for (index in 0 until tabCount) {
            val tabAt = bindingContainer.tlGroupTab.getTabAt(index)
            if (tabAt != null) {
                if (index == selectedTabPosition) {
                    setTabSelectedStyle(tabAt, index)
                } else {
                    setTabUnselectedStyle(tabAt, index)
                }
            }
        }
    }

    /**
     * The loading animation sits inside the empty layout, so loading shows that layout with only
     * the animation and hides its image, text and retry button.
     */
    private fun setLoadingVisible(visible: Boolean) {
        val homeBinding = binding
        if (visible) {
            homeBinding.layoutEmpty.visibility = View.VISIBLE
            homeBinding.ivEmpty.visibility = View.GONE
            homeBinding.ivEmpty.setImageDrawable(null)
            homeBinding.tvEmpty.visibility = View.GONE
            homeBinding.tvRetry.visibility = View.GONE
            homeBinding.loadingAnim.visibility = View.VISIBLE
            homeBinding.loadingAnim.playAnimation()
        } else {
            homeBinding.loadingAnim.cancelAnimation()
            homeBinding.layoutEmpty.visibility = View.GONE
        }
    }

    /**
     * Reuses the stored A/B values when both exist; otherwise it asks the server, and both the
     * failure and success paths go on to requestServerData.
     */
    private fun checkAbTest() {
        val abTest = AppSpConfig.getAbTest()
        val abTestName = AppSpConfig.getAbTestName()
        if (!abTest.isNullOrEmpty() && !abTestName.isNullOrEmpty()) {
            requestServerData()
        } else {
            ServerRequestManager.getInstance().requestAbTest(applicationContext, {
                requestServerData()
            }, { test: String, testName: String ->
                if (test.isNotEmpty() && testName.isNotEmpty()) {
                    // "A" maps to group "0", "B" to "1", and anything else to "-1", which is set
                    // as the Firebase user property named by testName.
                    val userGroup = when (test) {
                        "A" -> "0"
                        "B" -> "1"
                        else -> "-1"
                    }
                    Logger.debug(TAG, "userGroup = $userGroup, abTestName = $testName")
                    try {
                        FirebaseAnalytics.getInstance(applicationContext).setUserProperty(testName, userGroup)
                    } catch (e: Exception) {
                    }
                    AppSpConfig.setAbTest(test)
                    AppSpConfig.setAbTestName(testName)
                }
                requestServerData()
            })
        }
    }

    /**
     * The error image, text and retry button appear only when the adapter has no groups, so a
     * failed refresh leaves the shown groups in place; the loading animation always stops.
     */
    private fun showEmptyView(show: Boolean) {
        val homeBinding = binding
        if (show) {
            if (pagerAdapter?.getGroupList()?.isEmpty() == true) {
                homeBinding.layoutEmpty.visibility = View.VISIBLE
                homeBinding.ivEmpty.visibility = View.VISIBLE
                homeBinding.ivEmpty.setImageResource(R.drawable.img_network_error)
                homeBinding.tvEmpty.visibility = View.VISIBLE
                homeBinding.tvRetry.visibility = View.VISIBLE
            }
            homeBinding.loadingAnim.visibility = View.GONE
            homeBinding.loadingAnim.cancelAnimation()
        } else {
            homeBinding.layoutEmpty.visibility = View.GONE
            homeBinding.loadingAnim.cancelAnimation()
        }
    }

    /**
     * Counts launches per app version for the rate prompt: a new version code resets the counts
     * and stores that version, and the same version may queue the rate dialog (type 3, priority 1)
     * before counting.
     */
    private fun checkVersionAndShowDialog() {
        val lastVersion = AppSpConfig.getLastVersionCode("0")
        val version = DeviceUtil2.getVersionCode(applicationContext)
        if (lastVersion != version) {
            resetLaunchInfo()
            AppSpConfig.setLastVersionCode(version)
        } else {
            val launchCount = AppSpConfig.getLaunchCount(0)
            // For example, on launch count 5 with rate count 1 and no rating, the rate dialog is
            // queued with payload 1; on launch count 4 the count becomes 5 and an empty
            // checkShowDialog runs.
            if (launchCount == 2 || launchCount == 5 || launchCount == 8) {
                val rateCount = AppSpConfig.getRateShowCount(0)
                val rated = AppStateManager.getInstance().hasRated(applicationContext)
                if (!isActivityDestroyed() && !rated && rateCount < 3) {
                    checkShowDialog(3, 1, rateCount)
                    return
                }
            }
            AppSpConfig.setLaunchCount(launchCount + 1)
        }
        checkShowDialog()
    }

    /**
     * From API 26 up, when this is the task root, an open child back stack in the primary fragment
     * gets a normal back, and an empty activity back stack finishes with the transition; every
     * other case falls to the default back.
     */
    private fun exitHome() {
        if (Build.VERSION.SDK_INT >= 26 && isTaskRoot) {
            val backStackCount = supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.backStackEntryCount
            if (backStackCount != null) {
                val isChildStackEmpty = supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.backStackEntryCount == 0
                if (!isChildStackEmpty) {
                    super.onBackPressed()
                    return
                }
            }
            if (supportFragmentManager.backStackEntryCount == 0) {
                finishAfterTransition()
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Reuses one dialog fragment; its settings button opens the system settings with request 101,
     * which onActivityResult handles by reloading when back online.
     */
    private fun showNetworkErrorDialog() {
        val transaction = supportFragmentManager.beginTransaction()
        if (networkErrorDialog == null) {
            networkErrorDialog = NetworkErrorDialog()
        }
        networkErrorDialog!!.setOnSettingClick {
            startActivityForResult(Intent("android.settings.SETTINGS"), 101)
        }
        // Removing before adding in the same transaction keeps the fragment from being added twice
        // when the dialog is shown again.
        transaction.remove(networkErrorDialog!!)
        transaction.add(networkErrorDialog!!, "NetworkErrorDialog")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Runs the one-shot action stored in AppStateManager: 1 reloads the server data as a refresh
     * and 2 shows a tip after 1 s; the stored value is then reset to 0.
     */
    private fun handlePendingAction() {
        val action = AppStateManager.getPendingAction()
        if (action == 1) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.show(this, getString(R.string.common_network_error))
                // Returning here skips the reset, so action 1 stays pending and runs on the next
                // resume.
                return
            }
            setLoadingVisible(true)
            requestServerDataInternal(true)
        } else if (action == 2) {
            mHandler?.postDelayed({
                ToastUtil.show(this, resources.getString(R.string.home_pending_tip))
            }, 1000L)
        }
        AppStateManager.setPendingAction(0)
    }

    /**
     * Stores the time of this server load for the 24 h cache check in loadTemplates, off the main
     * thread, then scrolls to the shared template on the main thread.
     */
    internal fun onFinishSetupData(context: Context) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                SpUtils.put(context, "SP_KEY_HOME_LIST", System.currentTimeMillis())
            }
            scrollToShareTemplate()
        }
    }

    /**
     * Mirrors hideTopButton: the button slides up from titleBarHeight while fading in, and the
     * visible floating entries move up by titleBarHeight to make room.
     */
    private fun showTopButton() {
        val homeBinding = binding
        if (isTopButtonShown == true) {
            return
        }
        EventTracker.logEvent("main_top_show")
        isTopButtonShown = true
        val topButton: View = homeBinding.ivBackTop
        topButton.translationY = titleBarHeight
        topButton.alpha = 0f
        topButton.visibility = View.VISIBLE
        topButton.animate().translationY(0f)
            ?.alpha(1f)
            ?.setDuration(300L)
            ?.start()
        animateTranslationY(homeBinding.ivSocialEntry, -titleBarHeight)
        animateTranslationY(homeBinding.giftBoxBg, -titleBarHeight)
        animateTranslationY(homeBinding.giftBoxAnim, -titleBarHeight)
        animateTranslationY(homeBinding.ivGiftBoxClose, -titleBarHeight)
    }

    /**
     * Returns true with no ad when no combined share is pending and the activity was not opened
     * from COMBINESHARE; otherwise it returns whether the gift interstitial was scheduled, with
     * scene "76" for COMBINESHARE, and clears openFrom.
     */
    private fun checkShowGiftBoxAfterShare(): Boolean {
        Logger.debug(TAG, "\u5e7f\u544avip --- " + RewardManager.isRewardVip())
        val shown: Boolean
        if (HomeStateManager.getCombineShareState() == 0 && openFrom != "COMBINESHARE") {
            shown = true
        } else {
            shown = if (openFrom == "COMBINESHARE") showGiftBoxInterAd("76") else showGiftBoxInterAd("")
            openFrom = ""
        }
        // A reward VIP drops the stored reward template and extra.
        if (RewardManager.isRewardVip()) {
            RewardManager.setRewardTemplate(null)
            RewardManager.setRewardExtra(null)
        }
        return shown
    }

    /**
     * Acts on getNetworkState: an inactive page only stops loading, offline without cache shows
     * the error view, and offline with cache opens the network error dialog.
     */
    private fun checkNetworkState() {
        if (getNetworkState() == 1) {
            setLoadingVisible(false)
            return
        }
        if (getNetworkState() == 2) {
            setLoadingVisible(false)
            showEmptyView(true)
        } else if (getNetworkState() == 3) {
            setLoadingVisible(false)
            showNetworkErrorDialog()
        }
    }

    /**
     * Rebuilds all tabs from the groups' display names, and passes the list on to the
     * chargeable-template and recommend-dialog managers.
     */
    internal fun updateTab(list: List<TemplateGroup>) {
        Logger.debug(TAG + "Test", "updateTab mSelectedTabPosition:$selectedTabPosition")
        TemplateSourceManager.getInstance().updateChargeableTemplates(list)
        RecommendMaterialDialogManager.getInstance().setNewGroupData(list)
        val names = ArrayList<String>()
        for (group in list) {
            val name = NameFormatter.format(group.showName, false)
            // Groups whose display name formats to null get no entry in tabNames.
            if (name != null) {
                names.add(name)
            }
        }
        bindingContainer.tlGroupTab.removeAllTabs()
        tabNames.clear()
        tabNames.addAll(names)
        buildTabs()
        // The select is posted so it runs after the TabLayout has laid out the new tabs.
        bindingContainer.tlGroupTab.post {
            bindingContainer.tlGroupTab.getTabAt(selectedTabPosition)?.select()
        }
    }

    // 1: page not active, 2: no network and no cache, 3: no network with cache, 4: network available
    private fun getNetworkState(): Int {
        return if (!isFinishing && !isDestroyed && !isPaused) {
            if (!NetworkUtil.isNetworkAvailable(this) && !LocalTemplateManager.hasLocalCache()) {
                2
            } else if (!NetworkUtil.isNetworkAvailable(this) && LocalTemplateManager.hasLocalCache()) {
                3
            } else {
                4
            }
        } else {
            1
        }
    }

    /**
     * Starts the launch and rate counters over; the rated flag is cleared only when AppUtil
     * reports an app update.
     */
    private fun resetLaunchInfo() {
        AppSpConfig.setLaunchCount(1)
        AppSpConfig.setRateShowCount(0)
        AppSpConfig.setRateClickCount(0)
        if (AppUtil.isAppUpdated()) {
            AppStateManager.getInstance().setRated(AppContext.getContext(), false)
        }
    }

    /**
     * LocalStore and Recent tabs are matched by their text and get their own backgrounds; every
     * other tab gets the normal one.
     */
    private fun getTabBackground(tab: TabLayout.Tab): Drawable? {
        return if (TextUtils.equals(tab.text, "LocalStore")) {
            ContextCompat.getDrawable(this, R.drawable.bg_tab_local)
        } else if (TextUtils.equals(tab.text, "Recent")) {
            ContextCompat.getDrawable(this, R.drawable.bg_tab_recent)
        } else {
            ContextCompat.getDrawable(this, R.drawable.bg_tab_normal)
        }
    }

    /**
     * Builds the back-home tip TextView in code, centred above the face fusion progress view in
     * the root ConstraintLayout, and adds it hidden; onFaceFusionBackHome makes it visible.
     */
    private fun addFaceFusionBackTip() {
        val rootId = R.id.cl_home_root
        val root = findViewById<ConstraintLayout>(rootId)
        val view = TextView(this)
        view.layoutDirection = view.resources.configuration.layoutDirection
        view.id = R.id.tv_face_fusion_back_home
        view.background = ContextCompat.getDrawable(this, R.drawable.bg_face_fusion_tip)
        view.gravity = Gravity.CENTER
        val horizontalPadding = R.dimen.tip_padding_horizontal
        view.setPadding(
            view.resources.getDimension(horizontalPadding).toInt(),
            view.resources.getDimension(R.dimen.tip_padding_top).toInt(),
            view.resources.getDimension(horizontalPadding).toInt(),
            view.resources.getDimension(R.dimen.tip_padding_bottom).toInt()
        )
        view.text = view.resources.getString(R.string.face_fusion_back_home_tip)
        view.setTextColor(ContextCompat.getColor(this, R.color.tip_text_color))
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimensionPixelSize(R.dimen.tip_text_size).toFloat())
        val params = ConstraintLayout.LayoutParams(
            resources.getDimension(R.dimen.tip_width).toInt(),
            resources.getDimension(R.dimen.tip_height).toInt()
        )
        params.startToStart = rootId
        params.endToEnd = rootId
        params.bottomToTop = R.id.face_fusion_progress
        params.bottomMargin = resources.getDimension(R.dimen.tip_margin_bottom).toInt()
        view.layoutParams = params
        root.addView(view)
        view.visibility = View.GONE
    }

    /**
     * LocalStore and Recent tabs show their icon with an empty name, while other tabs show their
     * text in bold.
     */
    private fun setTabSelectedStyle(tab: TabLayout.Tab, position: Int) {
        val localIcon = tab.customView!!.findViewById<ImageView>(R.id.iv_tab_local)
        if (localIcon != null) {
            localIcon.isSelected = true
            localIcon.visibility = if (TextUtils.equals(tab.text, "LocalStore")) View.VISIBLE else View.INVISIBLE
        }
        val recentIcon = tab.customView!!.findViewById<ImageView>(R.id.iv_tab_recent)
        if (recentIcon != null) {
            recentIcon.isSelected = true
            recentIcon.visibility = if (!TextUtils.equals(tab.text, "Recent")) View.INVISIBLE else View.VISIBLE
        }
        val nameView = tab.customView!!.findViewById<TextView>(R.id.tv_tab_name)
        if (nameView != null) {
            nameView.isSelected = true
            nameView.text = if (!TextUtils.equals(tab.text, "LocalStore") && !TextUtils.equals(tab.text, "Recent")) tab.text else ""
            nameView.typeface = Typeface.DEFAULT_BOLD
        }
        val bgView = tab.customView!!.findViewById<View>(R.id.view_tab_bg)
        if (bgView != null) {
            bgView.isSelected = true
            bgView.background = getTabBackground(tab)
        }
        // The new dot is hidden, and the flag cleared and saved is the one at selectedTabPosition,
        // not at position.
        tab.customView!!.findViewById<View>(R.id.view_tab_new)?.visibility = View.INVISIBLE
        if (selectedTabPosition < groupNewList.size) {
            groupNewList[selectedTabPosition] = false
            saveNewTab()
        }
    }

    /**
     * Dismisses only while the activity is alive and the dialog is showing.
     */
    private fun dismissGiftBigBoxDialog() {
        if (!isActivityDestroyed()) {
            if (giftBigBoxDialog?.isShowing == true) {
                giftBigBoxDialog?.dismiss()
            }
        }
    }

    /**
     * Like jumpToEdit, but it also pauses every player and adds the template to the recent list.
     */
    private fun openLocalTemplate(item: TemplateItem) {
        releaseLoading()
        resetHomeState()
        PlayerManager.pauseAll(this)
        TemplateJumper.toEdit(item, this)
        RecentTemplateManager.getInstance().add(item)
    }

    /**
     * Unselected tabs use the normal typeface and show the new dot only when their flag at
     * position exists and is true.
     */
    private fun setTabUnselectedStyle(tab: TabLayout.Tab, position: Int) {
        val localIcon = tab.customView!!.findViewById<ImageView>(R.id.iv_tab_local)
        if (localIcon != null) {
            localIcon.isSelected = false
            localIcon.visibility = if (TextUtils.equals(tab.text, "LocalStore")) View.VISIBLE else View.INVISIBLE
        }
        val recentIcon = tab.customView!!.findViewById<ImageView>(R.id.iv_tab_recent)
        if (recentIcon != null) {
            recentIcon.isSelected = false
            recentIcon.visibility = if (TextUtils.equals(tab.text, "Recent")) View.VISIBLE else View.INVISIBLE
        }
        val nameView = tab.customView!!.findViewById<TextView>(R.id.tv_tab_name)
        if (nameView != null) {
            nameView.isSelected = false
            nameView.text = if (!TextUtils.equals(tab.text, "LocalStore") && !TextUtils.equals(tab.text, "Recent")) tab.text else ""
            nameView.typeface = Typeface.DEFAULT
        }
        val bgView = tab.customView!!.findViewById<View>(R.id.view_tab_bg)
        if (bgView != null) {
            bgView.isSelected = false
            bgView.background = getTabBackground(tab)
        }
        val newView = tab.customView!!.findViewById<View>(R.id.view_tab_new)
        if (newView != null) {
            newView.visibility = if (position < groupNewList.size && groupNewList[position]) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun dismissGiftBoxStayDialog() {
        giftBoxStayDialog?.dismiss()
    }

    /**
     * Stores this activity in Const.homeActivity before leaving for settings; onResume sets it
     * back to null.
     */
    private fun openSetting() {
        Const.homeActivity = this
        resetHomeState()
        ArouterHolder.getInstance().build("/other/setting").navigate(this)
        EventTracker.logEvent("home_setting_click")
    }

    /**
     * Releases the delayed ads and the adapter, empties both group lists and sets
     * needReloadOnPause, so the pager reloads 500 ms after the next pause.
     */
    fun resetHomeState() {
        DelayShowInterstitialAd.getInstance().release()
        DelayShowRewardedAd.getInstance().release()
        pagerAdapter?.release()
        groups.clear()
        localGroups.clear()
        needReloadOnPause = true
        HomeStateManager.setCombineShareState(0)
    }

    private fun dismissGiftBoxRewardDialog() {
        giftBoxRewardDialog?.dismiss()
    }

    /**
     * Attaches both progress views to this activity: AI face progress opens the editor or result
     * screen and hides the back-home tip, while MV progress opens the job's progress or result.
     */
    private fun initProgressObservers() {
        val aiFaceView = findViewById<FaceFusionProgressView>(R.id.face_fusion_progress).apply {
            setOwner(this@HomeActivity)
        }
        val aiFaceListener = object : AiFaceProgressListener {
            override fun onImagesReady(imagePath: List<String>, template: TemplateItem) {
                hideFaceFusionBackTip()
                AiFaceNavigator.toAiFaceEdit(this@HomeActivity, imagePath, template, "Mainpage_FaceFusion")
            }

            override fun onSaved(savedPath: String, template: TemplateItem) {
                hideFaceFusionBackTip()
                AiFaceNavigator.toAiFaceResult(this@HomeActivity, savedPath, "Mainpage_FaceFusion", template)
            }
        }
        val observer = AiFaceProgressObserver(this, aiFaceView, aiFaceListener)
        observer.register(applicationContext)
        aiFaceProgressObserver = observer
        val mvView = findViewById<FaceFusionProgressView>(R.id.mv_progress).apply {
            setOwner(this@HomeActivity)
        }
        val mvListener = object : MvProgressListener {
            override fun onProgressClick() {
                MvJobNavigator.openProgress(this@HomeActivity)
            }

            override fun onFinishClick() {
                MvJobNavigator.openResult(this@HomeActivity, MvJobNavigator.getResult())
            }
        }
        mvProgressObserver = MvProgressObserver(this, mvView, mvListener)
    }

    /**
     * Clears the flags at once, reads the saved ones on the IO dispatcher, and calls onFinish back
     * on the main thread; a missing or unreadable file leaves the list empty.
     */
    private fun distinctNewTabFromLocal(onFinish: () -> Unit) {
        groupNewList.clear()
        lifecycleScope.launch {
            val job = async(Dispatchers.IO) { readGroupNewList() }
            val list = job.await()
            if (list.isNotEmpty()) {
                groupNewList.addAll(list)
            }
            onFinish()
        }
    }

    /**
     * Syncs the LocalStore tab with the store. It adds the tab at the front when missing and the
     * store has items, removes it when the store is empty, and otherwise replaces its items with
     * the store's items in reverse order.
     */
    private fun refreshLocalStore() {
        if (!pagerAdapter?.getGroupList().isNullOrEmpty()) {
            val firstGroup = pagerAdapter?.getGroupList()?.get(0)
            if (firstGroup != null) {
                if (!TextUtils.equals(firstGroup.groupName, "LocalStore") && LocalTemplateManager.getLocalStoreItems().isNotEmpty()) {
                    val localGroup = TemplateGroup()
                    localGroup.groupName = "LocalStore"
                    localGroup.showName = "{\"cn\":\"LocalStore\",\"en\":\"LocalStore\"}"
                    val items = LocalTemplateManager.getLocalStoreItems().toMutableList()
                    items.reverse()
                    localGroup.resourceList = items
                    if (!localGroup.resourceList.isNullOrEmpty()) {
                        pagerAdapter?.getGroupList()?.add(0, localGroup)
                        groupNewList.add(0, false)
                        tabNames.add(0, "LocalStore")
                        // The new tab goes in front, so the selection moves up by one and the same
                        // page stays selected.
                        selectedTabPosition++
                        addTab(0)
                        selectCurrentTab()
                        pagerAdapter?.renderAdList(selectedTabPosition)
                        bindingContainer.viewPager.currentItem = selectedTabPosition
                    }
                    pagerAdapter?.notifyDataSetChanged()
                } else if (TextUtils.equals(firstGroup.groupName, "LocalStore")) {
                    if (LocalTemplateManager.getLocalStoreItems().isEmpty()) {
                        if (!pagerAdapter?.getGroupList().isNullOrEmpty()) {
                            pagerAdapter?.getGroupList()?.removeAt(0)
                        }
                        if (tabNames.isNotEmpty()) {
                            tabNames.removeAt(0)
                        }
                        bindingContainer.tlGroupTab.removeTabAt(0)
                        // Removing the front tab moves the selection down by one, but never below
                        // 0.
                        if (selectedTabPosition > 0) {
                            selectedTabPosition -= 1
                        }
                        selectCurrentTab()
                        pagerAdapter?.renderAdList(selectedTabPosition)
                        bindingContainer.viewPager.currentItem = selectedTabPosition
                    } else {
                        val items = LocalTemplateManager.getLocalStoreItems().toMutableList()
                        items.reverse()
                        firstGroup.resourceList = items
                    }
                    pagerAdapter?.notifyDataSetChanged()
                }
            }
        }
        scrollToShareTemplate()
    }

    // Inserts a diversion item after the third template when the home list diversion is on
    internal fun addDiversionItem(srcList: List<TemplateItem>?, groupNameAd: String?): List<TemplateItem> {
        // With the switch on, a diversion item of type 1 carrying the group name goes after the
        // third item: [a, b, c, d] becomes [a, b, c, X, d]. A list with fewer than three items
        // gets none, and a null list gives an empty one.
        if (srcList == null) {
            return ArrayList()
        }
        if (!DiversionFilmoraBean.isHomeListOpen()) {
            return srcList
        }
        val list = ArrayList<TemplateItem>()
        srcList.forEachIndexed { index, item ->
            list.add(item)
            if (index == 2) {
                list.add(TemplateItem(groupName = groupNameAd, itemType = 1))
            }
        }
        return list
    }

    /**
     * Adds a dialog request to the shared queue and takes the next one by priority; with the
     * default type 0 the request is queued without a dialog of its own.
     */
    private fun checkShowDialog(type: Int = 0, priority: Int = 0, data: Any? = null) {
        val manager = MainPageDialogManager.getInstance()
        manager.add(type, priority, data)
        val dialog = manager.pollNext() ?: return
        Logger.debug(TAG, "finishedAndCheckShowDialog, dialog:" + dialog.type + ",dialog.priority:" + dialog.priority)
        val next = DialogShowTask(manager, dialog)
        // A real dialog shows now, or is kept in pendingDialogAction while paused and shown on
        // resume if the activity is still alive; type 0 just runs next.
        if (dialog.type > 0) {
            pendingDialogAction = null
            if (!isPaused) {
                showMainDialog(dialog, next)
            } else {
                pendingDialogAction = Runnable {
                    if (!isActivityDestroyed()) {
                        showMainDialog(dialog, next)
                    }
                }
            }
        } else {
            next.run()
        }
    }

    /**
     * Counts the tabs before the others: 1 when the new-user tab is not disabled and the first day
     * has passed, plus 1 each for a collection and a recent tab. With all three, it returns 3.
     */
    internal fun getTabOffset(hasCollection: Boolean, hasRecent: Boolean): Int {
        var offset = if (!AppSpConfig.isNewUserTabDisabled() && !isWithinFirstDay()) 1 else 0
        if (hasCollection) {
            offset++
        }
        return if (hasRecent) offset + 1 else offset
    }

    /**
     * Scrolls the current tab's list to the shared template, or to position 0 if the id is not in
     * that group; the scroll waits 200 ms so the page's RecyclerView exists, and the id is cleared
     * afterwards.
     */
    private fun scrollToShareTemplate() {
        if (shareTemplateId == null) {
            return
        }
        val groupIndex = selectedTabPosition
        var currentIndex = 0
        val adapter = pagerAdapter
        if (adapter != null && adapter.getGroupList().isNotEmpty() && groupIndex < adapter.getGroupList().size) {
            val group = adapter.getGroupList()[groupIndex]
            val resourceList = group.resourceList
            if (!resourceList.isNullOrEmpty()) {
                val item = resourceList.firstOrNull { it.resId.toString() == shareTemplateId }
                if (item != null) {
                    currentIndex = resourceList.indexOf(item)
                }
            }
        }
        Logger.debug(TAG, "groupIndex:$groupIndex====\uff0ccurrentIndex:$currentIndex======positionTemplate:$shareTemplateId")
        val pagerAdapterNow = pagerAdapter
        if (pagerAdapterNow != null && groupIndex >= 0 && groupIndex < pagerAdapterNow.getGroupList().size) {
            selectedTabPosition = groupIndex
            val pager = bindingContainer.viewPager
            if (pager.currentItem != selectedTabPosition) {
                Logger.debug(TAG, "mSelectedTabPosition:$selectedTabPosition========mpager:${pager.currentItem}")
                pager.currentItem = selectedTabPosition
                pagerAdapter?.renderAdList(selectedTabPosition)
                refreshTabs()
            }
            mHandler?.postDelayed({
                val recyclerView = pagerAdapter!!.getRecyclerView(selectedTabPosition) ?: return@postDelayed
                val listAdapter = recyclerView.adapter ?: return@postDelayed
                if (listAdapter is TemplateListAdapter) {
                    // Both list adapters are checked the same way, so the index must fall within
                    // the data before a smooth scroll.
                    if (listAdapter.getData().isNotEmpty() && currentIndex >= 0 && currentIndex < listAdapter.getData().size) {
                        recyclerView.smoothScrollToPosition(currentIndex)
                    }
                } else if (listAdapter is TemplateListAdapterVideo) {
                    if (listAdapter.getData().isNotEmpty() && currentIndex >= 0 && currentIndex < listAdapter.getData().size) {
                        recyclerView.smoothScrollToPosition(currentIndex)
                    }
                }
                shareTemplateId = null
            }, 200L)
        }
    }

    /**
     * If a Recent group is among the first three, every item in each Recent group gets the group
     * name Recent.
     */
    private fun markRecentItems() {
        val groupList = pagerAdapter?.getGroupList()
        val hasRecent = groupList?.take(3)?.any { "Recent" == it.groupName } == true
        if (hasRecent) {
            groupList?.filter { "Recent" == it.groupName }?.forEach { group ->
                group.resourceList?.forEach { it.groupName = "Recent" }
            }
        }
    }

    /**
     * Returns an empty list when the file is missing or empty or its JSON does not parse;
     * otherwise it returns one flag per saved tab.
     */
    internal fun readGroupNewList(): List<Boolean> {
        val json = FileUtils.readText(this, "$filesDir/GroupNewTagList")
        return if (json.isNullOrEmpty()) {
            ArrayList()
        } else {
            try {
                Gson().fromJson(json, object : TypeToken<List<Boolean>>() {}.type)
            } catch (e: JsonParseException) {
                ArrayList()
            }
        }
    }

    /**
     * Shows one social entry when either is enabled; when both are, the Tiktok one is used.
     */
    private fun setupSocialEntry() {
        hasSocialEntry = AppSpConfig.isTiktokEntryEnabled() || AppSpConfig.isInstagramEntryEnabled()
        if (!hasSocialEntry) {
            return
        }
        val socialEntry = binding.ivSocialEntry
        val showTiktok = AppSpConfig.isTiktokEntryEnabled()
        val showInstagram = AppSpConfig.isInstagramEntryEnabled()
        if (!showTiktok && !showInstagram) {
            hasSocialEntry = false
            socialEntry.visibility = View.GONE
        } else {
            socialEntry.visibility = View.VISIBLE
            Glide.with(this)
                .load(if (showTiktok) R.drawable.ic_home_tiktok else R.drawable.ic_home_instagram)
                .into(socialEntry)
            socialEntry.setOnClickListener { onSocialEntryClick(showTiktok) }
        }
    }

    /**
     * Tries the stored deep link first and the web URL if that fails; the click is recorded only
     * when something opened.
     */
    private fun onSocialEntryClick(isTiktok: Boolean) {
        if (isTiktok) {
            EventTracker.logEvent("main_tiktok_click")
            val deepLink = AppSpConfig.getTiktokDeepLink()
            val url = AppSpConfig.getTiktokUrl()
            var opened: Boolean
            if (!deepLink.isNullOrEmpty()) {
                opened = SocialUtils.openTiktok(this, deepLink)
                if (!opened) {
                    opened = SocialUtils.openTiktok(this, url!!)
                }
            } else {
                opened = SocialUtils.openTiktok(this, url!!)
            }
            if (opened) {
                AppSpConfig.onTiktokClicked()
            }
        } else {
            EventTracker.logEvent("main_Instagram_click")
            val url = AppSpConfig.getInstagramUrl()
            if (SocialUtils.openInstagram(this, url!!)) {
                AppSpConfig.onInstagramClicked()
            }
        }
    }

    /**
     * The observer is bound to this activity's lifecycle and reused across downloads, so only one
     * instance exists to remove.
     */
    private fun registerLoadSuccessObserver() {
        if (loadSuccessObserver == null) {
            loadSuccessObserver = Observer { onLoadSuccess(it) }
        }
        Logger.debug(TAG, "register Load success observer")
        LiveEventBus.get("success_id", String::class.java).observe(this, loadSuccessObserver!!)
    }

    /**
     * Accepts only the event whose id equals selectedTemplate's resId, and only once; it then
     * removes itself and starts the process-end chain that leads to onProcessEnd.
     */
    private fun onLoadSuccess(s: String) {
        Logger.debug(
            TAG,
            "receiver Load success observer $s --- templateId : ${selectedTemplate?.resId} -- hasReceived : $receivedLoadSuccess"
        )
        if (selectedTemplate?.resId.toString() == s && !receivedLoadSuccess) {
            receivedLoadSuccess = true
            loadSuccessObserver?.let {
                LiveEventBus.get("success_id", String::class.java).removeObserver(it)
            }
            LiveEventBus.get<Boolean>("PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID").observeForever(processEndObserver)
            // FontHelper.postSuccessAfterResDownload(resDep, "") downloads the template's fonts and then
            // posts this event; FontHelper is left out of the build with the editor (its resource
            // component), so the event is posted here as FontHelper does for a template without fonts.
            LiveEventBus.get<Boolean>("PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID").post(true)
        }
    }

    /**
     * Reuses the reward dialog instance and sets its listener again before showing it.
     */
    fun showGiftBoxRewardDialog() {
        val dialog = giftBoxRewardDialog
        if (dialog == null) {
            giftBoxRewardDialog = GiftBoxRewardDialog(this, giftRewardListener)
        } else {
            dialog.setListener(giftRewardListener)
        }
        giftBoxRewardDialog?.show()
    }

    /**
     * Channels with a deep status bar use their own fullscreen state, and all others keep the base
     * behaviour.
     */
    override fun fullscreenDefaultShowState() {
        if (AppChannel.useDeepStatusBar()) {
            fullscreenImplyShowStateWithDeepStatus()
        } else {
            super.fullscreenDefaultShowState()
        }
    }

    /**
     * Skips one call after the collect guide; in delay mode 1 the big box comes 10 s later through
     * giftBoxJob, and otherwise at once if the activity is alive.
     */
    fun triggerGiftBoxNoticeDialog() {
        if (skipNextGiftBoxNotice) {
            skipNextGiftBoxNotice = false
            return
        }
        if (HomeStateManager.getGiftBoxDelayMode() == 1) {
            giftBoxJob = lifecycleScope.launch {
                delay(10000L)
                if (!isActivityDestroyed()) {
                    showGiftBigBoxDialog()
                }
            }
        } else if (!isActivityDestroyed()) {
            showGiftBigBoxDialog()
        }
    }

    /**
     * Opens a template. Face-type categories go straight to the editor; other templates need a
     * local path, and open from disk when present or after a download with the loading dialog.
     */
    fun preToGallery(templateItem: TemplateItem) {
        // A template whose group name formats to null is not opened.
        if (TemplateNameFormatter.format(templateItem.groupName, false) == null) {
            Logger.error(TAG, "group En Name is null")
            return
        }
        if (templateItem.category != CategoryType.FACEFUSION.value && templateItem.category != 105 &&
            templateItem.category != CategoryType.FACEDRIVEN.value &&
            templateItem.category != CategoryType.FACEDRIVEN_ALG.value &&
            templateItem.category != CategoryType.LIVEPORTRAIT.value
        ) {
            // Stops here when ensureLocalPath reports false.
            if (!templateItem.ensureLocalPath(this)) {
                return
            }
            if (templateItem.isTemplateExist()) {
                dismissGiftBoxRewardDialog()
            }
            if (templateItem.isLocalTemplate) {
                openLocalTemplate(templateItem)
            } else {
                ResourceStateManager.getInstance().checkResource(templateItem, applicationContext) {
                    val context = applicationContext
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.show(context, getString(R.string.network_unavailable))
                    } else if (templateItem.isTemplateExist()) {
                        Logger.debug(TAG, "\u7d20\u6750\u5df2\u5b58\u5728\u672c\u5730," + templateItem.layerPath)
                        openLocalTemplate(templateItem)
                    } else {
                        Logger.debug(TAG, "\u7d20\u6750\u4e0d\u5b58\u5728\u672c\u5730," + templateItem.layerPath)
                        // Download path: reset the once-only guard, remember the template, arm the
                        // success observer, show the dialog and start the fake progress before the
                        // real download begins.
                        receivedLoadSuccess = false
                        selectedTemplate = templateItem
                        initLoadingDialog()
                        showLoadingDialog()
                        countdownStep = 0
                        mHandler?.post(countdownRunnable)
                        ResourceStateManager.getInstance().download(templateItem, context)
                    }
                }
            }
            return
        }
        dismissGiftBoxRewardDialog()
        jumpToEdit(templateItem)
    }

    /**
     * Result 100 carries the item to scroll to and may show the collect guide once for Hot_ or
     * Featured_ groups while no big box is showing; result 101, from the settings screen, reloads
     * if the network is back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && data != null) {
            shareTemplateId = data.getStringExtra("current_item_key")
            if (giftBigBoxDialog?.isShowing != true) {
                val groupName = detailTemplate?.groupName
                Logger.debug(TAG, "onActivityResult groupName = $groupName")
                if (groupName != null && (groupName.startsWith("Hot_") || groupName.startsWith("Featured_"))) {
                    if (AppSpConfig.needShowCollectGuide()) {
                        skipNextGiftBoxNotice = true
                        AppSpConfig.setNeedShowCollectGuide(false)
                        val guideDialog = CollectGuideDialog(this)
                        guideDialog.setShowLocalStore(LocalTemplateManager.isLocalStoreChanged())
                        guideDialog.show()
                    }
                }
            }
        } else if (requestCode == 101) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.show(this, getString(R.string.common_network_error))
            } else {
                showEmptyView(false)
                setLoadingVisible(true)
                loadData()
            }
        }
    }

    /**
     * Back always asks for confirmation first; only confirming runs exitHome.
     */
    override fun onBackPressed() {
        val exitDialog = ExitDialog(this)
        exitDialog.setCallback(object : ExitDialog.Callback {
            override fun onConfirm() {
                exitHome()
            }

            override fun onCancel() {}

            override fun isDestroyed(): Boolean = isActivityDestroyed()

            override fun onDismiss() {}
        })
        exitDialog.show()
    }

    /**
     * The open_from extra is read before super.onCreate: splash logs the launch time and ends the
     * starting state, and COMBINESHARE sets the combined-share state for the gift check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val openFromExtra = intent.getStringExtra("open_from") ?: ""
        if (openFromExtra == "splash") {
            LaunchHelper.getInstance()?.logTime("home_show_time")
            LaunchHelper.setAppStarting(false)
        } else if (openFromExtra == "COMBINESHARE") {
            HomeStateManager.setCombineShareState(1)
        }
        AiFaceTaskManager.attach(this)
        // Dropping the saved fragment state stops fragments from being restored with the old
        // activity's data.
        savedInstanceState?.remove("android:support:fragments")
        super.onCreate(savedInstanceState)
        binding = HomeActivityBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)
        bindingTitle = binding.includeHomeTitle
        bindingContainer = binding.includeHomeContent
        LayoutUtil.init(applicationContext)
        TemplateSourceManager.getInstance().init(applicationContext)
        PushHelper.init(applicationContext)
        FireBaseAction.getInstance().initFireBaseNotification(this, intent)
        // Views come first, then the tab listener and pager adapter, because loadData and the
        // listeners write into pagerAdapter and the tabs.
        initView()
        initTabListener()
        initViewPager()
        initListener()
        // The deep link is read only on a fresh start, not when restoring from saved state.
        loadData(savedInstanceState == null)
        Looper.myQueue().addIdleHandler {
            val checker = DomainChecker()
            if (checker.needCheck()) {
                checker.check()
            }
            false
        }
        initUserIdIfPermitted()
        binding.rootLayout.postDelayed({ }, 10000L)
    }

    /**
     * Unregisters every forever-observer and releases the ads, the banner, the home data and the
     * dialog queue.
     */
    override fun onDestroy() {
        if (isTaskRoot) {
            finishAfterTransition()
        }
        super.onDestroy()
        if (adLoadingDialog?.isShowing == true) {
            adLoadingDialog!!.dismiss()
        }
        faceFusionBackObserver?.let {
            LiveEventBus.get<String>("event_face_fusion_back_home").removeObserver(it)
        }
        diversionObserver?.let {
            LiveEventBus.get<String>("home_list_to_filmora_diversion").removeObserver(it)
        }
        dislikeRefreshObserver?.let {
            LiveEventBus.get<String>("event_refresh_dislike").removeObserver(it)
        }
        recentRefreshObserver?.let {
            LiveEventBus.get<String>("event_refresh_recent").removeObserver(it)
        }
        TemplateListAdapter.getActivePages().remove(1)
        resetHomeState()
        releaseBanner()
        DelayShowInterstitialAd.getInstance().release()
        DelayShowRewardedAd.getInstance().release()
        MainPageDialogManager.getInstance().reset()
    }

    /**
     * A new intent may bring a share target and an open_from; the gift check runs right away with
     * that open_from.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        shareTemplateId = intent?.getStringExtra("share_template_to_home_key")
        openFrom = intent?.getStringExtra("open_from")
        checkShowGiftBoxAfterShare()
    }

    /**
     * Marks the page paused, cancels the delayed big box and stops players; a reset done before
     * leaving triggers a pager reload 500 ms later.
     */
    override fun onPause() {
        super.onPause()
        MvJobNavigator.onPause()
        HomeStateManager.setInterstitialShowing(false)
        HomeStateManager.setRewardShowing(false)
        isPaused = true
        giftBoxJob?.cancel()
        PlayerManager.pauseAll(this)
        pagerAdapter!!.onPause()
        if (needReloadOnPause) {
            needReloadOnPause = false
            bindingContainer.viewPager.postDelayed({
                if (!isActivityDestroyed()) {
                    pagerAdapter?.reload()
                }
            }, 500L)
        }
        // The app bar listener is added again in onResume, so it is attached only while the page
        // is resumed.
        bindingContainer.appBarLayout.removeOnOffsetChangedListener(offsetChangedListener)
    }

    /**
     * Preloads ad "40" for non-subscribers once the groups are shown and no load is running.
     */
    override fun onPostResume() {
        super.onPostResume()
        EventTracker.logEventWithParam("main_show", "domain", ServerRequestManager.getDomain())
        if (!AppSpConfig.isSubscribed(false) && isDataLoaded) {
            if (!AdManager.isLoading("40")) {
                AdManager.load("40", null)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "return permissions result.")
        if (requestCode == 10 && grantResults.isNotEmpty()) {
            // 0 is PackageManager.PERMISSION_GRANTED, so the user id is set only when every
            // permission of request 10 was granted.
            if (grantResults.all { it == 0 }) {
                initFirebaseUserId()
            }
        }
    }

    /**
     * Refreshes the home state on each return: MV progress, gift checks, tab reselect, pending
     * actions, LocalStore, players, queued dialogs, the social entry and the VIP controls.
     */
    override fun onResume() {
        super.onResume()
        Const.homeActivity = null
        Logger.stopTimer("gx-custom-aigc-perf")
        markRecentItems()
        if (MvJobNavigator.isRunning()) {
            MvJobNavigator.attachRoot(layoutMvRootView)
        }
        // The share gift check runs only when HomeStateManager asks for it; the notice is
        // scheduled when no check was needed or the check returned false, and only after data has
        // loaded.
        if ((!HomeStateManager.needCheckGiftBox() || !checkShowGiftBoxAfterShare()) && isDataLoaded) {
            Looper.myQueue().addIdleHandler {
                checkShowGiftBoxNotice()
                false
            }
        }
        // The prefix ++ counts only while the flag is set, so the reselect happens on the second
        // resume after it was set.
        if (HomeStateManager.needReselectTab() && ++resumeCount == 2) {
            HomeStateManager.setNeedReselectTab(false)
            bindingContainer.tlGroupTab.post {
                bindingContainer.tlGroupTab.getTabAt(selectedTabPosition)?.select()
            }
        }
        handlePendingAction()
        if (LocalTemplateManager.isLocalStoreChanged()) {
            refreshLocalStore()
            LocalTemplateManager.setLocalStoreChanged(false)
        }
        // The players resume and the visible items are checked once the main queue is idle after
        // this resume.
        Looper.myQueue().addIdleHandler {
            PlayerManager.resumeAll(this)
            pagerAdapter!!.checkVisibleItems(selectedTabPosition)
            false
        }
        pagerAdapter!!.onResume()
        // Cleared before the pending dialog runs, so a checkShowDialog called from it shows the
        // dialog instead of deferring it again.
        isPaused = false
        pendingDialogAction?.let {
            pendingDialogAction = null
            it.run()
        }
        setupSocialEntry()
        if (AppChannel.isNewStyle()) {
            lifecycleScope.launch {
                delay(1000L)
                checkNetworkState()
            }
        }
        // VIP users see neither the subscribe button nor the gift entry; an exception from the VIP
        // check is caught and ignored.
        try {
            if (RewardManager.isVip(false)) {
                bindingTitle.ivSubscribe.visibility = View.GONE
                showGiftBoxEntry(false)
            } else {
                bindingTitle.ivSubscribe.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
        bindingContainer.appBarLayout.addOnOffsetChangedListener(offsetChangedListener)
    }

    /**
     * Shows the small gift entry only when it is hidden and the user is not VIP, lined up with the
     * back-to-top offset; hiding it stops the animation and releases the rewarded ad.
     */
    fun showGiftBoxEntry(show: Boolean) {
        val homeBinding = binding
        if (show && homeBinding.groupGiftBox.visibility == View.GONE) {
            if (RewardManager.isVip(false)) {
                return
            }
            homeBinding.groupGiftBox.visibility = View.VISIBLE
            if (isTopButtonShown == true) {
                homeBinding.giftBoxBg.translationY = -titleBarHeight
                homeBinding.giftBoxAnim.translationY = -titleBarHeight
                homeBinding.ivGiftBoxClose.translationY = -titleBarHeight
            } else {
                homeBinding.giftBoxBg.translationY = 0f
                homeBinding.giftBoxAnim.translationY = 0f
                homeBinding.ivGiftBoxClose.translationY = 0f
            }
            // The entry animation plays only when the device level is above 0.
            if (DeviceUtil2.getDeviceLevel(this) > 0) {
                homeBinding.giftBoxAnim.playAnimation()
            }
            homeBinding.giftBoxBg.visibility = View.VISIBLE
            homeBinding.giftBoxAnim.setOnClickListener {
                // Tapping the entry opens the rewarded ad only when online and no task dialog is
                // needed; offline it shows a toast.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    if (!needShowLoadingDialogWhenGift()) {
                        EventTracker.logEventWithParam("home_giftbox_click", "click", "small")
                        showGiftBoxRvAd()
                    }
                } else {
                    ToastUtil.show(this, getString(R.string.no_network_tip))
                }
            }
            homeBinding.ivGiftBoxClose.setOnClickListener { showGiftBoxEntry(false) }
        } else if (!show && homeBinding.groupGiftBox.visibility == View.VISIBLE) {
            if (DeviceUtil2.getDeviceLevel(this) > 0) {
                homeBinding.giftBoxAnim.cancelAnimation()
            }
            homeBinding.giftBoxBg.visibility = View.GONE
            homeBinding.groupGiftBox.visibility = View.GONE
            DelayShowRewardedAd.getInstance().release()
        }
    }

    override fun getPagePath(): String = "/home/main"
}
