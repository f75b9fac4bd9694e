/*
 * Shows a vertical list of AI tools and opens the chosen tool, in some cases after an interstitial
 * ad. Data comes from AiToolsCacheManager first; if the cache fails, it comes from
 * ServerRequestManager with a bundled config path, and the "ai_tools_data_updated" bus event
 * reloads it from the cache. List clicks, the "event_home_service_call" bus event and
 * openToolByRoute all end in openToolTemplate or a direct route. The navigation step is stored in
 * pendingAction and run either at once or by adCallback, so the ad decision and the navigation
 * share that one field. Every async callback checks isActivityDestroyed before touching views.
 */
package com.cydelor.home.main.fragment

import ads.AdCallback
import ads.AdManager
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.bean.AiLabGroup
import com.cydelor.base.bean.AiTool
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.transform
import com.cydelor.base.constance.Const
import com.cydelor.base.engine.applyPressScale
import com.cydelor.base.engine.createEdgeOffsetDecoration
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.util.navigate
import com.cydelor.base.util.navigateForResult
import com.cydelor.base.utils.AiToolsCacheManager
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import com.cydelor.home.HomeDimens
import com.cydelor.home.HomeStringRes
import com.cydelor.home.main.AiPhotoHomeActivity
import com.cydelor.home.main.ToTopHandle
import com.cydelor.home.main.adapter.ToolAdapter
import com.cydelor.home.main.createToTopHandle
import com.cydelor.home.main.isActivityDestroyed
import app.tracking2.EventTracker
import he.FragmentAiToolsBinding
import toast.ToastUtil

/**
 * Both the view and the adapter are filled through binding, so binding must be set in onCreateView
 * before initView, loadData or toTopController runs.
 */
class AiToolsFragment() : Fragment() {

    /**
     * The navigation to run once the ad flow ends. Each call to openAiVideoHug or openToolTemplate
     * replaces it, and adCallback runs whatever value is current when the ad closes or fails.
     */
    private var pendingAction: Runnable? = null

    /**
     * Scoped to the host activity through activityViewModels, so the same instance is shared with
     * that activity; this class reads detailHeight and statusBarHeight from it.
     */
    private val viewModel: AiToolsViewModel by activityViewModels()
    /**
     * Created on first use in initView. The click listener looks up the item with getOrNull, so an
     * out-of-range position yields null and falls to the else branch with a null group name.
     */
    private val toolsAdapter: ToolAdapter by lazy {
        ToolAdapter().apply {
            setClickListener { _, position ->
                Log.d("AiToolsFragment", "Tool Clicked!")
                val itemData = items.getOrNull(position)
                when (itemData?.groupName) {
                    "AI_Expand", "AI_Enhance" -> {
                        // The tracked "templates" value is the group name with "_0" appended, for
                        // example "AI_Expand_0".
                        EventTracker.logEventWithParams(
                            "main_tools_template_click",
                            mapOf(
                                "templates" to "${itemData?.groupName}_0",
                                "homefrom" to "tools"
                            )
                        )
                        // AI扩图/AI增强 - 跳转到详情页
                        openToolTemplate(items, itemData?.groupName)
                    }

                    "Custom_Ai_Video" -> {
                        EventTracker.logEventWithParams(
                            "main_tools_template_click",
                            mapOf(
                                "templates" to "${itemData?.groupName}_0",
                                "homefrom" to "tools"
                            )
                        )
                        // This group skips the detail page and opens the hug route with the tapped
                        // item as a Parcelable extra.
                        openAiVideoHug(itemData)
                    }

                    else -> {
                        // 兜底逻辑
                        openToolTemplate(items, itemData?.groupName)
                    }
                }
            }
        }
    }
    private lateinit var binding: FragmentAiToolsBinding

    /**
     * Casts the context to BaseEditActivity and reads binding.ivTop. Its first use is the scroll
     * listener in initView, so binding is already inflated by then.
     */
    private val toTopController: ToTopHandle by lazy {
        val baseActivity = context as BaseEditActivity
        createToTopHandle(baseActivity, binding.ivTop)
    }

    /**
     * ClickUtils.canClick gates repeated taps; a tap that passes jumps the list to the first item
     * and resets the to-top control.
     */
    private fun onTopClick(v: View) {
        if (ClickUtils.canClick()) {
            binding.rvTools.scrollToPosition(0)
            toTopController.reset()
        }
    }

