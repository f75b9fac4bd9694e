/*
 * Drives the AI photo home screen: a list of template groups, a pinned banner group, up to three
 * AI tool cards and a loading/error panel. onViewCreated builds the views. loadData then waits
 * once for the startup deep link and chooses cached groups or a server request based on a 24-hour
 * timestamp. Either source ends in onDataReady, which splits off the banner group, moves a
 * deep-linked template to the front of a "new" or "hot" group, fills the adapter and then runs a
 * notification check followed by a once-a-day recommend dialog. Tool cards are filled from
 * AiToolsCacheManager after a local load, or when the ai_tools_data_updated event reports success.
 * openDetailPage, openToolDetail and navigateToAiVideoHug store their navigation in
 * pendingRunnable, which runs at once or from adCallback after an AdManager interstitial under key
 * "13"; several navigations and onDestroyView set pendingJump, which makes the next onPause
 * refresh the adapter after 500 ms.
 */
package com.cydelor.home.main.fragment

import ads.AdCallback
import ads.AdManager
import app.tracking2.EventTracker
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import applink.DeepLinkData
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.Environment2
import com.cydelor.base.LaunchSettings
import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.ToolGroup
import com.cydelor.base.bean.transform
import com.cydelor.base.constance.Const
import com.cydelor.base.debug.DebugAssemblyUtils
import com.cydelor.base.dialog.FullScreenNoticeDialog
import com.cydelor.base.engine.applyPressScale
import com.cydelor.base.engine.createOffsetDecoration
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.util.DateUtil
import com.cydelor.base.util.GlideCacheHelper
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.utils.AiToolsCacheManager
import com.cydelor.base.view.banner.Banner
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.NameFormatter
import com.cydelor.common.utils.NetworkUtil
import com.cydelor.common.utils.SpHelper
import com.cydelor.home.R
import com.cydelor.home.main.AiPhotoHomeActivity
import com.cydelor.home.main.ToTopHandle
import com.cydelor.home.main.adapter.AiPhotoGroupAdapter
import com.cydelor.home.main.createToTopHandle
import com.cydelor.home.main.isActivityDestroyed
import com.cydelor.home.main.recommend.RecommendMaterialDialogManager
import com.cydelor.home.main.recommend.TemplatesRecommendDialog
import com.cydelor.home.main.view.AiPhotoHomeBanner
import databinding.FragmentAiPhotoTemplatesBinding
import deeplink.DeepLinkManager
import toast.ToastUtil

/**
 * topHelper casts the context to BaseEditActivity, and the navigation runnables cast the host to
 * Activity and to AiPhotoHomeActivity, so the fragment must be hosted by such an activity.
 */
class AiPhotoTemplatesFragment : Fragment() {

    companion object {
        internal val TAG = "AiPhotoTemplatesFragment"

        /**
         * These pixel offsets are resolved once, when the companion is first touched, through
         * AppContext, so AppContext must be set up before the fragment class is used. Later
         * configuration changes do not update them.
         */
        val dimenTop = AppContext.get().resources.getDimensionPixelOffset(R.dimen.templates_top_with_tools)
        /**
         * Added to the view model's status bar height in setupStatusBar to size the status bar
         * placeholder.
         */
        val dimenBanner = AppContext.get().resources.getDimensionPixelOffset(R.dimen.status_bar_extra_height)
        /**
         * Used by the item decoration as the top gap above every template group row except the
         * first.
         */
        val dimenBottom = AppContext.get().resources.getDimensionPixelOffset(R.dimen.templates_bottom)
    }

    /**
     * Set in onCreateView; any access before that, such as from the lazy topHelper or banner,
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var binding: FragmentAiPhotoTemplatesBinding

    /**
     * Scoped to the activity, so detailHeight, statusBarHeight, offsetLiveData, pendingAppLinkId
     * and the pending-dialog state are shared with the host and with any sibling fragment that
     * uses the same view model.
     */
    internal val viewModel by activityViewModels<AiToolsViewModel>()

    /**
     * Assigned in onDataReady to the last group that TemplateIdentifier reports as a banner group.
     * It is never cleared here, so a reload without a banner group keeps the previous one.
     */
    internal var pinnedGroup: TemplateGroup? = null
    /**
     * Kept only so onDestroyView can dismiss a dialog that is still showing.
     */
    private var recommendDialog: TemplatesRecommendDialog? = null

    /**
     * Set after a navigation runnable runs and in onDestroyView; the next onPause clears it and
     * schedules a single adapter refresh.
     */
    private var pendingJump = false

    /**
     * The Int selectedIndex is passed by value when the handle is first created, so later changes
     * to selectedIndex are not seen by this handle.
     */
    internal val topHelper: ToTopHandle by lazy {
        val activity = context as BaseEditActivity
        createToTopHandle(activity, binding.ivTop, selectedIndex)
    }

    /**
     * Filled from the startup deep link in loadData and written to the debug log there.
     */
    private var appLinkCategory: String? = null

