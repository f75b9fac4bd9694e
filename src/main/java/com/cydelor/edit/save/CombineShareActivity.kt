/*
 * Shows the result of a save or edit. It reads the output paths and template details from the
 * launching intent, then fills the share container with either a template-recommendation view or a
 * plain playback view, chosen by the "key_mv_from" source. Whichever view is installed becomes the
 * SharePage and is registered as a lifecycle observer, so it follows this activity's lifecycle.
 * Around that, it logs analytics events, limits rate-app prompts through stored counters, copies a
 * hashtag to the clipboard, and shows a banner ad on each resume. The banner is torn down on back,
 * home or finish, and the forever-registered dislike observer must be removed in onDestroy.
 */
package com.cydelor.edit.save

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import ads.AdCallback
import ads.AdManager
import app.tracking2.EventTracker
import databinding.ActivityCombineShareBinding
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppPreferences
import com.cydelor.base.AppSpConfig
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.DialogController
import com.cydelor.base.ArouterHolder
import com.cydelor.base.adapter.TemplateListAdapter
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.PageTracker
import com.cydelor.base.manager.StateManager
import com.cydelor.base.other.PerfTracker
import com.cydelor.base.recommend.RecoAlgorithm
import com.cydelor.base.recommend.RecommendNavigator
import com.cydelor.base.util.HashtagUtils
import com.cydelor.base.util.RateUtils
import com.cydelor.base.util.navigate
import com.cydelor.base.utils.ViewUtils
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.NetworkUtil
import com.cydelor.edit.R
import com.cydelor.edit.save.view.NewStyleShareView
import com.cydelor.edit.save.view.ShareVideoPlayView
import route.PagePathProvider
import toast.ToastUtil
import java.util.ArrayList

class CombineShareActivity : BaseEditActivity(), PagePathProvider {

    private lateinit var binding: ActivityCombineShareBinding
    /**
     * Holds whichever view loadContent installed; it stays null when the path was empty or mvFrom
     * was null.
     */
    private var sharePage: SharePage? = null
    /**
     * When set, the next onResume reports the page show, runs this action and then clears it, so
     * it runs at most once.
     */
    private var pendingAction: Runnable? = null
    /**
     * While true and no pending action exists, onResume skips the show report.
     */
    private var pendingHandled: Boolean = false

    //Transfer data
    private var mvPath: String? = null
    private var mvFrom: String? = null
    /**
     * Set only when the "intent_photo_path" extra exists; roop-edit playback reads it with a
     * non-null assertion.
     */
    private var photoPaths: List<String>? = null

    private var shareView: NewStyleShareView? = null
    private var dislikeObserver: Observer<String>? = null

    /**
     * Cleared by releaseBannerAd, so any later banner show passes a null callback.
     */
    private var adListener: AdCallback? = null

    private var templateRatio = Const.MODEL_RATIO
    private var templateCategory = 0

    private val logTag = "CombineShareActivity"

    private var templateGroup = "0"
    private var templateId = "0"

    /**
     * Lazy, so it is computed once on first read and then cached; its first reads happen after
     * onCreate assigns the group and id. Example: group "Hot Picks" and id "12" give
     * "Hot_Picks_12".
     */
    private val templateName: String by lazy {
        (templateGroup.replace(" ", "_") + "_" + templateId)
    }

    override fun getPagePath(): String {
        return "/edit/combineshare"
    }

    override fun fullscreenDefaultShowState() {
        fullscreenImplyHideState()
    }

