/*
 * Shows a promotion screen for a template group passed in the intent: it downloads the promotion's
 * image package, then shows its top, bottom and social images and a two-column template grid.
 * Control goes from onCreate to requestPromotionDetails, and the download listener returns to the
 * main scope to call either showPromotion or showNetworkError. The grid is attached only after the
 * three ImageViews report non-empty layouts, which layoutCountdown counts. A template click stores
 * its navigation in pendingAction, which runs at once for VIP users or when no interstitial is
 * ready, and otherwise when the ad closes or fails.
 */
package com.cydelor.home.promotion

import ads.AdCallback
import ads.AdManager
import android.app.Dialog
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.ChannelInfo
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.util.DeepLinkHelper
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.view.DialogHelper
import com.cydelor.base.view.banner.BannerDataManager
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import com.cydelor.home.HomeBindingIds
import com.cydelor.home.HomeDimens
import com.cydelor.home.HomeIds
import app.billing.BlockKeyProvider
import app.tracking2.EventTracker
import he.ActivityPromotionBinding
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Supplies "/home/promotion" as its block key through getKey and handles the close, retry and
 * social buttons itself.
 */
class BeatSalesPromotionActivity : BaseEditActivity(), View.OnClickListener, BlockKeyProvider {
    private lateinit var binding: ActivityPromotionBinding
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var promotionLayout: View
    private lateinit var networkErrorLayout: View
    private var templateGroup: TemplateGroup? = null
    private var picDownload: BeatPromotionPicDownload? = null
    private var adapter: TemplateAdapter? = null
    /**
     * Starts at 3, one for each ImageView that loadImages gives layoutChangeListener (top, bottom,
     * social). When it reaches 0 the grid is set up, and it is then set to Int.MAX_VALUE so later
     * layout passes cannot run the setup again.
     */
    private var layoutCountdown = 3
    /**
     * Holds the navigation from the latest template click, so a newer click replaces an older one
     * before adCallback runs it.
     */
    private var pendingAction: Runnable? = null
    /**
     * One shared instance, so layout passes of all three images count down the same
     * layoutCountdown.
     */
    private val layoutChangeListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    }
    private var loadingDialog: Dialog? = null
    /**
     * Download callbacks launch here to touch views, and the scope is cancelled in onDestroy.
     */
    private val scope = MainScope()
    private var refreshObserver: Observer<String>? = null

    companion object {
        /**
         * With two spans, the left column gets spacing on its right and the right column gets it
         * on its left, so the gutter is twice the dimension and the outer edges get none. For
         * example, 8px gives a 16px gutter. The cast needs a GridLayoutManager.
         */
        class GridSpacingDecoration(view: RecyclerView) : RecyclerView.ItemDecoration() {
            private val spacing: Int = view.resources.getDimension(HomeDimens.gridSpacing).toInt()
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val lp = view.layoutParams as GridLayoutManager.LayoutParams
                if (lp.spanIndex == 0) {
                    outRect.left = 0
                    outRect.right = spacing
                } else {
                    outRect.left = spacing
                    outRect.right = 0
                }
            }
        }
    }

    /**
     * Closing and failing both run pendingAction, so the user reaches the detail screen whether or
     * not the ad plays through.
     */
    private val adCallback = object : AdCallback {
        override fun onAdShown() {
            EventTracker.logEvent("ad_template_preview_int_show")
            EventTracker.sendAdjustEvent()
        }
        override fun onAdClicked() {}
        override fun onAdClosed() { pendingAction?.run() }
        override fun onAdShowFailed() { pendingAction?.run() }
    }

    override fun getKey(): String = "/home/promotion"

    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, HomeBindingIds.activityPromotion)
        // Set true for the activity's lifetime and cleared again in onDestroy.
        AppPreferences.setSalesPromotionOpened(true)

        templateGroup = intent.getParcelableExtra("intent_extra_key_promotion")
        // The group becomes whatever cacheHomeBanner returns and stays null if no extra was
        // passed, which later sends requestPromotionDetails to the error layout.
        templateGroup = templateGroup?.let { BannerDataManager.cacheHomeBanner(it) }
        // With no group, Kotlin's nullable toString logs the string "null" as the banner id.
        EventTracker.logEventWithParam("activity_banner_show", "bannerID", templateGroup?.id.toString())

        mRecyclerView = binding.promotionTemplates
        adjustStatusBarHeight()
        findViewById<View>(HomeIds.close).setOnClickListener(this)
        findViewById<View>(HomeIds.retry).setOnClickListener(this)
        findViewById<View>(HomeIds.social).setOnClickListener(this)

        networkErrorLayout = findViewById(HomeIds.networkErrorLayout)
        promotionLayout = findViewById(HomeIds.promotion)

        // Must come after networkErrorLayout and promotionLayout are looked up, since both
        // branches change their visibility.
        requestPromotionDetails()

        registerDislikeObserver()
    }

    override fun onDestroy() {
        super.onDestroy()
        // observeForever is not bound to a lifecycle, so the observer has to be removed by hand
        // here.
        refreshObserver?.let { LiveEventBus.get<String>("event_refresh_dislike").removeObserver(it) }
        AppPreferences.setSalesPromotionOpened(false)
        scope.cancel()
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    private fun registerDislikeObserver() {
        refreshObserver = Observer { onDislikeRefresh(it) }
        LiveEventBus.get<String>("event_refresh_dislike")
            .observeForever(refreshObserver!!)
    }

    /**
     * Filters the grid's items again through TemplateManager.filterTemplates and finishes the activity
     * when none remain. The adapter is redrawn in both cases.
     */
    private fun onDislikeRefresh(templateId: String) {
        adapter?.let {
            if (it.getItems() != null) {
                it.setItems(TemplateManager.filterTemplates(it.getItems().toMutableList(), 2, true))
                if (adapter?.getItems()!!.isEmpty()) {
                    finish()
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        v ?: return
        // Drops repeated taps that ClickUtils treats as too fast.
        if (!ClickUtils.canClick()) {
            return
        }
        val id = v.id
        if (id == HomeIds.close) {
            finish()
        } else if (id == HomeIds.retry) {
            requestPromotionDetails()
        } else if (id == HomeIds.social) {
            val profileUrl = AppPreferences.tiktokSns ?: ""
            val channel = ChannelInfo.getInstance(this)
            // If the channel's country code is IN (in any case), the fixed deep link is always
            // opened. Otherwise the stored profile URL is used when it is non-empty, falling back
            // to the fixed link, and openUrl is tried with the fixed link if the deep link reports
            // failure.
            if ("IN".equals(channel?.getChannelId(), ignoreCase = true)) {
                DeepLinkHelper.openDeepLink(this, "snssdk1233://user/profile/1000000000000000000")
            } else {
                val url = if (TextUtils.isEmpty(profileUrl)) "snssdk1233://user/profile/1000000000000000000" else profileUrl
                DeepLinkHelper.openDeepLinkOrFallback(this, url) { success ->
                    if (!success) {
                        DeepLinkHelper.openUrl(this, "snssdk1233://user/profile/1000000000000000000")
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {
        mRecyclerView.apply {
            // Two spans match GridSpacingDecoration's split between spanIndex 0 and the other
            // column.
            layoutManager = GridLayoutManager(mRecyclerView.context, 2)
            adapter = this@BeatSalesPromotionActivity.adapter
        }
        adapter?.attachRecyclerView(mRecyclerView)

        mRecyclerView.addItemDecoration(GridSpacingDecoration(mRecyclerView))
        // Posted so the bottom and social views appear after the current layout pass. When
        // mHandler is null, nothing is posted.
        mHandler?.post { showPromotionViews() }
    }

    private fun showPromotionViews() {
        findViewById<View>(HomeIds.bottom).visibility = View.VISIBLE
        findViewById<View>(HomeIds.social).visibility = View.VISIBLE

        adapter?.trackExposureWhenIdle()
    }

    private fun adjustStatusBarHeight() {
        // The placeholder keeps its layout height unless the notch-aware height differs from the
        // default constant.
        if (Const.STATUS_HEIGHT_DEFAULT != statusBarHeightNotch) {
            binding.statusBarPlaceholder.layoutParams.height = statusBarHeightNotch
        }
    }

    // Sets up the grid once the decoration images have been laid out
    private fun onLayoutChanged(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Only layouts with positive width or height count, so a pass before an image has size
        // does not use up the countdown.
        if (right - left > 0 || bottom - top > 0) {
            if (--layoutCountdown <= 0 && !isActivityDestroyed()) {
                layoutCountdown = Int.MAX_VALUE
                setupRecyclerView()
            }
        }
    }

    private fun loadImage(file: File, view: ImageView) {
        view.addOnLayoutChangeListener(layoutChangeListener)
        // The listener fires each time this view is laid out again, including after the bitmap
        // arrives.
        Glide.with(this).asBitmap().load(file).into(view)
    }

    private fun loadImages(topDir: String) {
        val top = File(topDir, "top.png")
        loadImage(top, findViewById(HomeIds.top))
        // center.png becomes the RecyclerView background through a CustomTarget, so it has no
        // layout listener and does not count toward layoutCountdown.
        Glide.with(this).asDrawable().load(File(topDir, "center.png")).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                mRecyclerView.background = resource
            }
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
        val bottom = File(topDir, "bottom.png")
        loadImage(bottom, findViewById(HomeIds.bottom))
        val social = File(topDir, "social.png")
        loadImage(social, findViewById(HomeIds.social))
    }

    private fun showPromotion(topDir: String) {
        networkErrorLayout.visibility = View.GONE
        promotionLayout.visibility = View.VISIBLE

        loadImages(topDir)
        // The adapter field is set here, before the grid exists. setupRecyclerView reads it later,
        // once the images have been laid out.
        adapter = TemplateAdapter(object : TemplateAdapter.OnTemplateClickListener {
            private fun openDetail(activity: BeatSalesPromotionActivity, position: Int) {
                // The grid's list, which the clicked position indexes, goes to TemplateManager.
                TemplateManager.saveSelection(ArrayList(activity.adapter!!.getItems()), position)
                val postcard = ArouterHolder.getInstance().build("/home/detail")
                    .withInt("detail_height", activity.findViewById<View>(HomeIds.detailContainer).height)
                    .withString("key_mv_from", "from_promotion")
                // Request code 100 is used for the detail screen.
                RouteNavigator.navigateForResult(postcard, activity, 100)
            }

            override fun isInteractionBlocked(): Boolean {
                return isDestroyed
            }

            override fun onTemplateClick(position: Int, template: TemplateItem) {
                val activity = this@BeatSalesPromotionActivity
                EventTracker.logEventWithParam("activity_banner_template_click",
                    "template", template.resId.toString())
                // Stored before the VIP and ad checks so every path below, including adCallback,
                // can run the same navigation.
                pendingAction = Runnable { openDetail(activity, position) }

                val isVipUser = AppPreferences.isVipOrDebug(false)
                if (isVipUser) {
                    pendingAction?.run()
                    return
                }

                // Counts as ready only when scene "13" is enabled and either "13" or "134" has
                // an ad loaded.
                val isIntReady = (AdManager.isEnabled("13") &&
                    (AdManager.isReady("13") ||
                        AdManager.isReady("134")))
                if (isIntReady) {
                    AdManager.show("13", adCallback, fallbackSceneId = "134")
                } else {
                    pendingAction?.run()
                }
            }
        })
        adapter!!.apply {
            setItems(templateGroup?.resourceList)
            setTemplateDir(topDir)
        }
    }

    private fun requestPromotionDetails() {
        // Without a group no download starts, and Retry will land here again.
        if (null == templateGroup) {
            networkErrorLayout.visibility = View.VISIBLE
            promotionLayout.visibility = View.GONE
            return
        }

        showLoading()
        // Each request, including a retry after a failure, makes a new downloader bound to the
        // activity's scope.
        picDownload = BeatPromotionPicDownload(scope)
        Logger.info("SalesPromotionActivity", "id = " +
            templateGroup?.id + "   zipUrl = " + templateGroup?.shopImgUrl)
        templateGroup?.let {
            // The !! throws if the group has no shopImgUrl.
            picDownload?.startDownLoad(this, it.id.toString(), templateGroup?.shopImgUrl!!,
                object : BeatPromotionPicDownload.DownloadListener {
                    override fun onFailed() {
                        // Launching on the MainScope runs the view changes on the main thread,
                        // whatever thread the listener is called on.
                        scope.launch {
                            dismissLoading()
                            showNetworkError()
                        }
                    }
                    override fun onSuccess(path: String) {
                        scope.launch {
                            dismissLoading()
                            // path is the directory that loadImages reads the png files from, and
                            // it is also the adapter's template directory.
                            showPromotion(path)
                        }
                    }
                })
        }
    }

    private fun showLoading() {
        // Created once and reused, so retries show the same dialog again.
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createLoadingDialog(this)
        }
        loadingDialog?.show()
    }

    private fun showNetworkError() {
        networkErrorLayout.visibility = View.VISIBLE
        promotionLayout.visibility = View.GONE
    }
}
