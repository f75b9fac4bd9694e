/*
 * Shows a video player above a collapsible app bar and a two-column staggered grid of templates,
 * and follows lifecycle events as a LifecycleObserver. playVideo and updateVideoState feed the
 * player. setupTemplateList builds the grid on its first call. Later calls, and
 * refreshTemplateList after filtering, only refill the shared shown list and notify the adapter.
 * The scroll listener, the item click handler and onPause/onResume share the scrolling,
 * launchingDetail and pendingResume flags, which decide when Glide requests pause or resume and
 * when Glide's memory cache is cleared.
 */
package com.cydelor.edit.save.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import ui.binding.CoordinatorPlayerBinding
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.cydelor.base.ArouterHolder
import com.cydelor.base.adapter.TemplateListAdapter
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.LocalTemplateManager
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.recommend.RecommendNavigator
import com.cydelor.base.util.RouteNavigator
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.Logger
import com.cydelor.edit.save.CombineShareActivity
import kotlin.math.abs

class NewStyleShareView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), LifecycleObserver, CombineShareActivity.SharePage {
    private val binding = CoordinatorPlayerBinding.inflate(LayoutInflater.from(context), this, true)

    private var scrollListener: OffsetListener? = null

    private var videoPath: String? = null
    private var adapter: TemplateListAdapter? = null
    // The group the list shows and its templates (TemplateListAdapter shows this list).
    private var group: TemplateGroup? = null
    private val shown = ArrayList<TemplateItem>()

    /**
     * When this is true at resume, onResume skips restarting the player and Glide. onResume always
     * resets it to false.
     */
    private var pendingResume = false

    private var audioPath = ""
    private var extraPath = ""
    private var aspectRatio = Const.MODEL_RATIO

    /**
     * True while the grid is dragged or settling. On idle, Glide requests resume only if this was
     * set.
     */
    private var scrolling = false

    /**
     * Set when a template click starts the detail screen, so the next onPause schedules a Glide
     * memory clear. onResume resets it.
     */
    private var launchingDetail = false

    /**
     * The visible height of the app bar content, computed as the total scroll range minus the
     * absolute offset.
     */
    private var scrollOffset = 0
    /**
     * The last visible grid position, recorded on item click. It is 0 when the layout manager
     * reports no positions.
     */
    private var lastVisiblePosition = 0