    /**
     * Uses the same ad decision as openToolTemplate, but the pending action opens the hug route
     * with the item instead of the detail page.
     */
    private fun openAiVideoHug(itemData: TemplateItem?) {
        // Without a context nothing is scheduled, so pendingAction keeps its previous value.
        val ctx = context ?: return
        // The runnable captures ctx and first asks the host activity to release its ads before
        // navigating.
        pendingAction = Runnable {
            (activity as AiPhotoHomeActivity?)?.releaseAds()
            ArouterHolder.getInstance()
                .build("/edit/aiphoto_ai_tool_hug")
                .withParcelable("key_mv_entry_info", itemData)
                .navigate(ctx as Activity)
        }

        // Subscribers, and any case where scene "13" is turned off, navigate at once without an
        // ad.
        if (AppPreferences.isSubscribed(false) || !AdManager.isEnabled("13")) {
            // 订阅用户或当前场景:13的广告未开，直接跳转到AI视频拥抱页面
            Logger.debug("AiToolsFragment", "订阅用户或当前场景:13广告未开，直接跳转到AI视频拥抱页面")
            pendingAction?.run()
            return
        }

        // Reaching here means scene "13" is enabled. An ad is shown when either "13" or "134"
        // reports ready, but show is always requested for "13", and adCallback then runs the
        // navigation.
        if (AdManager.isEnabled("13") && (AdManager.isReady("13") || AdManager.isReady("134"))) {
            // 有可展示的广告时先展示广告
            Logger.debug("AiToolsFragment", "库存中有当前场景:13的广告，展示广告后跳转到AI视频拥抱页面")
            AdManager.show("13", adCallback)
        } else {
            // 无可展示的广告时直接跳转，未在加载时补充加载
            Logger.debug("AiToolsFragment", "库存中没有当前场景:13的广告，直接跳转到AI视频拥抱页面")
            // Without a ready ad, the navigation runs at once and a load for "13" starts unless
            // one is already in progress, so stock can be ready for a later tap.
            pendingAction?.run()
            if (!AdManager.isLoading("13")) {
                AdManager.load("13")
            }
        }
    }

    /**
     * Finds the first template whose groupName matches. For example, in a list ordered
     * Custom_Ai_Video, AI_Expand, AI_Enhance, "AI_Enhance" gives index 2. The whole list and that
     * index go to TemplateManager before the detail page opens, so that page can read the
     * selection.
     */
    fun openToolTemplate(
        templates: List<TemplateItem>,
        groupName: String?,
        //如果需要跳过广告中转直接跳转到下一页，则 immediate 设置为 true
        immediate: Boolean = false
    ) {
        val ctx = context ?: return
        //根据groupName获取对应模板数据
        val template = templates.find { it.groupName == groupName }
        val templateIndex = templates.indexOfFirst { it.groupName == groupName }
        // find and indexOfFirst use the same predicate, so both miss together; nothing is tracked
        // or saved when the group is absent.
        if (template == null || templateIndex == -1) {
            Logger.warn("AiToolsFragment", "Template not found for groupName: $groupName")
            return
        }
        //跳转模板 统计点
        EventTracker.logEventWithParams(
            "tools_template_click",
            mapOf("templates" to TemplateIdentifier.identify(template))
        )
        //将templates全部模板数据 和 当前模板数据的下标设置给TemplateManager
        TemplateManager.saveSelection(ArrayList(templates), templateIndex)
        //广告跳转方法
        pendingAction = Runnable {
            (activity as AiPhotoHomeActivity?)?.releaseAds()
            // Opens the detail page for result with request code 100, passing the height from the
            // view model and "from_ai_tool" as the source.
            ArouterHolder.getInstance()
                .build("/home/detail")
                .withInt("detail_height", viewModel.detailHeight())
                .withString("key_mv_from", "from_ai_tool")
                .navigateForResult(ctx as Activity, 100)
        }

        // immediate skips both the subscription check and the ad; handleServiceCall and
        // openToolByRoute pass true.
        if (immediate) {
            pendingAction?.run()
            return
        }

        if (AppPreferences.isSubscribed(false) || !AdManager.isEnabled("13")) {
            // 订阅用户或当前场景:13的广告未开，直接跳转到下一个页面
            Logger.debug("AiToolsFragment", "订阅用户或当前场景:13广告未开，直接跳转到下一个页面")
            pendingAction?.run()
            return
        }

        // This is the same ad decision as in openAiVideoHug: show "13" if it or "134" is ready,
        // otherwise navigate and refill "13".
        if (AdManager.isEnabled("13") && (AdManager.isReady("13") || AdManager.isReady("134"))) {
            // 有可展示的广告时先展示广告
            Logger.debug("AiToolsFragment", "库存中有当前场景:13的广告，展示广告")
            AdManager.show("13", adCallback)
        } else {
            // 无可展示的广告时直接跳转，未在加载时补充加载
            Logger.debug("AiToolsFragment", "库存中没有当前场景:13的广告，直接跳转到下一个页面")
            pendingAction?.run()
            if (!AdManager.isLoading("13")) {
                AdManager.load("13")
            }
        }
    }

