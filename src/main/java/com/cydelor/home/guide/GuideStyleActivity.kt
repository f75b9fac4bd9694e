/*
 * Shows a two-column grid of template style groups, lets the user pick one, and then opens either
 * the subscription page or the home page with the chosen group name as an extra. Data flows from
 * loadData to cached groups, then to a server request, then to a fixed preset list when offline,
 * empty or failing. applyTemplateGroups turns the groups into StyleBean entries stored in
 * styleList, which the span lookup, the adapter and getSelectedItem all read. setLoading hides the
 * grid and disables confirm until one source has been applied. For non-VIP users a banner ad is
 * shown, paused and resumed with the lifecycle, and destroyed before navigating.
 */
package com.cydelor.home.guide

import ads.AdCallback
import ads.AdManager
import app.tracking2.EventTracker
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.constance.Const
import com.cydelor.base.engine.createOffsetDecoration
import com.cydelor.base.isAnimateGroup
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.NetworkUtil
import com.cydelor.common.utils.SpHelper
import com.cydelor.common.utils.TemplateNameFormatter
import com.cydelor.home.HomeBindingIds
import com.cydelor.home.guide.HomeDimens
import com.cydelor.home.HomeIds
import databinding.GuideStyleBinding
import kotlinx.coroutines.launch

class GuideStyleActivity : BaseEditActivity() {
    companion object {
        private val TAG = "GuideStyleActivity"
        /**
         * Both spacings are read once from the application context, when the companion is first
         * used, and are consumed only by decoration().
         */
        private val rowSpacing =
            AppContext.getContext().resources.getDimensionPixelOffset(HomeDimens.itemSpacing)
        private val firstRowSpacing =
            AppContext.getContext().resources.getDimensionPixelOffset(HomeDimens.firstRowSpacing)
        /**
         * Fallback group names, used as both the shown name and groupName, with id 0, when no
         * usable remote groups exist.
         */
        private val defaultStyles by lazy {
            listOf(
                "Hot",
                "Musclestyle",
                "AIBanner",
                "Fashion",
                "Hairstyle",
                "Christmas",
                "Characters",
                "StyleClothing",
                "Age",
                "Painting",
                "MagicEffects",
                "Anime",
                "ComicArt"
            )
        }
    }

    private val binding by lazy { GuideStyleBinding.inflate(layoutInflater) }

    private val styleAdapter by lazy {
        StyleAdapter()
    }

    // 广告相关
    private val mIsOpenAd by lazy { !AppPreferences.isVipOrDebug(false) }
    private val subscribeIntercepted by lazy {
        intent.getBooleanExtra("style_intercept_subscribe", false)
    }
    private val adPositionId = "101"
    /**
     * Shows the banner layout once an ad loads and hides it if showing fails; destroyBanner sets
     * this to null.
     */
    private var adListener: AdCallback? = object : AdCallback {
        override fun canShow() = !isActivityDestroyed()

        override fun onAdLoaded() {
            Logger.debug(TAG, "onLoadSuccess")
            binding.bannerLayout.visibility = View.VISIBLE
        }

        override fun onAdShowFailed() {
            Logger.debug(TAG, "onAdShowFailed")
            binding.bannerLayout.visibility = View.GONE
        }

        override fun onAdShown() {
            Logger.debug(TAG, "onAdShow.")
        }

        override fun onAdClosed() {
            Logger.debug(TAG, "onAdHidden")
        }

        override fun onReward() {
            Logger.debug(TAG, "onRewardAdGetReward")
        }
    }

    /**
     * Null-safe reads elsewhere treat null as an empty list, so only the footer row remains.
     */
    private var styleList: List<StyleBean>? = null

    /**
     * Walks the groups from last to first and keeps a group only if it has resources, is not
     * special, still has resources after limiting, and has a non-null formatted name. Reversing
     * the result restores input order: [A, Recent, B] collects [B, A] and becomes [A, B]. If
     * nothing survives, the preset list is used instead.
     */
    private fun applyTemplateGroups(list: List<TemplateGroup>) {
        val realGroupList = mutableListOf<StyleBean>()
        for (i in list.indices.reversed()) {     // 从大到小遍历
            val templateGroup = list[i]
            // 分组中没有模板默认不显示
            if (templateGroup.resourceList.isNullOrEmpty()) continue
            // 过滤特殊分组
            if (
                templateGroup.groupType == 121 ||
                templateGroup.isAnimateGroup ||
                templateGroup.groupName == null ||
                templateGroup.groupName == "Recent" ||
                templateGroup.groupName == "LocalStore"
            ) {
                continue
            }

            // The limited list is assigned back onto the caller's TemplateGroup object, so the
            // input groups are changed. A group left empty after limiting is dropped on the next
            // line.
            templateGroup.resourceList = TemplateManager.limitResources(templateGroup.resourceList, 3)
            if (templateGroup.resourceList.isNullOrEmpty()) continue
            var showName = templateGroup.showName
            showName = TemplateNameFormatter.format(showName, false)
            if (showName != null) {
                realGroupList.add(StyleBean(templateGroup.id, showName, templateGroup.groupName))
            }
        }

        // 更新分组列表
        if (realGroupList.isNotEmpty()) {
            val result = realGroupList.toMutableList()
            result.reverse()
            this.styleList = result
            // This is a full refresh; selectedPosition is not reset and keeps pointing at the same
            // index in the new list.
            this.styleAdapter.notifyDataSetChanged()
        } else {
            loadPresetData()
        }
    }