    /**
     * This runs only while the view is registered as an observer of some lifecycle. It releases
     * the player.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        binding.videoPlayer.onDestroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        Logger.debug(TAG, "onPause")
        binding.videoPlayer.onPause()
        Glide.with(context).pauseRequests()
        // The delayed clear is scheduled only during a detail launch or a pending resume, so
        // ordinary pauses keep Glide's memory cache.
        if (!isActivityInvalid() && (pendingResume || launchingDetail)) {
            Logger.debug(TAG, "lw::mAdapter?.recyleWebp()")
            // Recycle the list's webp resources after a short delay, if the activity is still alive
            postDelayed({
                // The check is repeated because the activity may finish during the 500 ms delay.
                if (!isActivityInvalid()) {
                    Glide.get(context).clearMemory()
                }
            }, 500L)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        Logger.debug(TAG, "onResume")
        // The player and Glide restart only when no resume is pending. Both flags are reset either
        // way.
        if (!pendingResume) {
            binding.videoPlayer.onResume()
            Glide.with(context).resumeRequests()

        }
        pendingResume = false
        launchingDetail = false
    }

    fun getCenterPointY(): Int = binding.videoPlayer.getCenterPointY()

    fun playVideo(
        videoPath: String,
        audioPath: String?,
        extraPath: String?,
        aspectRatio: Float,
        currentFrameIndex: Int
    ) {
        this.videoPath = videoPath
        // A null audio or extra path keeps the previously stored value, but setData receives the
        // argument exactly as passed, including null.
        audioPath?.let { this.audioPath = it }
        extraPath?.let { this.extraPath = it }
        this.aspectRatio = aspectRatio
        binding.videoPlayer.setData(
            listOf(videoPath),
            audioPath,
            extraPath,
            this.aspectRatio,
            currentFrameIndex = currentFrameIndex
        )
    }

    fun stopVideo() {
        binding.videoPlayer.onPause()
        binding.videoPlayer.initShareChannels()
    }

    fun setupTemplateList(
        data: TemplateGroup,
        scrollProvider: () -> Int
    ) {
        // Listeners, the layout manager and the decoration are attached only once. Repeating this
        // on later calls would stack duplicate listeners and spacing.
        if (adapter == null) {
        binding.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val scrollY = appBarLayout.totalScrollRange - abs(verticalOffset)
            scrollListener?.onOffsetChanged(scrollY, binding.emptyText.height)
            if (scrollY == 0) {
                binding.videoPlayer.onPause()
            }
            scrollOffset = scrollY
        })
        binding.recycler.layoutManager =
            StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        binding.recycler.addItemDecoration(
            SpacingItemDecoration(
                DensityUtils.dpToPx(context, 14f)
            )
        )
        binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        if (scrolling) {
                            if (!isActivityInvalid()) {
                                Glide.with(context).resumeRequests()
                            }
                        }
                        scrolling = false
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING,
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        scrolling = true
                        if (!isActivityInvalid()) {
                            Glide.with(context).pauseRequests()
                        }
                    }
                }
            }
        })
        }
        // The first call creates the adapter over shown. Later calls keep the same adapter and
        // refill shown in place, so the adapter's list reference stays valid.
        if (adapter == null) {
            group = data
            data.resourceList?.let { shown.addAll(it) }
            adapter = TemplateListAdapter(shown) { position, item ->
                val group = group!!
                Logger.debug(TAG, "lw::TemplateListAdapter item click event,index:$position,templateItem:${item.resId}")
                binding.recycler.layoutManager.apply {
                    if (this is StaggeredGridLayoutManager) {
                        // Passing null lets the manager allocate one entry per span, here two. The
                        // last entry is taken as the last visible position.
                        val positions = findLastVisibleItemPositions(null)
                        lastVisiblePosition = if (positions.isNotEmpty()) {
                            positions[positions.size - 1]
                        } else {
                            0
                        }
                    }
                }
                (context as? Activity)?.let {
                    // This is set even when the activity is finishing, so the next onPause still
                    // schedules the memory clear.
                    launchingDetail = true
                    if (!it.isDestroyed && !it.isFinishing) {
                        RecommendNavigator.startRecommend()
                        // Stores the group's full list and the clicked index before navigating.
                        // The cast requires resourceList to be a non-null ArrayList at click time.
                        TemplateManager.saveSelection(group.resourceList as ArrayList<TemplateItem>, position)
                        // scrollProvider is evaluated at click time to supply detail_height. The
                        // result comes back under request code 100.
                        val card =
                            ArouterHolder.getInstance().build("/home/detail")
                                .withInt("detail_height", scrollProvider())
                                .withString(
                                    "key_mv_from",
                                    Const.FROM_SHARE
                                )
                        RouteNavigator.navigateForResult(card, context as Activity, 100)
                    }
                }
            }
            binding.recycler.adapter = adapter
        } else {
            group = data
            shown.clear()
            data.resourceList?.let { shown.addAll(it) }
            adapter?.notifyDataSetChanged()
        }
    }

    fun updateVideoState(videoReady: Boolean, audioReady: Boolean) {
        binding.videoPlayer.setVideoSource(videoReady, audioReady)
    }

    /**
     * True when the context is not an Activity, or when the activity is destroyed or finishing.
     */
    fun isActivityInvalid(): Boolean {
        return if (context == null) {
            true
        } else {
            (context as? Activity)?.let {
                it.isDestroyed || it.isFinishing
            } ?: true
        }
    }

    fun refreshTemplateList() {
        group?.let {
            // Replaces the group's list with the output of LocalTemplateManager.filterDisliked,
            // then copies it into shown. Without a prior setupTemplateList there is no group, so
            // nothing is shown.
            it.resourceList = LocalTemplateManager.filterDisliked(it.resourceList, 2, true)
        }
        group?.resourceList?.let { shown.clear(); shown.addAll(it) }
        adapter?.notifyDataSetChanged()
    }

    fun setScrollListener(scrollListener: OffsetListener) {
        // The listener receives the visible app bar height together with the height of emptyText.
        this.scrollListener = scrollListener
    }

    fun interface OffsetListener {
        fun onOffsetChanged(offset: Int, emptyHeight: Int)
    }

    companion object {
        private const val TAG = "NewStyleShareView"
    }
}