    /**
     * Both closing and failure run pendingAction. Shown and clicked do nothing, so navigation
     * waits for the ad to close.
     */
    private val adCallback = object : AdCallback {
        override fun onAdClosed() {
            pendingAction?.run()
        }

        override fun onAdShown() {

        }

        override fun onAdShowFailed() {
            Logger.debug("AiToolsFragment", "当前场景的广告:13展示失败，直接跳转到下一页面")
            pendingAction?.run()
        }

        override fun onAdClicked() {

        }

    }

    /**
     * These are the only function names that handleServiceCall and openToolByRoute accept.
     */
    private val toolGroupNames = listOf("Custom_Ai_Video", "AI_Expand", "AI_Enhance")

    /**
     * INVISIBLE keeps the list's layout space while the animation plays; once loading ends, the
     * animation is cancelled and the loading view is removed with GONE.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            binding.rvTools.visibility = View.INVISIBLE
            binding.loadingView.visibility = View.VISIBLE
            binding.loadingView.playAnimation()
        } else {
            binding.rvTools.visibility = View.VISIBLE
            binding.loadingView.cancelAnimation()
            binding.loadingView.visibility = View.GONE
        }
    }

    /**
     * 更新AI开放能力工具列表UI
     */
    private fun updateLabTools(aiLabGroupList: List<AiLabGroup>) {
        // An empty list returns early, so the adapter keeps whatever items it already had.
        if (aiLabGroupList.isEmpty()) {
            Logger.warn("AiToolsFragment", "AI lab group list is empty, cannot update UI")
            return
        }

        Logger.debug("AiToolsFragment", "Updating AI lab tools UI with ${aiLabGroupList.size} tools")

        // 更新整个列表 - AI工具使用TemplateItem进行UI展示
        toolsAdapter.items = aiLabGroupList.map { labGroup ->

            val freeToUse = if (!labGroup.typeFree) 1 else 0
            // freeToUse is 1 when typeFree is false, isVip carries typeNew as a Long, and isHot
            // carries typeHot.
            val isVip = if (labGroup.typeNew) 1L else 0L
            val isHot = if (labGroup.typeHot) 1 else 0
            // Only the Custom_Ai_Video group gets this fixed value in its TemplateExtra; every
            // other group gets null there.
            val aiVideoHug = if (labGroup.groupName == "Custom_Ai_Video") "6209" else null
            // Built by position. groupId fills the first two arguments, shopImgUrl fills both
            // image arguments, and the lab group's groupName is passed last; click handling and
            // openToolTemplate match items by groupName.
            TemplateItem(
                labGroup.groupId,
                labGroup.groupId,
                0L,
                labGroup.showName,
                0,
                0,
                labGroup.shopImgUrl,
                labGroup.shopImgUrl,
                null,
                null,
                null,
                null,
                labGroup.videoPreviewUrl,
                0,
                0,
                "1",
                99999,
                freeToUse,
                "",
                isVip,
                isHot,
                0,
                "",
                TemplateExtra(
                    "4:3",
                    null,
                    1401,
                    null,
                    labGroup.groupType,
                    null,
                    null,
                    null,
                    null,
                    aiVideoHug,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null
                ),
                null,
                "",
                1,
                0,
                null,
                0,
                "",
                labGroup.groupName
            )
        }

        Logger.debug("AiToolsFragment", "Successfully updated AI lab tools UI")
    }