    /**
     * In a two-column grid, positions 0 and 1 form the first row and get firstRowSpacing. Every
     * later item, the footer included, gets rowSpacing.
     */
    private fun RecyclerView.decoration(): RecyclerView.ItemDecoration = createOffsetDecoration { rect, position ->
        rect.top = if (position > 1) rowSpacing else firstRowSpacing
    }

    private fun initView() {
        // The status bar spacer is resized only when a notch height different from the default is
        // known.
        if (statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
            binding.statusBarView.layoutParams.height = statusBarHeightNotch
        }

        binding.btnConfirm.setOnClickListener {
            if (ClickUtils.canClick()) {
                navigateNext()
            }
        }

        // Starting with an empty list means the grid shows only the footer until data arrives.
        styleList = ArrayList()
        binding.styleRecyclerView.apply {
            layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false).also { gridMgr ->
                gridMgr.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Style items take one of the two spans, and the footer, at index size,
                        // takes both. With the 13 presets, positions 0 to 12 are single cells and
                        // position 13 fills a whole row.
                        return if (position in 0 until (styleList?.size ?: 0)) {
                            1
                        } else {
                            2
                        }
                    }
                }
            }
            adapter = styleAdapter
            addItemDecoration(decoration())
        }
    }

    private fun loadData() {
        setLoading(true)
        // When offline, the cache is skipped entirely and the presets are shown straight away.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            setLoading(false)
            loadPresetData()
            return
        }
        lifecycleScope.launch {
            // Each callback returns early once the activity is destroyed. A non-empty cache is
            // applied directly, while an empty cache or an error falls through to the server
            // request with loading still on.
            TemplateSourceManager.getInstance().getCachedGroupBeanList(
                this@GuideStyleActivity,
                successBlock = { list ->
                    if (isActivityDestroyed()) return@getCachedGroupBeanList
                    if (list.isNotEmpty()) {
                        Logger.debug(TAG, "Cache data take effect.")
                        setLoading(false)
                        applyTemplateGroups(list)
                    } else {
                        requestServerDataInternal()
                    }
                },
                errorBlock = {
                    if (isActivityDestroyed()) return@getCachedGroupBeanList
                    requestServerDataInternal()
                }
            )
        }
    }

    private fun sendFinishSplashEvent() {
        // Posted from onCreate after a one-second delay, with "close" as the payload.
        LiveEventBus.get("finishSplashLoading", String::class.java).post("close")
    }

    private fun loadPresetData() {
        Logger.debug(TAG, "Preset data take effect.")
        this.styleList = defaultStyles.map { StyleBean(0, it, it) }
        styleAdapter.notifyDataSetChanged()
    }

    private fun navigateNext() {
        // This is an empty string when nothing is selected, and the same value goes to the
        // tracking event and the navigation extra.
        val selectedItem = (styleAdapter.getSelectedItem()?.groupName ?: "")
        EventTracker.logEventWithParam("style_select_show", "group", selectedItem)
        // The banner is torn down before leaving, since navigate is called with true on both
        // routes.
        destroyBanner()
        // The subscription route needs both preference checks; otherwise the home page opens.
        if (AppPreferences.shouldShowSubscriptionPage() && AppPreferences.isIapShow) {
            ArouterHolder.getInstance()
                .build("/other/subscribe")
                .withString("open_from", "splash")
                .withString("home_preset_group_name", selectedItem)
                .navigate(this, true)
        } else {
            ArouterHolder.getInstance()
                .build("/home/main")
                .withString("home_preset_group_name", selectedItem)
                .withString("open_from", "splash")
                .navigate(this, true)
        }
    }

    /**
     * 请求服务器分组数据，失败或为空时加载预置数据
     */
    private fun requestServerDataInternal() {
        val manager = TemplateSourceManager.getInstance()
        // Both callbacks clear the loading state. An error or an empty list falls back to the
        // presets.
        manager.requestTemplateGroupList(applicationContext, errorBlock = {
            if (isActivityDestroyed()) return@requestTemplateGroupList
            setLoading(false)
            loadPresetData()
        }) { list ->
            if (isActivityDestroyed()) return@requestTemplateGroupList
            if (list.isNotEmpty()) {
                Logger.debug(TAG, "Server data take effect.")
                // The timestamp is written only once the main queue goes idle, and returning false
                // removes the handler after that single run.
                Looper.myQueue().addIdleHandler {
                    SpHelper.put(
                        this,
                        "SP_KEY_AI_PHOTO_HOME_LIST",
                        System.currentTimeMillis()
                    )
                    false
                }
                setLoading(false)
                applyTemplateGroups(list)
            } else {
                setLoading(false)
                loadPresetData()
            }
        }
    }

    private fun initBanner() {
        // For VIP or debug users the banner area is hidden. Otherwise the ad is requested only
        // when its position is enabled, and the layout becomes visible in onLoadSuccess.
        if (!mIsOpenAd) {
            binding.bannerLayout.visibility = View.GONE
        } else {
            if (AdManager.isEnabled(adPositionId))
                AdManager.show(adPositionId, adListener, binding.bannerContainer)
        }
    }

    /**
     * 流程数据加载开关
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            // INVISIBLE keeps the grid's layout in place. Disabling confirm stops navigateNext
            // from running before any data is applied.
            binding.styleRecyclerView.visibility = View.INVISIBLE
            binding.loadingView.visibility = View.VISIBLE
            binding.btnConfirm.isEnabled = false
        } else {
            binding.styleRecyclerView.visibility = View.VISIBLE
            binding.loadingView.visibility = View.GONE
            binding.btnConfirm.isEnabled = true
        }
    }

    private fun destroyBanner() {
        // Does nothing when ads are off. Otherwise it drops the listener, clears the container and
        // destroys the ad for this position.
        if (!mIsOpenAd) return
        adListener = null
        binding.bannerContainer.removeAllViews()
        AdManager.destroy(adPositionId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 略过退出动画
        setFinishAnim(false)
        setContentView(binding.root)
        // initView must come before loadData, because the offline path calls loadPresetData right
        // away, which needs styleList and the adapter already in place.
        initView()
        loadData()
        initBanner()
        binding.root.postDelayed({
            sendFinishSplashEvent()
        }, 1000)
    }

    override fun onPause() {
        super.onPause()
        // Ad pause and resume are forwarded only when ads are enabled.
        if (mIsOpenAd)
            AdManager.pause(adPositionId)
    }

    override fun onResume() {
        super.onResume()
        if (mIsOpenAd)
            AdManager.resume(adPositionId)
    }

    override fun onDestroy() {
        destroyBanner()
        super.onDestroy()
    }

    /**
     * Plain holder for the trailing footer row; it binds no data.
     */
    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private inner class StyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(HomeIds.tv_title)
    }

    private inner class StyleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Starts at 0, so the first style is preselected. The setter notifies both the old and the
         * new position so that both rebind with the updated isSelected.
         */
        private var selectedPosition = 0
            set(value) {
                val prev = field
                field = value
                notifyItemChanged(prev)
                notifyItemChanged(value)
            }

        /**
         * getOrNull gives null when the list is empty or the index is out of range.
         */
        fun getSelectedItem(): StyleBean? = styleList?.getOrNull(selectedPosition)

        /**
         * One extra row for the footer.
         */
        override fun getItemCount(): Int = (styleList?.size ?: 0) + 1

        /**
         * Type 2 marks the footer, at index equal to the list size; type 1 marks style cells.
         */
        override fun getItemViewType(position: Int): Int = if (position == (styleList?.size ?: 0)) 2 else 1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is StyleViewHolder) {
                holder.titleView.text = PresetStyleTitles.getTitle(styleList!![position])
                holder.itemView.isSelected = selectedPosition == position
                // The click listener captures the position bound at this time, and binding again
                // replaces it.
                holder.itemView.setOnClickListener { this.selectedPosition = position }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 2) {
                return FooterViewHolder(LayoutInflater.from(parent.context).inflate(HomeBindingIds.footerLayout, parent, false))
            }
            return StyleViewHolder(LayoutInflater.from(parent.context).inflate(HomeBindingIds.styleItemLayout, parent, false))
        }
    }
}