    /**
     * Built at construction, before onCreate; each callback that touches the activity first checks
     * isActivityDestroyed.
     */
    init {
        adListener = object : AdCallback {
            override fun onAdClicked() {}
            override fun onAdShown() {
                Logger.debug(logTag, "onAdShow")
            }

            override fun onAdShowFailed() {
                Logger.debug(logTag, "onAdShowFailed")
            }

            override fun onAdClosed() {}
            override fun canShow(): Boolean {
                return !isActivityDestroyed()
            }

            override fun onAdLoaded() {
                Logger.debug(logTag, "onBannerAdLoaded")
                if (!isActivityDestroyed()) {

                    // The banner layout is revealed if either of the two slot ids that
                    // loadBannerAd passes to show reports ready.
                    if (AdManager.isReady("31") || AdManager.isReady("105")) {

                        binding.bannerLayout.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun handleMvPath(
        mvPathStr: String
    ) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PerfTracker.start("gx-custom-aigc-perf")
        RecommendNavigator.onActivityCreated(this);

        binding = ActivityCombineShareBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The photo list extra, when present, overrides this with its first entry; an empty list
        // leaves mvPath null.
        mvPath = intent.getStringExtra("key_mv_path")

        val photoPathsStr = this.intent.getStringArrayListExtra("intent_photo_path")
        if (photoPathsStr != null) {
            photoPaths = photoPathsStr
            mvPath = photoPathsStr.firstOrNull()
        }
        Logger.debug(logTag, "To share $mvPath.")
        mvFrom = intent.getStringExtra("key_mv_from")
        templateRatio = intent.getFloatExtra("template_ratio", Const.MODEL_RATIO)

        templateId = intent.getStringExtra("template_id") ?: "0"
        templateGroup = intent.getStringExtra("template_group") ?: "0"

        templateCategory = intent.getIntExtra("template_category", 0)
        // Category mapping: 100 gives "MV", 110 or 1800 give "picture", and anything else,
        // including the default 0, gives "face".
        if (mvFrom == "edit_page") {
            val type = when(templateCategory) {
                100 -> "MV"
                110, 1800 -> "picture"
                else -> "face"
            }
            EventTracker.logEventWithParam("template_save_success", "type", type)
        }

        // On a null or empty path the page finishes without installing a share view; binding is
        // already inflated, so onResume, onPause and onDestroy can still touch it.
        if (mvPath.isNullOrEmpty()) {
            ToastUtil.show(this, R.string.share_path_empty)
            finish()
        } else {
            // A null default height always counts as different
            if (statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
                binding.statusBarView.layoutParams.height = statusBarHeightNotch
            }

            hideLoadingAnimation()
            ViewUtils.setClickEffect(binding.ivBack, 1.0f)
            // The banner is released before leaving so that its slots are destroyed on the back
            // path too.
            binding.ivBack.setOnClickListener {
                releaseBannerAd()
                onBackPressed()
            }

            mvPath?.let { handleMvPath(it) }

            if (AppSpConfig.isFromBanner()) {
                EventTracker.logEvent("share_banner_show")
            }
            loadContent()
            bindEvents()
            // Slot "17" is preloaded only for non-VIP users, and only when it is not already
            // ready, to avoid a second load.
            if (!AppSpConfig.isVip(false)) {
                if (!AdManager.isReady("17")) {
                    AdManager.load("17", null)
                }
            }
            if (mvFrom != "my_story") {
                showRateFromSave()
            }
            AppPreferences.increaseSharePageOpenedTimes()
        }
    }

    private fun bindEvents() {
        dislikeObserver = Observer { data: String ->
            shareView?.refreshTemplateList()
        }
        // observeForever is not tied to the lifecycle, so onDestroy removes this observer by hand;
        // the observer below uses observe(this) and is removed with the lifecycle.
        dislikeObserver?.let { LiveEventBus.get<String>("event_refresh_dislike").observeForever(it) }

        LiveEventBus.get<String>("event_face_fusion_back_home")
            .observe(this, Observer<String> { data -> binding.ivHome.performClick() })

        ViewUtils.setClickEffect(binding.ivHome, 1.0f)

        // Sets home source 1, releases the banner and opens "/home/main" with CLEAR_TOP, tagged
        // with open_from "COMBINESHARE".
        binding.ivHome.setOnClickListener {
            StateManager.setHomeSource(1)
            if(isRoopEdit()) {
                releaseBannerAd()
                ArouterHolder.getInstance().build("/home/main")
                    .withString("open_from", "COMBINESHARE")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigate(this, true)
            } else {
                releaseBannerAd()
                ArouterHolder.getInstance().build("/home/main")
                    .withString("open_from", "COMBINESHARE")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigate(this, true)
            }
        }
    }

    private fun loadContent() {
        // With no source, no share view is installed and only the header remains.
        if (mvFrom == null) return
        // "my_story" and "aigc_roop_edit" go straight to playback; any other source tries
        // recommendations, which can still fall back to playback.
        when (mvFrom) {
            "my_story", "aigc_roop_edit" -> initVideoPlayPage()
            else -> {
                fetchRecommendList()
            }
        }
    }

    private fun fetchRecommendList() {

        val group = TemplateGroup()
        // Creation time is stored as whole seconds since the epoch.
        group.createTime = (System.currentTimeMillis() / 1000).toInt()
        group.groupName = "algorithm"
        group.resourceList = ArrayList()

        val templateList = RecoAlgorithm.templates

        Logger.debug("RecoAlgorithm before", templateList.size.toString() + ",templateId:" + templateId)
        val listByExport: MutableList<TemplateItem> = mutableListOf()
        // Drops the just-saved template from the recommendations. Example: templateId "42" removes
        // every item whose resId is 42.
        templateList.forEach {
            if (it.resId != templateId.toInt()) {
                listByExport.add(it)
            }
        }
        Logger.info("RecoAlgorithm after", listByExport.size.toString())

        group.resourceList!!.addAll(listByExport)
        // If nothing is left after filtering, the page falls back to the plain playback view.
        if (group.resourceList.isNullOrEmpty()) {
            Logger.debug(logTag, "zj::fetchRecommendList data null")
            hideLoadingAnimation()
            initVideoPlayPage()
        } else {
            Logger.debug(logTag, "zj::fetchRecommendList data is not null")
            hideLoadingAnimation()
            initNewSharePage(group)
        }
    }

    private fun initNewSharePage(group: TemplateGroup) {
        binding.shareContainer.removeAllViews()
        shareView = NewStyleShareView(this)
        val sharePage = shareView
        this.sharePage = sharePage
        // mvPath is non-null here because onCreate reaches loadContent only when the path is
        // non-empty.
        sharePage!!.playVideo(
            mvPath!!,
            null,
            null,
            templateRatio,
            0
        )
        sharePage.setupTemplateList(
            data = group,
            { binding.root.height }
        )
        lifecycle.addObserver(sharePage)
        binding.shareContainer.addView(sharePage)

        sharePage.setScrollListener(object : NewStyleShareView.OffsetListener {
            override fun onOffsetChanged(dy: Int, maxScroll: Int) {
                // Fades the title in as the list scrolls, capping the rate at 1. Example: dy 150
                // and maxScroll 300 give 0.5 for the title and 0.5 for the mask; dy 600 gives a
                // title alpha of 1 and a mask alpha of 0.
                var rate = dy * 1.0f / maxScroll
                if (rate > 1) {
                    rate = 1f
                }
                binding.titleBackground.alpha = rate
                binding.tvTitle.alpha = rate
                binding.topMask.alpha = (1.0f - rate)
            }
        })

        if (mvFrom != "my_story") {
            binding.tvTitle.text = getString(R.string.share_title)
            binding.titleBackground.visibility = View.VISIBLE
        }
        copyHashtag()
    }

    private fun reportShowOnResume() {
        // Roop edit only reports its own event
        if (isRoopEdit()) {
            EventTracker.logEvent("roop_share_show")
            return
        } else {
            // Categories 1401 and 1402 log the tools event with homefrom "main" or "tools", 1414
            // logs the aivideo event, and any other category adds nothing before the common event.
            when (templateCategory) {
                1401, 1402 -> {
                    val homeFrom = when (templateCategory) {
                        1401 -> "main"
                        1402 -> "tools"
                        else -> "";
                    }
                    EventTracker.logEventWithParams("tools_share_onresume_show", hashMapOf("templates" to templateName, "homefrom" to homeFrom))
                }
                1414 -> {
                    EventTracker.logEventWithParams("aivideo_share_onresume_show", mapOf("templates" to templateName))
                }
                else -> {
                }
            }
        }

        // The "from" value is "mystory_save" for my_story, otherwise "banner" if the banner flag
        // is set, otherwise "other".
        EventTracker.logEventWithParams("share_onresume", mapOf("templates" to templateName, "from" to if (mvFrom == "my_story") "mystory_save" else if (AppSpConfig.isFromBanner()) "banner" else "other"))
    }

    private fun initVideoPlayPage() {
        binding.shareContainer.removeAllViews()
        val sharePage = ShareVideoPlayView(this)
        this@CombineShareActivity.sharePage = sharePage

        // Roop edit plays every photo path and needs photoPaths to be non-null; other sources play
        // the single mvPath.
        val paths = if (isRoopEdit()) photoPaths!! else listOf(mvPath!!)
        sharePage.setShareData(
            paths = paths,
            templateName = templateName,
            mvFrom = mvFrom,
            templateRatio = templateRatio,
            showClaimButton = mvFrom != "aigc_roop_edit",
            category = templateCategory
        )
        sharePage.initView()
        sharePage.setDislikeConfig(needShowDislike = true, isCollapse = true)

        lifecycle.addObserver(sharePage)
        binding.shareContainer.addView(sharePage)
        copyHashtag()
        // mvFrom comes from this same extra, and loadContent sends other sources here only through
        // the empty-recommendation fallback, so "aigc_creation" reaches this branch only that way.
        if ("aigc_creation" == this@CombineShareActivity.intent?.getStringExtra("key_mv_from")) {
            (sharePage as? ShareVideoPlayView)?.handleAigcCreation()
        }
        if (mvFrom != "my_story") {
            binding.tvTitle.text = getString(R.string.share_title)
            binding.titleBackground.visibility = View.VISIBLE
        } else {
            binding.tvTitle.text = getString(R.string.my_story_title)
            binding.titleBackground.visibility = View.GONE
        }
    }

    private fun isRoopEdit(): Boolean {
        return this.mvFrom == "aigc_roop_edit"
    }

    override fun onResume() {
        super.onResume()

        Logger.debug(logTag, "onResume. ${pendingAction != null}")
        // With a pending action, the show is reported and the action runs; with none, the show is
        // reported unless pendingHandled is set.
        pendingAction?.let {
            reportShowOnResume()
            it.run()
        } ?: kotlin.run {
            if (!pendingHandled) {
                reportShowOnResume()
            }
        }
        pendingAction = null

        // The rate check and banner show repeat on every resume; resuming slot "31" pairs with the
        // pause in onPause.
        showRateFromShare()
        loadBannerAd()
        AdManager.resume("31")
    }

    private fun loadBannerAd() {
        // banner广告
        if (AdManager.isEnabled("31") && !AppSpConfig.isVip(false)) {
            AdManager.show("31", adListener, binding.bannerContainer, "105")
        }
    }

    override fun onPause() {
        // Roop edit flags a refresh whenever the page is paused.
        if(isRoopEdit()) {
            StateManager.setNeedRefresh(true)
        }
        PageTracker.setPaused(true)
        PageTracker.setCurrentPage("CombineShareActivity")

        if (binding.loadingAnimation.isAnimating) {
            binding.loadingAnimation.pauseAnimation()
        }

        AdManager.pause("31")

        super.onPause()
    }

    private fun showRateFromSave() {
        val count = AppSpConfig.getSaveRateCount(0)
        Logger.debug("showRateAppViewFromSave", "count = $count")
        // While a blocking dialog is up, it returns without advancing the counter.
        if (DialogController.getInstance().isBlocking(this)) {
            return
        }
        // The prompt shows at counts 0, 2 and 4, and only when online. The counter advances when
        // the prompt is shown or when the count is outside that set, so being offline at 0 retries
        // next time. Example: count 1 becomes 2, and the next open shows the prompt.
        if (count == 0 || count == 2 || count == 4) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                RateUtils.showRateDialog(this, "sharepage", count) {}
                AppSpConfig.setSaveRateCount(count + 1)
            }
        } else {
            AppSpConfig.setSaveRateCount(count + 1)
        }
    }

    private fun showRateFromShare() {
        val count = AppSpConfig.getShareRateCount(0)
        Logger.debug("showRateAppViewFromShare", "count = $count")
        if (DialogController.getInstance().isBlocking(this)) {
            return
        }
        // Shown only at count 1 when canShowShareRate allows it. The shown mark is set even when
        // offline, so an offline visit uses up this chance; the counter itself is not changed
        // here.
        if (count == 1 && AppSpConfig.canShowShareRate()) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                RateUtils.showRateDialog(this, "sharepage", count) {}
            }
            AppSpConfig.markShareRateShown()
        }
    }