    /**
     * Runs for each "event_home_service_call" event. A null name, a name outside toolGroupNames,
     * or a destroyed activity stops here.
     */
    private fun handleServiceCall(func: String?) {
        Logger.debug("AiToolsFragment", "Service tools called! $func")

        // 检查Activity状态和参数有效性
        if (isActivityDestroyed() || func == null || !toolGroupNames.contains(func)) {
            Logger.warn("AiToolsFragment", "Invalid service call: Activity destroyed or unsupported function: $func")
            return
        }

        // 检查工具数据是否已加载
        val items = toolsAdapter.items
        // The adapter items must be loaded first, because openToolTemplate searches them. The
        // check also applies to Custom_Ai_Video, which does not use them.
        if (items.isEmpty()) {
            context?.let { ctx -> ToastUtil.show(ctx, getString(HomeStringRes.toolsNotReady)) }
            Logger.warn("AiToolsFragment", "Service call failed: Tool data not available")
            return
        }

        when (func) {
            "Custom_Ai_Video" -> {
                // Opens the hug route directly, with no item extra and no ad.
                ArouterHolder.getInstance()
                    .build("/edit/aiphoto_ai_tool_hug")
                    .navigate(requireActivity())
            }
            "AI_Expand" -> {
                Logger.debug("AiToolsFragment", "Opening AI Expand tool via service call")
                // immediate = true opens the detail page without the subscription or ad checks.
                openToolTemplate(items, "AI_Expand", immediate = true)
            }
            "AI_Enhance" -> {
                Logger.debug("AiToolsFragment", "Opening AI Enhance tool via service call")
                openToolTemplate(items, "AI_Enhance", immediate = true)
            }
            else -> {
                Logger.warn("AiToolsFragment", "Unknown function type in service call: $func")
            }
        }
    }

    /**
     * Only the exact string "success" triggers a reload; any other value, including null, is
     * ignored.
     */
    private fun onToolsDataUpdated(result: String?) {
        if (isActivityDestroyed()) return
        // 当工具数据加载完成时，重新更新UI
        if (result == "success") {
            context?.let {
                loadToolsFromCache(it)
            }
        }
    }

    /**
     * Unlike loadData, this path leaves the loading view alone and only logs a failure, without
     * falling back to the server.
     */
    private fun loadToolsFromCache(context: Context) {
        AiToolsCacheManager.getAiLabGroupList(
            context = context,
            successCallback = { aiLabGroupList: List<AiLabGroup> ->
                if (isActivityDestroyed()) return@getAiLabGroupList
                Logger.debug("AiToolsFragment", "Successfully loaded ${aiLabGroupList.size} AI lab tools from cache for update")
                updateLabTools(aiLabGroupList)
            },
            failedCallback = { errorMsg: String ->
                if (isActivityDestroyed()) return@getAiLabGroupList
                Logger.warn("AiToolsFragment", "Failed to load AI lab tools from cache for update: $errorMsg")
            }
        )
    }

    /**
     * Shows the loading view first. A cache hit hides it and fills the list; a cache miss hands
     * off to loadToolsFromServer, which hides it.
     */
    private fun loadData() {
        val context = this.context ?: return

        // 使用缓存管理器获取AI实验室工具数据
        showLoading(true)
        AiToolsCacheManager.getAiLabGroupList(
            context = context,
            successCallback = { aiLabGroupList: List<AiLabGroup> ->
                if (isActivityDestroyed()) return@getAiLabGroupList
                Logger.debug("AiToolsFragment", "Successfully loaded ${aiLabGroupList.size} AI lab tools from cache")
                showLoading(false)
                updateLabTools(aiLabGroupList)
            },
            failedCallback = { errorMsg: String ->
                if (isActivityDestroyed()) return@getAiLabGroupList
                Logger.warn("AiToolsFragment", "Failed to load AI lab tools from cache: $errorMsg")
                loadToolsFromServer()
            }
        )
    }

    /**
     * The server path maps AiTool through transform(), not through the TemplateItem construction
     * in updateLabTools.
     */
    private fun updateTools(assetData: List<AiTool>) {
       toolsAdapter.items = assetData.map { it.transform() }
    }

    /**
     * Passes "config/aitools.json" as the data path. A null or empty list hides the loading view
     * but leaves the adapter unchanged, and a failure also only hides the loading view.
     */
    private fun loadToolsFromServer() {
        val context = this.context ?: return
        ServerRequestManager.getInstance()
            .loadAiToolData(
                context,
                { data ->
                    if (isActivityDestroyed()) return@loadAiToolData
                    showLoading(false)
                    val assetData = data.aiLabGroupList
                    if (assetData.isNullOrEmpty()) {
                        Logger.error("AiToolsFragment", "Asset Data Empty.Impossible!")
                        return@loadAiToolData
                    }
                    Logger.debug("AiToolsFragment", "Asset Data Available")
                    updateTools(assetData)
                },
                {
                    if (isActivityDestroyed()) return@loadAiToolData
                    Logger.error("AiToolsFragment", "Local Data Failure.Impossible!")
                    showLoading(false)
                },
                "config/aitools.json"
            )
    }