    internal var selectedIndex = 0
    /**
     * Main-looper handler for the delayed refresh and toasts; posted work is not removed when the
     * view is destroyed.
     */
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * Kept in step with the cards by updateToolGroups so onToolClicked can map a card's 0-based
     * position to its group. An empty update leaves the previous list in place.
     */
    private var toolGroups: List<ToolGroup> = emptyList()
    /**
     * Snapshot of the adapter's groups, taken each time openAiVideoTemplate runs.
     */
    private var serviceGroups: List<TemplateGroup> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflates with the fragment's own layoutInflater and without the container; the fragment
        // manager attaches the returned root.
        binding = FragmentAiPhotoTemplatesBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onPause runs before onDestroyView, so this flag takes effect on the pause after the view
        // is recreated and resumed, and that pause refreshes the new adapter.
        pendingJump = true
        recommendDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // The idle handler returns false, so it runs only once, clearing Glide's image cache the
        // first time the main queue goes idle after this resume.
        Looper.myQueue().addIdleHandler {
            context?.let { GlideCacheHelper.clearImageCache(it) }
            false
        }
        context?.let { Glide.with(it).resumeRequests() }
        groupAdapter.onResume()
        // Runs after Glide requests resume and the adapter is resumed, so a reload triggered by
        // LaunchSettings can load images straight away.
        handleResumeState()
    }

    override fun onPause() {
        super.onPause()
        context?.let {
            GlideCacheHelper.pauseRequests(it)
        }

        groupAdapter.onPause()

        // The flag is cleared before posting, so several pauses after one navigation refresh the
        // adapter once; refreshAdapter skips the refresh if the activity is destroyed by then.
        if (pendingJump) {
            pendingJump = false
            handler.postDelayed({
                refreshAdapter()
            }, 500L)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must come first: it sets the adapter, observers and click listeners that
        // loadData's callbacks depend on.
        initView()
        // Posted to the view's queue so LayoutSetupTask runs after the view is attached and laid
        // out.
        view.post(LayoutSetupTask(view, this))
        // true makes loadData wait for the deep link value before fetching templates.
        loadData(true)
    }

    /**
     * Maps the 1-based card number to its card view; any other number only logs a warning.
     */
    private fun showToolItem(index: Int) {
        when (index) {
            1 -> {
                binding.cvAiToolItem1.isVisible = true
                Logger.debug(TAG, "Showed AI tool item 1")
            }

            2 -> {
                binding.cvAiToolItem2.isVisible = true
                Logger.debug(TAG, "Showed AI tool item 2")
            }

            3 -> {
                binding.cvAiToolItem3.isVisible = true
                Logger.debug(TAG, "Showed AI tool item 3")
            }

            else -> Logger.warn(TAG, "Invalid AI tool item index: $index")
        }
    }

    /**
     * Besides hiding the cards, this moves templatesBg and rvTemplate up to the without-tools
     * margin. It is called from initView, from the error state and from every tool update.
     */
    private fun hideToolItems() {
        binding.cvAiToolItem1.isVisible = false
        binding.cvAiToolItem2.isVisible = false
        binding.cvAiToolItem3.isVisible = false

        applyTopMargins(R.dimen.templates_top_without_tools, R.dimen.templates_top_without_tools)
    }

    /**
     * Example: five groups give toolCount 3, so cards 1 to 3 show groups 0 to 2; two groups leave
     * card 3 hidden by the earlier hideToolItems. An empty list hides everything but does not
     * replace this.toolGroups.
     */
    private fun updateToolGroups(toolGroups: List<ToolGroup>) {
        if (toolGroups.isEmpty()) {
            Logger.warn(TAG, "Tool group list is empty, hiding all AI tools")
            hideToolItems()
            return
        }

        this.toolGroups = toolGroups
        val toolCount = toolGroups.size.coerceAtMost(3)

        // Resets all cards first so a shorter list than the last one does not leave a stale card
        // showing.
        hideToolItems()

        // Sets the tool margins after hideToolItems, which applied the without-tools margins, so
        // the final margins match the visible cards.
        binding.toolsContainer.isVisible = true
        applyTopMargins(R.dimen.templates_top_with_tools, R.dimen.templates_top_with_tools)

        // Show items and update UI for available tools
        for (i in 0 until toolCount) {
            val toolIndex = i + 1
            bindToolItem(toolIndex, toolGroups[i])

            // Make sure the item is visible
            showToolItem(toolIndex)
        }

        Logger.debug(TAG, "Updated and showed ${toolCount} AI tool items UI")
    }

    /**
     * Both arguments are dimension resource ids, converted to pixel offsets before being applied
     * as CoordinatorLayout top margins.
     */
    private fun applyTopMargins(templateBgDp: Int, recyclerViewDp: Int) {
        val templateTopPx = resources.getDimensionPixelOffset(templateBgDp)
        binding.templatesBg.updateLayoutParams<CoordinatorLayout.LayoutParams> {
            if (topMargin != templateTopPx) topMargin = templateTopPx
        }

        val recyclerViewTopPx = resources.getDimensionPixelOffset(recyclerViewDp)
        binding.rvTemplate.updateLayoutParams<CoordinatorLayout.LayoutParams> {
            if (topMargin != recyclerViewTopPx) topMargin = recyclerViewTopPx
        }
    }

    /**
     * Any exception from parsing the name or binding the card is logged and swallowed, so that
     * card keeps whatever it showed before.
     */
    private fun bindToolItem(index: Int, group: ToolGroup) {
        try {
            val displayName = parseShowName(group.showName)
            when (index) {
                1 -> loadToolCard(binding.cvAiToolItem1, group.smallImgUrl, displayName)
                2 -> loadToolCard(binding.cvAiToolItem2, group.smallImgUrl, displayName)
                3 -> loadToolCard(binding.cvAiToolItem3, group.smallImgUrl, displayName)
                else -> Logger.warn(TAG, "Invalid tool item index: $index")
            }
        } catch (e: Exception) {
            Logger.error(TAG, "Failed to update AI tool UI for index $index: ${e.message}")
        }
    }

    // showName is a JSON map of languages; the English text is used
    private fun parseShowName(showName: String?): String {
        // Null or empty input gives "". Input that is not a JSON object, such as plain text
        // Expand, makes Gson throw, so the raw text is returned. A value under the key that is not
        // a string fails the cast inside the try and also returns the raw text.
        return showName?.takeIf { it.isNotEmpty() }?.let { name ->
            try {
                val nameMap = Gson().fromJson(name, Map::class.java)
                nameMap?.get("en") as String? ?: nameMap?.get("en") as String? ?: ""
            } catch (e: Exception) {
                Logger.error(TAG, "Failed to parse showName: $name, error: ${e.message}")
                name
            }
        } ?: ""
    }

    /**
     * Called from a cache callback whose thread is not fixed. Off the main thread it reposts
     * through postToolCard, which calls back in here on the main looper, and returns without
     * touching views.
     */
    private fun loadToolCard(
        cardView: CardView,
        imageUrl: String?,
        displayName: String
    ) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                postToolCard(cardView, imageUrl, displayName)
            }
            return
        }

        try {
            // Card ids map to their own image and text ids; a card outside the three known ids is
            // logged and left untouched.
            val (imgId, txtId) = when (cardView.id) {
                R.id.cv_ai_tool_item_1 -> R.id.iv_ai_tool_item_1 to R.id.tv_ai_tool_item_1
                R.id.cv_ai_tool_item_2 -> R.id.iv_ai_tool_item_2 to R.id.tv_ai_tool_item_2
                R.id.cv_ai_tool_item_3 -> R.id.iv_ai_tool_item_3 to R.id.tv_ai_tool_item_3
                else -> {
                    Logger.warn(TAG, "Unknown CardView ID: ${cardView.id}")
                    return
                }
            }

            val imageView = cardView.findViewById<ImageView>(imgId)
            if (imageView != null && !imageUrl.isNullOrEmpty()) {
                context?.let { ctx ->
                    // Http替换为Https
                    val httpsImageUrl = if (imageUrl.startsWith("http://")) {
                        imageUrl.replace("http://", "https://")
                    } else {
                        imageUrl
                    }

                    Glide.with(ctx)
                        .load(httpsImageUrl)
                        .centerCrop()
                        .listener(ImageLoadListener())
                        .into(imageView)
                } ?: Logger.info(TAG, "Context为null，无法加载图片")
            } else {
                Logger.info(TAG, "跳过图片加载 - ImageView为null: ${imageView == null}, imageUrl为空: ${imageUrl.isNullOrEmpty()}")
            }

            // An empty display name keeps the card's current text rather than blanking it.
            cardView.findViewById<TextView>(txtId)?.let { textView ->
                if (displayName.isNotEmpty()) {
                    textView.text = displayName
                }
            }
        } catch (e: Exception) {
            Logger.error(TAG, "Failed to update tool item UI: ${e.message}")
        }
    }

    /**
     * Only re-enters loadToolCard; the caller posts it to the main looper so the thread check
     * there passes.
     */
    private fun postToolCard(
        cardView: CardView,
        imageUrl: String?,
        displayName: String
    ) {
        loadToolCard(cardView, imageUrl, displayName)
    }

    /**
     * LaunchSettings.mode is a one-shot request: 1 reloads from the server with the startup toast,
     * 2 only shows the updated toast after one second, and every other value is just reset. In
     * mode 1 with no network, the method returns before the reset, so the mode stays 1 and is
     * tried again on the next resume.
     */
    private fun handleResumeState() {
        val ctx = context ?: return

        when (LaunchSettings.mode) {
            1 -> {
                if (!NetworkUtil.isNetworkAvailable(ctx)) {
                    ToastUtil.show(ctx, getString(R.string.network_unavailable))
                    return
                }
                setLoadingState(true)
                loadServerData(ctx, true)
            }

            2 -> {
                handler.postDelayed({
                    showToastDelayed(ctx)
                }, 1000L)
            }
        }

        LaunchSettings.mode = 0
    }

    private fun showToastDelayed(ctx: Context) {
        val msg = resources.getString(R.string.templates_updated)
        ToastUtil.show(ctx, msg)
    }

    /**
     * Created on first use in onDataReady, and only when a banner group exists; it wraps the
     * banner_container view and routes item clicks to BannerItemClickHandler.
     */
    private val banner by lazy {
        val homeBanner: Banner = binding.root.findViewById(R.id.banner_container)
        AiPhotoHomeBanner(homeBanner, this).apply {
            setItemClickHandler(BannerItemClickHandler(this@AiPhotoTemplatesFragment))
        }
    }

    /**
     * The event value joins group name and resource id with spaces turned into underscores, e.g.
     * group "Hot Picks" and resId 12 give "Hot_Picks_12"; a null template gives "null_null".
     */
    internal fun reportBannerClick(template: TemplateItem?) {
        context ?: return
        val flags = mutableMapOf(
            "templates" to "${template?.groupName}_${template?.resId}".replace(" ", "_")
        )
        EventTracker.logEventWithParams("main_banner_click", flags)
    }

    private fun reportTemplateClick(template: TemplateItem) {
        val flags = mutableMapOf(
            "templates" to "${template.groupName}_${template.resId}".replace(" ", "_")
        )
        EventTracker.logEventWithParams("main_template_click", flags)
    }

    /**
     * Stores the group's list and the chosen index with TemplateManager, because the detail page
     * and the recommend dialog read that selection. The resourceList must be an ArrayList, or the
     * cast throws.
     */
    internal fun openDetailPage(group: TemplateGroup, index: Int) {
        val context = context ?: return
        group.resourceList?.getOrNull(index)?.let {
            reportTemplateClick(it)
        }

        // 保存选中的index,从推荐弹窗打开时用到.
        TemplateManager.saveSelection(group.resourceList as ArrayList<TemplateItem>, index)

        // Overwrites any earlier pending navigation; adCallback runs whichever runnable is stored
        // when the ad finishes.
        pendingRunnable = Runnable {
            (activity as AiPhotoHomeActivity?)?.releaseAds()
            val postcard = ArouterHolder.getInstance().build("/home/detail")
                .withInt("detail_height", viewModel.detailHeight)
                .withString("key_mv_from", "")

            RouteNavigator.navigateForResult(postcard, context as Activity, 100)
            pendingJump = true
        }

        // Non-VIP users with "13" enabled see the ad if "13" or "134" is ready, and navigation
        // then waits for adCallback. Without a ready ad, the user navigates at once and a load of
        // "13" is started unless one is already running. VIP/debug users or a disabled "13"
        // navigate directly.
        if (!AppPreferences.isVipOrDebug(false) && AdManager.isEnabled("13")) {
            if (AdManager.isEnabled("13") && (AdManager.isReady("13") || AdManager.isReady("134"))) {
                Logger.debug(TAG, "库存中有当前场景:13的广告，展示广告")
                AdManager.show("13", adCallback)
                return
            }
            Logger.debug(TAG, "库存中没有当前场景:13的广告，直接跳转到下一个页面")
            pendingRunnable?.run()
            if (!AdManager.isLoading("13")) {
                AdManager.load("13")
            }
            return
        }
        Logger.debug(TAG, "订阅用户或当前场景:13广告未开，直接跳转到下一个页面")
        pendingRunnable?.run()
    }

    /**
     * Shared by openDetailPage, openToolDetail and navigateToAiVideoHug. Both a closed ad and a
     * failed show run the stored navigation, while a reward does nothing.
     */
    private val adCallback = object : AdCallback {
        override fun onAdShown() {
            Logger.debug(TAG, "Detail interstitial ad shown successfully")
        }

        override fun onAdShowFailed() {
            Logger.debug(TAG, "当前场景的广告:13展示失败，直接跳转到下一页面")
            pendingRunnable?.run()
        }

        override fun onAdClosed() {
            Logger.debug(TAG, "Detail interstitial ad hidden, executing detail page navigation")
            pendingRunnable?.run()
        }

        override fun onReward() {
            Logger.debug(TAG, "Reward callback triggered in interstitial ad context (no action needed)")
        }
    }

    // Store the runnable to be executed after ad dismissal
    private var pendingRunnable: Runnable? = null

    /**
     * Created lazily on first use in onResume or setupRecyclerView, which always come after
     * onCreateView. Its click and select handlers call back into this fragment.
     */
    internal val groupAdapter by lazy {
        AiPhotoGroupAdapter(GroupItemClickHandler(this), GroupSelectHandler(this))
    }

    /**
     * Order matters: the adapter and listeners are ready before loadData runs, and hideToolItems
     * comes last so cards start hidden with the without-tools margins.
     */
    private fun initView() {
        setupEventBus()
        setupStatusBar()
        setupRecyclerView()
        setupAppBar()
        bindClicks()
        hideToolItems()
    }

    private fun setupEventBus() {
        // Both observers are tied to viewLifecycleOwner, so they stop with the view and are added
        // again when it is recreated.
        LiveEventBus.get<String>("event_home_service_call").observe(viewLifecycleOwner) {
            onServiceCall(it)
        }
        LiveEventBus.get<String>("ai_tools_data_updated").observe(viewLifecycleOwner) {
            onAiToolsUpdated(it)
        }
    }

    /**
     * Only the "ai_video" key is handled. No groups yet shows the network toast. Otherwise the
     * first group whose identifier contains "AIVideo", ignoring case, is opened; unlike
     * openAiVideoTemplate, spaces are not removed first, so "AI Video" does not match here.
     */
    private fun onServiceCall(key: String?) {
        Logger.debug(TAG, "Service templates called! $key")
        if (!isActivityDestroyed() && "ai_video" == key) {
            val groupList = groupAdapter.getGroups()
            if (groupList.isEmpty()) {
                context?.let {
                    ToastUtil.show(it, getString(R.string.network_unavailable))
                }
                return
            }
            val group = groupList.find {
                (TemplateIdentifier.getGroupIdentifier(it) ?: "").contains("AIVideo", ignoreCase = true)
            }
            if (group != null) {
                openSecondaryPage(group)
            }
        }
    }

    /**
     * Only a "success" payload reloads the cards from cache; other payloads are ignored.
     */
    private fun onAiToolsUpdated(type: String) {
        if (isActivityDestroyed()) {
            return
        }

        if ("success" == type) {
            context?.let { ctx ->
                loadAiToolsFromCache(ctx)
            }
        }
    }

    /**
     * The placeholder is resized when no default height is known or the measured height differs
     * from it. For example, a status bar of 96 px with dimenBanner 24 px gives a 120 px
     * placeholder. Otherwise the layout's own height stays.
     */
    private fun setupStatusBar() {
        val statusBarHeightNotch = viewModel.statusBarHeight
        Logger.debug(TAG, "statusBarHeightNotch: $statusBarHeightNotch")
        if (Const.STATUS_HEIGHT_DEFAULT == null || statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
            val layoutParams = binding.statusBarPlaceholder.layoutParams
            val height = statusBarHeightNotch + dimenBanner
            layoutParams.height = height
        }
    }

    private fun setupRecyclerView() {
        binding.rvTemplate.apply {
            layoutManager = FixBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = groupAdapter

            // Position 0 gets no top offset; every later group row gets dimenBottom above it.
            addItemDecoration(createOffsetDecoration { outRect, position ->
                outRect.top = if (position == 0) 0 else dimenBottom
            })
        }
    }

    /**
     * The behavior is resolved by CoordinatorLayout during layout, so the drag callback is
     * installed on the first pre-draw. canDrag returning true lets the app bar be dragged by
     * touch; if the behavior is not an AppBarLayout.Behavior, nothing is set.
     */
    private fun setupAppBar() {
        binding.appBarLayout.setExpanded(true)
        binding.appBarLayout.doOnPreDraw { appBar ->
            val params = appBar.layoutParams as CoordinatorLayout.LayoutParams
            (params.behavior as? AppBarLayout.Behavior)?.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout) = true
            })
        }

        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            onOffsetChanged(verticalOffset)
        })
    }

    /**
     * Sets LiveData.value, which must happen on the main thread; AppBarLayout calls offset
     * listeners there during layout and scroll.
     */
    private fun onOffsetChanged(verticalOffset: Int) {
        viewModel.offsetLiveData.value = verticalOffset
    }

    /**
     * Each card's click is throttled by ClickUtils.canClick, and the cards map to 0-based tool
     * indices 0, 1 and 2 in toolGroups order.
     */
    private fun bindClicks() {
        binding.tvRetry.applyPressScale().setOnClickListener {
            onRetryClick()
        }

        binding.cvAiToolItem1.setOnClickListener {
            if (ClickUtils.canClick()) {
                onToolClicked(0)
            }
        }

        binding.cvAiToolItem2.applyPressScale().setOnClickListener {
            if (ClickUtils.canClick()) {
                onToolClicked(1)
            }
        }

        binding.cvAiToolItem3.applyPressScale().setOnClickListener {
            if (ClickUtils.canClick()) {
                onToolClicked(2)
            }
        }
    }

    /**
     * Guards against a card click arriving before toolGroups holds that many entries. The tracking
     * value is the group name with "_0", e.g. "AI_Expand_0".
     */
    private fun onToolClicked(index: Int) {
        if (index >= toolGroups.size) {
            Logger.warn(TAG, "Tool index $index out of bounds, available tools: ${toolGroups.size}")
            return
        }
        val group = toolGroups[index]
        val groupName = group.groupName
        Logger.debug(TAG, "AI tool clicked: index=$index, toolName=${group.showName}, groupName=$groupName")
        EventTracker.logEventWithParams(
            "main_tools_template_click",
            mapOf("templates" to "${groupName}_0", "homefrom" to "main")
        )
        // The group is turned into a single TemplateItem. openToolGroup then only proceeds if that
        // item's groupName equals the group's name; "Custom_Ai_Video" goes to the hug page
        // instead.
        val item = group.transform()
        val itemList = listOf(item)
        when (groupName) {
            "AI_Expand", "AI_Enhance" -> openToolGroup(itemList, groupName, false)
            "Custom_Ai_Video" -> navigateToAiVideoHug(item)
            else -> openToolGroup(itemList, groupName, false)
        }
    }

    /**
     * Retry uses the cache-or-server choice without waiting for the deep link; with no network it
     * only shows a toast and leaves the error panel up.
     */
    private fun onRetryClick() {
        if (ClickUtils.canClick()) {
            val context = context
            if (context != null) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // Network is available, attempt to load data
                    loadData(false)
                } else {
                    // Network is unavailable
                    ToastUtil.show(context, getString(R.string.network_unavailable))
                }
            }
        }
    }

    /**
     * This scrolls once, on the next pre-draw, to the first group whose groupName equals the
     * category. With no match, or when that is the first group, it does not scroll.
     */
    private fun attachPagerScroll(category: String) {
        binding.rvTemplate.doOnPreDraw { PresetGroupScrollTask(it, this, category).run() }
    }

    /**
     * notifyDataSetChanged rebinds every group row; it is skipped once the activity is destroyed
     * because the posted call can outlive it.
     */
    private fun refreshAdapter() {
        if (isActivityDestroyed()) {
            return
        }
        groupAdapter.notifyDataSetChanged()
    }

    /**
     * Loading keeps rvTemplate laid out but invisible and shows only the animation inside the
     * state panel. Turning it off stops the animation and shows the list again, leaving the icon
     * and retry views as they were.
     */
    private fun setLoadingState(isLoading: Boolean) {
        if (isLoading) {
            binding.rvTemplate.isInvisible = true
            binding.stateContainer.isVisible = true
            binding.ivStateIcon.isVisible = false
            binding.ivStateIcon.setImageDrawable(null)
            binding.tvStateMessage.isGone = true
            binding.tvRetry.isGone = true
            binding.loadingView.isVisible = true
            binding.loadingView.playAnimation()
        } else {
            binding.loadingView.cancelAnimation()
            binding.stateContainer.isVisible = false
            binding.rvTemplate.isVisible = true
        }
    }

    /**
     * The error panel also hides the tool cards and resets the margins, and replaces the loading
     * animation with the error icon, message and retry button.
     */
    private fun showErrorState(isError: Boolean) {
        if (isError) {
            hideToolItems()
            binding.rvTemplate.isInvisible = true
            binding.stateContainer.isVisible = true
            binding.ivStateIcon.isVisible = true
            binding.ivStateIcon.setImageResource(R.drawable.ic_load_error)
            binding.tvStateMessage.isVisible = true
            binding.tvRetry.isVisible = true
            binding.loadingView.isGone = true
            binding.loadingView.cancelAnimation()
        } else {
            binding.rvTemplate.isVisible = true
            binding.stateContainer.isVisible = false
            binding.loadingView.cancelAnimation()
        }
    }

    /**
     * The loading state is shown first. With no network, the error panel appears at once and
     * nothing is requested.
     */
    private fun loadData(isStartUp: Boolean) {
        val ctx = context ?: return
        setLoadingState(true)
        if (!NetworkUtil.isNetworkAvailable(ctx)) {
            showErrorState(true)
            return
        }
        if (isStartUp) {
            // The first value removes every observer the activity holds on this data, so the deep
            // link is handled once per startup. Templates start loading only after it emits, even
            // when the value is null.
            DeepLinkManager.deepLinkData.observe(requireActivity()) { deepLinkData: DeepLinkData? ->
                DeepLinkManager.deepLinkData.removeObservers(requireActivity())
                deepLinkData?.let { data ->
                    AppPreferences.setDeeplinkTime(data.time)
                    data.resId?.let { resId ->
                        AppPreferences.setDeeplinkResId(resId)
                    }
                    this.appLinkCategory = data.category
                    Logger.debug("FBDeepLinkTool", "onHomeCreate: appLinkCategory = $appLinkCategory, appLinkResId = ${data.resId}")
                }
                loadTemplatesWithCache(ctx)
            }
        } else {
            loadTemplatesWithCache(ctx)
        }
    }

    /**
     * Uses the cache only outside debug builds, when the last successful server load is under 24 h
     * old (86,400,000 ms) and the tool cache is valid. Example: saved at 10:00 and checked at
     * 09:00 the next day gives 23 h, so the cache is used. A missing key reads -1, so the server
     * is asked.
     */
    private fun loadTemplatesWithCache(context: Context) {
        val lastRequestTime = SpHelper.get(context, "SP_KEY_AI_PHOTO_HOME_LIST", -1L) as Long
        val deltaTime = System.currentTimeMillis() - lastRequestTime
        val isDebug = DebugAssemblyUtils.isDebugAssembly()
        val isCacheValid = AiToolsCacheManager.isCacheValid(context)

        if (!isDebug && deltaTime < 24 * 3600 * 1000L && isCacheValid) {
            loadLocalData(context)
        } else {
            loadServerData(context, isStartUp = false)
        }
    }

    /**
     * isStartUp here only controls the delayed updated toast; handleResumeState passes true and
     * the cache check passes false.
     */
    private fun loadServerData(context: Context, isStartUp: Boolean) {
        Logger.debug(TAG, "To request Server Data")
        TemplateSourceManager.instance.requestTemplateGroupList(
            context.applicationContext,
            {
                // The callback without a list falls back to the cached groups, if the activity
                // still exists.
                if (isActivityDestroyed()) {
                    return@requestTemplateGroupList
                }

                loadLocalData(context)
            },
            { templateGroupList ->
                if (isActivityDestroyed()) {
                    return@requestTemplateGroupList
                }

                if (templateGroupList.isNotEmpty()) {
                    // The timestamp that loadTemplatesWithCache checks is written only after a
                    // non-empty result, in a one-shot idle handler, so an empty response never
                    // extends the 24-hour window.
                    Looper.myQueue().addIdleHandler {
                        SpHelper.put(
                            context,
                            "SP_KEY_AI_PHOTO_HOME_LIST",
                            System.currentTimeMillis()
                        )
                        false
                    }

                    setLoadingState(false)
                    if (isStartUp) {
                        handler.postDelayed({
                            ToastUtil.show(context, context.resources.getString(R.string.templates_updated))
                        }, 1000L)
                    }

                    // Unlike loadLocalData, this path does not call loadAiToolsFromCache itself.
                    onDataReady(templateGroupList)

                } else {
                    Logger.debug(TAG, "Server Data Empty!")
                    showErrorState(true)
                }
            }
        )
    }

    /**
     * A non-empty cache shows the groups and then refreshes the tool cards. An empty list or a
     * failure shows the error panel.
     */
    private fun loadLocalData(context: Context) {
        Logger.debug(TAG, "To request Local Data")
        TemplateSourceManager.instance.getCachedGroupBeanList(context,
            { templateGroupList ->
                if (isActivityDestroyed()) {
                    return@getCachedGroupBeanList
                }
                if (templateGroupList.isNotEmpty()) {
                    setLoadingState(false)
                    onDataReady(templateGroupList)
                    // 尝试加载AI工具数据（如果有缓存的话）
                    loadAiToolsFromCache(context)
                } else {
                    Logger.debug(TAG, "Local Template Data Empty")
                    showErrorState(true)
                }
            },
            {
                if (isActivityDestroyed()) {
                    return@getCachedGroupBeanList
                }
                Logger.debug(TAG, "Local Template Data Failure: $it")
                showErrorState(true)
            }
        )
    }

    /**
     * 从缓存中加载AI工具数据
     */
    private fun loadAiToolsFromCache(context: Context) {
        // Both callbacks return early once the activity is destroyed; a failure hides the cards
        // and resets the margins.
        AiToolsCacheManager.getToolGroupList(context,
            { toolGroups ->
                if (isActivityDestroyed()) {
                    return@getToolGroupList
                }
                Logger.debug(TAG, "Successfully loaded ${toolGroups.size} AI tools from cache")
                updateToolGroups(toolGroups)
            },
            { error ->
                if (isActivityDestroyed()) {
                    return@getToolGroupList
                }
                Logger.warn(TAG, "Failed to load AI tools from cache: $error")
                hideToolItems()
            }
        )
    }

    /**
     * Banner groups go to pinnedGroup and the rest to the adapter. The same group objects are
     * shared, so the in-place reordering by applyDeepLinkOrder, which sees every group including
     * the banner one, shows up in the list.
     */
    private fun onDataReady(groupList: List<TemplateGroup>) {
        Logger.debug(TAG, "Data ready! ${groupList.size}")
        val outGroups = mutableListOf<TemplateGroup>()

        for (i in groupList.indices) {
            val item = groupList[i]
            Logger.debug(TAG, "Group name= ${item.groupName}")
            if (!TemplateIdentifier.isBannerGroup(item)) {
                outGroups.add(item)
            } else {
                pinnedGroup = item
            }
        }

        applyDeepLinkOrder(groupList)
        RecommendMaterialDialogManager.getInstance().setNewGroupData(outGroups)

        pinnedGroup?.let {
            banner.bindGroup(it)
            Logger.debug(TAG, "bannerGroup: ${it.resourceList?.size}")
        }

        groupAdapter.setGroups(outGroups)
        if (!Environment2.isLite) {
            binding.templatesBg.isVisible = true
        }

        // A pending app link id from the view model makes the list scroll once to the matching
        // group after the next draw.
        viewModel.pendingAppLinkId?.let {
            attachPagerScroll(it)
        }

        // Check if any dialog is pending
        if (!viewModel.isDialogPending()) {
            // No dialog pending, proceed directly to permission request
            requestNotificationPermission()
        } else {
            // Dialog is pending, wait for it to be dismissed before requesting permission
            Logger.debug(TAG, "Pending for dialog dismiss!")
            // The permission and recommend chain is deferred until the view model reports the
            // pending dialog dismissed, so two dialogs do not stack.
            viewModel.onDialogDismissed {
                continueAfterDialog()
            }
        }
    }

    /**
     * Does not request any permission itself. On API 33+ without POST_NOTIFICATIONS it goes
     * straight to the recommend dialog. With the permission on API 34+, it first shows
     * FullScreenNoticeDialog when preferences allow and full-screen intents are not permitted. All
     * other cases show the recommend dialog directly.
     */
    private fun requestNotificationPermission() {
        Logger.debug("全屏通知", "requestNotificationPermission")
        val ctx = context ?: return
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            val hasNotificationPermission =
                ContextCompat.checkSelfPermission(
                    ctx,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED

            if (!hasNotificationPermission) {
                // 用户关闭了通知权限，显示推荐弹窗
                showRecommendDialog(groupAdapter.getGroups())
            } else {
                val notificationManagerCompat = NotificationManagerCompat.from(ctx)
                Logger.debug("全屏通知", "SDK_INT:$sdkInt")
                Logger.debug("全屏通知", "canUseFullScreenIntent:${notificationManagerCompat.canUseFullScreenIntent()}")
                // Android 14+ 弹窗让用户手动授予全屏通知权限
                if (AppPreferences.shouldShowFullscreenDialog() && sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !notificationManagerCompat.canUseFullScreenIntent()) {
                    // The recommend dialog waits for this dialog's callback so the two are not
                    // shown together.
                    FullScreenNoticeDialog(ctx) {
                        showRecommendDialog(groupAdapter.getGroups())
                    }.show()

                    EventTracker.logEvent("fullscreen_popup_show")
                } else {
                    showRecommendDialog(groupAdapter.getGroups())
                }
            }
        } else {
            showRecommendDialog(groupAdapter.getGroups())
        }
    }

    private fun continueAfterDialog() {
        requestNotificationPermission()
    }

    /**
     * Shown only with an attached activity, non-empty stored data that parses into a non-empty
     * list, and at least one matching template, and only if today's DateUtil.today() string
     * differs from the stored day.
     */
    private fun showRecommendDialog(groupList: List<TemplateGroup>) {
        Logger.debug(TAG, "showRecommendData!")
        val fragmentActivity = activity ?: return

        val recommendData = AppPreferences.getHomeTemplatesRecommendData("")
        if (recommendData.isNullOrEmpty()) {
            Logger.debug(TAG, "No firebase data or fetch not completed!")
            return
        }

        val todayString: String = DateUtil.today()
        val prevDay = AppPreferences.getHomeTemplatesRecommendShownDay("")
        val isTodayShown = todayString == prevDay
        if (isTodayShown) {
            // 今天已经展示过，不再展示
            Logger.debug(TAG, "Today recommend data already shown!")
            return
        }

        val recommendList = TemplatesRecommendDialog.parse(recommendData)
        if (recommendList.isNullOrEmpty()) {
            Logger.debug(TAG, "No firebase data or data format error!")
            return
        }

        val templateList = mutableListOf<TemplateItem>()
        groupList.forEach { group ->
            val resList = group.resourceList ?: mutableListOf()
            templateList += resList
        }

        // Each template fills the first recommendation with its id that is still empty. For
        // example, two entries with id 9 are filled by the first two templates with resId 9. The
        // loop stops once every entry is filled.
        for (item in templateList) {
            val target = recommendList.find {
                it.template == null && it.id == item.resId
            }
            if (target != null) {
                target.template = item

                if (recommendList.all { it.template != null }) {
                    break
                }
            }
        }

        val hasTemplate = recommendList.any {
            it.template != null
        }

        if (!hasTemplate) {
            Logger.debug(TAG, "Firebase data error! NO template found!")
            return
        }

        // The day is stored before the dialog shows, so it appears at most once per day string,
        // even if it is dismissed at once.
        AppPreferences.setHomeTemplatesRecommendShownDay(todayString)
        val dialog = TemplatesRecommendDialog(fragmentActivity)
        dialog.setOwnerActivity(fragmentActivity)
        dialog.setRecommendData(recommendList)
        dialog.setOnTemplateClick {
            (fragmentActivity as? AiPhotoHomeActivity)?.releaseAds()
        }

        recommendDialog = dialog
        dialog.show()
    }

    /**
     * Stored deep link data older than 24 h is cleared and ignored; a stored time of 0 counts as
     * expired too.
     */
    private fun applyDeepLinkOrder(groupList: List<TemplateGroup>) {
        val time = AppPreferences.getDeeplinkTime(0L)
        val resId = AppPreferences.getDeeplinkResId("")
        Log.d("FBDeepLinkTool", "deeplink获取到的素材id：$resId")
        if (System.currentTimeMillis() - time > 24 * 3600 * 1000L) {
            Logger.debug("FBDeepLinkTool", "deeplink已过期，清除deeplink")
            AppPreferences.setDeeplinkTime(0L)
            AppPreferences.setDeeplinkResId("")
            return
        }

        if (groupList.isEmpty()) return
        // The target is the first group whose formatted name starts with "new", ignoring case, or
        // failing that the first starting with "hot".
        val findGroup =
            groupList.firstOrNull {
                val name = NameFormatter.format(it.showName, false)
                !TextUtils.isEmpty(name) && name!!.startsWith("new", true)
            } ?: groupList.firstOrNull {
                val name = NameFormatter.format(it.showName, false)
                !TextUtils.isEmpty(name) && name!!.startsWith("hot", true)
            }

        val pool = mutableListOf<TemplateItem>()
        groupList.forEach { group ->
            val resList = group.resourceList ?: mutableListOf()
            pool += resList
        }

        // Example: stored id "42", item 42 in group "Trending" and "New Arrivals" found. A copy of
        // the item is put at index 0 of New Arrivals and the original stays in Trending. If item
        // 42 is already in New Arrivals, it is moved to the front instead.
        val findItem = pool.firstOrNull { it.resId.toString() == resId }
        Logger.debug("FBDeepLinkTool", "reorderTemplateData: findGroup = ${findGroup?.groupName}, findItem = ${findItem?.resId}")

        findItem?.let {
            if (findGroup == null) {
                Logger.debug("FBDeepLinkTool", "reorderTemplateData: not find hot or new group")
                return
            }

            // Edits resourceList in place, so the adapter and recommend manager see the new order;
            // a null resourceList leaves the group unchanged.
            if (findGroup.resourceList?.contains(findItem) == true) {
                findGroup.resourceList?.remove(findItem)
                findGroup.resourceList?.add(0, findItem)
            } else {
                findGroup.resourceList?.add(0, findItem.copy())
            }
        }
    }

    /**
     * Navigates at once with no ad gate, passing the whole group as the "resource" parcelable, and
     * sets pendingJump.
     */
    internal fun openSecondaryPage(group: TemplateGroup) {
        val context = context ?: return
        Logger.debug(TAG, "Service templates called! 4")

        val queueRunnable = Runnable {
            (activity as AiPhotoHomeActivity?)?.releaseAds()
            val postcard = ArouterHolder.getInstance().build("/home/main/secondary")
                .withParcelable("resource", group)

            RouteNavigator.navigate(postcard, context as Activity)
            pendingJump = true
        }
        queueRunnable.run()
    }

    /**
     * Saves a copy of the list with the chosen index, then follows the same ad gate as
     * openDetailPage. isTurn skips the ad entirely. Unlike openDetailPage, this runnable does not
     * set pendingJump, and it marks the source as "from_ai_tool".
     */
    private fun openToolDetail(groupList: List<TemplateItem>, index: Int, isTurn: Boolean) {
        val context = context ?: return
        val item = groupList.getOrNull(index)
        if (item != null) {
            EventTracker.logEventWithParams(
                "tools_template_click",
                mapOf("templates" to TemplateIdentifier.getIdentifier(item))
            )
        }
        TemplateManager.saveSelection(ArrayList(groupList), index)

        val queueRunnable = Runnable {
            (activity as AiPhotoHomeActivity?)?.releaseAds()
            val postcard = ArouterHolder.getInstance().build("/home/detail")
                .withInt("detail_height", viewModel.detailHeight)
                .withString("key_mv_from", "from_ai_tool")

            RouteNavigator.navigateForResult(postcard, context as Activity, 100)
        }

        this.pendingRunnable = queueRunnable

        if (isTurn) {
            queueRunnable.run()
            return
        }

        if (!AppPreferences.isVipOrDebug(false) && AdManager.isEnabled("13")) {
            if (AdManager.isEnabled("13") && (AdManager.isReady("13") || AdManager.isReady("134"))) {
                // 有广告需要展示
                Logger.debug(
                    "AiToolsFragment",
                    "库存中有当前场景:13的广告，展示广告"
                )
                AdManager.show("13", adCallback)
                return
            }
            // 无广告需要展示
            Logger.debug(
                "AiToolsFragment",
                "库存中没有当前场景:13的广告，直接跳转到下一个页面"
            )
            pendingRunnable?.run()
            if (!AdManager.isLoading("13")) {
                AdManager.load("13")
            }
            return
        }
        Logger.debug(
            "AiToolsFragment",
            "订阅用户或当前场景:13广告未开，直接跳转到下一个页面"
        )
        pendingRunnable?.run()
    }

    /**
     * Both lookups use the same predicate, so the item and the index are found together or not at
     * all.
     */
    private fun openToolGroup(groupList: List<TemplateItem>, groupName: String?, isTurn: Boolean) {
        context ?: return
        val item = groupList.firstOrNull { it.groupName == groupName }
        val index = groupList.indexOfFirst { it.groupName == groupName }
        if (item != null && index != -1) {
            openToolDetail(groupList, index, isTurn)
        } else {
            Logger.warn(TAG, "Template not found for groupName: $groupName")
        }
    }

    // 导航到ai视频拥抱特效详情页
    private fun navigateToAiVideoHug(item: TemplateItem) {
        val context = context ?: return
        EventTracker.logEventWithParams(
            "tools_template_click",
            mapOf("templates" to TemplateIdentifier.getIdentifier(item))
        )
        this.pendingRunnable = Runnable {
            (activity as AiPhotoHomeActivity?)?.releaseAds()

            val postcard = ArouterHolder.getInstance().build("/edit/aiphoto_ai_tool_hug")
                .withParcelable("key_mv_entry_info", item)
            RouteNavigator.navigate(postcard, context as Activity)
            pendingJump = true
        }

        // Same gate as openDetailPage, except that when no ad is ready and "13" is already
        // loading, it navigates and returns after only logging.
        if (!AppPreferences.isVipOrDebug(false) && AdManager.isEnabled("13")) {
            if (AdManager.isEnabled("13") && (AdManager.isReady("13") || AdManager.isReady("134"))) {
                // 有广告需要展示
                Logger.debug(TAG, "库存中有当前场景:13的广告，展示广告后跳转到AI视频拥抱页面")
                AdManager.show("13", adCallback)
                return
            }
            // 无广告需要展示
            Logger.debug(TAG, "库存中没有当前场景:13的广告，直接跳转到AI视频拥抱页面")
            pendingRunnable?.run()
            if (!AdManager.isLoading("13")) {
                AdManager.load("13")
                return
            }
            Logger.debug(TAG, "checkAdIsNotReadyBySceneId")
            return
        }
        // 订阅用户或广告未开，直接跳转
        Logger.debug(TAG, "订阅用户或当前场景:13广告未开，直接跳转到AI视频拥抱页面")
        pendingRunnable?.run()
    }

    /**
     * Can be called from outside the fragment. Spaces are removed from each group identifier
     * before matching "AIVideo" ignoring case, so "AI Video" matches here. Only the first matching
     * group is opened, and no match does nothing.
     */
    fun openAiVideoTemplate() {
        Logger.debug(TAG, "Service templates called! ai video")
        if (isActivityDestroyed()) {
            Logger.debug(TAG, "Service templates called! 1")
            return
        }
        serviceGroups = groupAdapter.getGroups()
        if (serviceGroups.isEmpty()) {
            context?.let {
                ToastUtil.show(it, getString(R.string.network_unavailable))
            }
            Logger.debug(TAG, "Service templates called! 2")
            return
        }
        for (item in serviceGroups) {
            Logger.debug(TAG, "Service templates called! 0:${TemplateIdentifier.getGroupIdentifier(item)}")
        }
        val group = serviceGroups.find {
            (TemplateIdentifier.getGroupIdentifier(it) ?: "").replace(" ", "").contains("AIVideo", ignoreCase = true)
        }
        if (group != null) {
            Logger.debug(TAG, "Service templates called! 3")
            openSecondaryPage(group)
        }
    }

}