    private fun copyHashtag() {
        // Any clipboard failure is swallowed, so the share page still opens.
        try {
            val manager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("hashtag", HashtagUtils.getHashtag(this))
            manager.setPrimaryClip(clipData)
        } catch (_: Exception) {
        }
    }

    private fun releaseBannerAd() {
        // VIP users keep the listener and views. Other users lose the listener and banner views
        // and have both slots destroyed; this runs from back, home and finish, so it can run more
        // than once.
        if (AppSpConfig.isVip(false)) {
            return
        }
        adListener = null
        binding.bannerContainer.removeAllViews()

        AdManager.destroy("31")

        AdManager.destroy("105")
    }

    private fun hideLoadingAnimation() {
        // The view is hidden only if the animation is running; otherwise its visibility is left as
        // it is.
        if (binding.loadingAnimation.isAnimating) {
            binding.loadingAnimation.cancelAnimation()
            binding.loadingAnimation.visibility = View.GONE
        }
    }

    /**
     * The navigator and the banner are released on the finish path, before the activity closes.
     */
    override fun finish() {
        RecommendNavigator.onActivityDestroyed(this);
        releaseBannerAd()
        super.finish()
    }

    override fun onDestroy() {
        // Always flags a refresh, whatever the source.
        StateManager.setNeedRefresh(true)

        binding.loadingAnimation.cancelAnimation()
        TemplateListAdapter.getActivePages().remove(0)
        dislikeObserver?.let { LiveEventBus.get<String>("event_refresh_dislike").removeObserver(it) }
        super.onDestroy()
    }

    /**
     * Common type for the two installed views, NewStyleShareView and ShareVideoPlayView.
     */
    interface SharePage
}