    private fun initView() {
        // Both bus observers are bound to the view's lifecycle, so they are removed when the view
        // is destroyed and registered again on every onViewCreated.
        LiveEventBus.get<String>("event_home_service_call")
            .observe(viewLifecycleOwner) { func ->
                handleServiceCall(func)
            }
        // 获取状态栏高度
        val statusBarHeight = viewModel.statusBarHeight()
        Logger.debug("AiToolsFragment", "statusBarHeightNotch: $statusBarHeight")
        // The layout's own height is replaced only when no default is set or the measured height
        // differs. For example, with a null default any measured height is applied; with a default
        // equal to the measurement, the XML height stays.
        if (Const.STATUS_HEIGHT_DEFAULT == null || statusBarHeight != Const.STATUS_HEIGHT_DEFAULT) {
            binding.statusBarView.layoutParams.height = statusBarHeight
        }
        // 配置RecyclerView
        binding.rvTools.apply {
            // A vertical, non-reversed list that uses the module's FixBugLinearLayoutManager.
            layoutManager = FixBugLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = toolsAdapter
            addItemDecoration(createEdgeOffsetDecoration { outRect, lastVisible, first ->
                outRect.top = if (lastVisible || !first) dp12 else 0
                outRect.left = dp17
                outRect.right = dp18
            })
            // This is the first access of toTopController, which builds it from binding.ivTop.
            addOnScrollListener(toTopController.createScrollListener())
        }
        // 回到列表第一项
        binding.ivTop.applyPressScale().setOnClickListener(this::onTopClick)
        // 观察工具数据更新事件
        LiveEventBus.get<String>("ai_tools_data_updated")
            .observe(viewLifecycleOwner) { result ->
                onToolsDataUpdated(result)
            }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater and no parent, and stores the lateinit
        // binding that every later view access needs.
        binding = FragmentAiToolsBinding.inflate(layoutInflater)
        return binding.root
    }


    /**
     * Tracks "tools_show" each time the view is created. initView runs before loadData, so the
     * adapter is attached and the observers are registered before any data arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //总入口 统计点
        EventTracker.logEvent("tools_show")
        // 初始化视图
        initView()
        // 加载数据
        loadData()
    }

    /**
     * 通过外部调用直接打开指定工具页面
     * @param route 工具路由标识 ("AI_Expand", "AI_Enhance", "Custom_Ai_Video")
     */
    fun openToolByRoute(route: String) {

        // Applies the same validation and dispatch as handleServiceCall, but to a non-null route
        // from a direct call; only the log text differs.
        Logger.debug("AiToolsFragment", "Service tools called! $route")

        // 检查Activity状态和参数有效性
        if (isActivityDestroyed() || !toolGroupNames.contains(route)) {
            Logger.warn("AiToolsFragment", "Invalid external call: Activity destroyed or unsupported route: $route")
            return
        }

        // 检查工具数据是否已加载
        val items = toolsAdapter.items
        if (items.isEmpty()) {
            // A tap before loading finishes shows the "not ready" toast instead of opening
            // anything.
            context?.let { ctx -> ToastUtil.show(ctx, getString(HomeStringRes.toolsNotReady)) }
            Logger.warn("AiToolsFragment", "External call failed: Tool data not available")
            return
        }

        when (route) {
            "Custom_Ai_Video" -> {
                // As in handleServiceCall, this opens the hug route without an item extra and
                // without an ad.
                ArouterHolder.getInstance()
                    .build("/edit/aiphoto_ai_tool_hug")
                    .navigate(requireActivity())
            }
            "AI_Expand" -> {
                Logger.debug("AiToolsFragment", "Opening AI Expand tool via external call")
                openToolTemplate(items, "AI_Expand", immediate = true)
            }
            "AI_Enhance" -> {
                Logger.debug("AiToolsFragment", "Opening AI Enhance tool via external call")
                openToolTemplate(items, "AI_Enhance", immediate = true)
            }
            else -> {
                Logger.warn("AiToolsFragment", "Unknown route type in external call: $route")
            }
        }
    }

    /**
     * Each offset is resolved from the application context on first use and then reused by every
     * instance of this fragment.
     */
    companion object {
        private val dp12 by lazy { AppContext.get().resources.getDimensionPixelOffset(HomeDimens.dp12) }
        private val dp17 by lazy { AppContext.get().resources.getDimensionPixelOffset(HomeDimens.dp17) }
        private val dp18 by lazy { AppContext.get().resources.getDimensionPixelOffset(HomeDimens.dp18) }
    }
}
