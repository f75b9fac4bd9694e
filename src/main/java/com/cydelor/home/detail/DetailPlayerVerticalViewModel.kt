/*
 * Drives one ExoPlayerManager for a vertical ViewPager2 of template previews, and keeps the video
 * views that sit outside the pager in step with its pages. bindUiView must run first. It takes the
 * host's views, turns a touch mask over the pager into fake drags and taps, and registers the page
 * callback. While a page is dragged, the callback slides the video container and loading animation
 * with it. When scrolling settles on a new page, it stops playback and plays the item at
 * currentPosition, while taps pause or resume and a playback error reroutes the next tap to a
 * restart.
 */
package com.cydelor.home.detail

import android.app.Application
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.AndroidViewModel
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.ui.PlayerView
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.LayoutUtil
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.NetworkUtil
import com.cydelor.home.HomeStringRes
import kotlin.math.abs
import app.player.PlayerCallback
import toast.ToastUtil
import ai.template.player.ExoPlayerManager

class DetailPlayerVerticalViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "ViewModelDetailPlayerVertical"
    }

    private lateinit var mUiViewVerticalPlayerViewVertical: DetailPageHost

    /**
     * The manager that every play, pause, resume and stop call goes through; its error listener
     * reads position and playing state back from this field.
     */
    private var playWhenReady = true
    private var player = createPlayer()

    private var playerReady = false
    /**
     * Plays the item at currentPosition without forcing a reload; restart decides whether it may
     * auto-play.
     */
    fun startPlay(restart: Boolean) = startPlayItem(restart, false)

    private lateinit var videoContainer: ConstraintLayout

    private lateinit var lottieVideoLoading: LottieAnimationView

    /**
     * Set by a tap that pauses; it blocks auto-play in startPlayItem and resumePlay until a later
     * tap or a page change clears it.
     */
    private var userPaused: Boolean = false
    /**
     * Set by the player's error listener so the next tap stops and starts the item again rather
     * than resuming; a page change clears it.
     */
    private var pendingRestart: Boolean = false
    /**
     * Position captured on error and handed to createPlayer as the start position.
     */
    private var savedPosition: Long = 0

    private lateinit var touchMask: View
    /**
     * Last raw pointer coordinates, plus the drag summed since ACTION_DOWN, used to tell a drag
     * from a tap.
     */
    private var lastRawX = 0f
    private var lastRawY = 0f
    private var touchSlop = 0
    private var totalDragX = 0f
    private var totalDragY = 0f
    private lateinit var viewPager2: ViewPager2
    /**
     * Page the pager has selected or first settled on; -1 until one is known.
     */
    var selectedPage = -1
    var templateItems: List<TemplateItem>? = null

    private lateinit var videoView: PlayerView
    fun bindUiView(pageHost: DetailPageHost) {
        mUiViewVerticalPlayerViewVertical = pageHost
        videoContainer = pageHost.videoContainer
        lottieVideoLoading = pageHost.lottieVideoLoading
        this.touchMask = pageHost.touchMask
        // A gesture moving no farther than this scaled slop on either axis is treated as a tap.
        touchSlop = ViewConfiguration.get(this.touchMask.context).scaledTouchSlop
        this.touchMask.setOnClickListener {
            if (ignoreNextClick) {
                ignoreNextClick = false
                return@setOnClickListener
            }

            if (suppressClick) {
                suppressClick = false
                return@setOnClickListener
            }

            // Taps while buffering are ignored, so the playback state cannot be flipped mid-load.
            if (player.isBuffering()) return@setOnClickListener

            // A ready player is paused and marked as paused by the user; otherwise the tap tries
            // to get playback going, warning first if there is no network.
            if (player.isReady()) {
                userPaused = true
                pausePlay()
            } else {
                if (!NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
                    ToastUtil.show(
                        AppContext.getContext(),
                        AppContext.getContext().getString(
                            HomeStringRes.noNetworkTip
                        )
                    )
                }

                userPaused = false
                // After a playback error, the current player is stopped and the item started again
                // rather than resumed.
                if (pendingRestart) {
                    pendingRestart = false
                    stopPlay()
                    player = createPlayer()
                    startPlay(false)
                } else {
                    resumePlay()
                }
            }
        }
        // Drags on the mask are forwarded to the pager as fake drags; a touch within the slop counts as a click
        this.touchMask.setOnTouchListener { touchV, event ->
            val pager = this.viewPager2
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - lastRawX
                    val dy = event.rawY - lastRawY
                    totalDragX += dx
                    totalDragY += dy
                    lastRawX = event.rawX
                    lastRawY = event.rawY

                    try {
                        // Only the vertical delta drives the pager; an IndexOutOfBoundsException
                        // from the fake drag is logged and the gesture goes on.
                        pager.fakeDragBy(dy)
                    } catch (e: IndexOutOfBoundsException) {
                        e.printStackTrace()
                        Logger.debug(TAG, "zj::errorMsg:" + e.message)
                    }
                }

                MotionEvent.ACTION_DOWN -> {
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    totalDragX = 0f
                    totalDragY = 0f
                    // Totals restart at zero and the fake drag begins, so later moves scroll the
                    // pager.
                    pager.beginFakeDrag()
                }

                MotionEvent.ACTION_UP -> {
                    pager.endFakeDrag()

                    // Example: with a slop of 24 px, a total drag of (10, -5) stays inside it and
                    // becomes a click through performClick, while (0, 30) counts as a drag and
                    // sends no click.
                    if (totalDragX > touchSlop || totalDragX < -touchSlop || totalDragY > touchSlop || totalDragY < -touchSlop) {
                    } else {
                        touchV.performClick()
                    }
                }

                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                    pager.endFakeDrag()
                }
            }
            // Consuming every event keeps the pager from getting touches directly; it moves only
            // through the fake drag.
            true
        }
        this.videoView = pageHost.videoView
        val pager = pageHost.viewPager2
        // Registered here, so registerPageCallback should only follow an unregisterPageCallback.
        pager.registerOnPageChangeCallback(pageChangeCallback)
        this.viewPager2 = pager
    }

    // Moves the video container and loading animation along with the page being dragged
    private fun moveVideoViews(dragX: Float) {
        // Example: on a 1080 px wide screen half is about 838; a drag of 419 gives afX 0.5 and
        // afAlpha 0.875, so afDX is half of afOffsetX and afDXComeOn adds about 52 px in the
        // drag's direction.
        val half = LayoutUtil.getScreenWidth() * 0.776f

        val afX = dragX / half

        // afAlpha only feeds the extra shift below; no alpha is set here.
        val afAlpha = 1 - abs(afX) * 0.25f
        val afOffsetX =
            half / 2 + half * 0.75f / 2 - DetailVerticalAct.translateX
        val afDX = afOffsetX * afX
        val afDXComeOn =
            if (dragX > 0) half * (1 - afAlpha) / 2 else -half * (1 - afAlpha) / 2
        val finalDX = afDX + afDXComeOn

        // The result is applied on the vertical axis even though the scale comes from screen
        // width.
        videoContainer.translationY = finalDX
        lottieVideoLoading.translationY = finalDX
    }

    var currentPosition = 0
    private var ignoreNextClick = false
    private var suppressClick = false

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        private var dragStartPage = -1
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // A scroll with no offset means the pager is settled; the first one sets selectedPage
            // if no selection has been reported yet.
            if (positionOffset == 0f && positionOffsetPixels == 0) {
                if (selectedPage == -1) selectedPage = position
            } else {
                // Scrolling back from the drag's start page: more than one page away parks the
                // views a screen height below, otherwise they follow the remaining distance.
                if (position < dragStartPage) {
                    if (dragStartPage - position > 1) {
                        videoContainer.translationY = LayoutUtil.getScreenHeight().toFloat()
                        lottieVideoLoading.translationY = LayoutUtil.getScreenHeight().toFloat()
                    } else {
                        // Offset pixels divided by offset is the page height, so this is the
                        // distance still to travel; a 2000 px page at offset 0.25 gives 2000 - 500
                        // = 1500.
                        moveVideoViews(positionOffsetPixels / positionOffset - positionOffsetPixels)
                    }
                } else {
                    // When dragStartPage is -1, as for a scroll not begun by a drag, every
                    // position lands here and the views are parked a screen height above.
                    if (position - dragStartPage >= 1) {
                        videoContainer.translationY = -LayoutUtil.getScreenHeight().toFloat()
                        lottieVideoLoading.translationY = -LayoutUtil.getScreenHeight().toFloat()
                    } else {
                        moveVideoViews(-positionOffsetPixels.toFloat())
                    }
                }
            }
        }

        override fun onPageSelected(position: Int) {
            if (selectedPage != position) {
                selectedPage = position
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager2.SCROLL_STATE_DRAGGING -> {
                    // Only the first DRAGGING state of a gesture sets it; IDLE clears it.
                    if (dragStartPage == -1) dragStartPage = selectedPage
                }

                ViewPager2.SCROLL_STATE_IDLE -> {
                    // Settled on a new page: playback stops before currentPosition moves, so
                    // stopPlay reports the old index to the host, and the pause and restart flags
                    // are cleared for the new item.
                    if (currentPosition != selectedPage) {
                        pendingRestart = false
                        stopPlay()
                        currentPosition = selectedPage
                        resetVideoViews()
                        userPaused = false
                        Logger.debug("startPlay", "onPageScrollStateChanged")
                        // A new start is skipped while playerReady is set.
                        if (!playerReady) {
                            startPlay(true)
                        }
                    } else {
                        // The drag ended on the same page, so the views snap back.
                        resetVideoViews()
                    }
                    dragStartPage = -1
                }

                else -> {}
            }
        }
    }

    /**
     * Undoes drag offsets and any scale or alpha left on the container.
     */
    private fun resetVideoViews() {
        videoContainer.translationY = 0f
        videoContainer.scaleX = 1f
        videoContainer.scaleY = 1f
        videoContainer.alpha = 1f
        lottieVideoLoading.translationY = 0f
    }

    fun unregisterPageCallback() {
        // Guarded so it can run before bindUiView; registerPageCallback has no such guard and
        // needs bindUiView to have run.
        if (::viewPager2.isInitialized) {
            viewPager2.unregisterOnPageChangeCallback(pageChangeCallback)
        }
    }

    fun registerPageCallback() {
        viewPager2.registerOnPageChangeCallback(pageChangeCallback)
    }

    /**
     * Builds a manager starting from savedPosition with playWhenReady and returns it; the caller
     * must store it for it to be used.
     */
    fun createPlayer(): ExoPlayerManager {
        playerReady = false
        val exoPlayerManager = ExoPlayerManager(savedPosition, playWhenReady)
        exoPlayerManager.setWrappedListener(object : PlayerCallback {
            // Saving the position and playing state and setting pendingRestart makes the next tap
            // restart instead of resume.
            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                pendingRestart = true
                savedPosition = player.getCurrentPosition()
                playWhenReady = player.isPlaying()
            }

            override fun onPrepared() {
                mUiViewVerticalPlayerViewVertical.updatePlayerState(true, currentPosition)
            }

            override fun onRenderedFirstFrame() {
                super.onRenderedFirstFrame()
                mUiViewVerticalPlayerViewVertical.updatePlayerState(true, currentPosition)
                // The swipe hint appears only when there is another item to swipe to; a null list
                // counts as zero.
                if ((templateItems?.size ?: 0) > 1) mUiViewVerticalPlayerViewVertical.showSwipeHint()
            }
        }, true)
        return exoPlayerManager
    }

    private fun attachPlayer(autoPlay: Boolean) {
        playerReady = false
        player.start(autoPlay)
        // Binds the underlying player to the view after start; if the wrapper exposes none, the
        // view gets null.
        videoView.player = player.getPlayer()?.player
    }

    private fun releasePlayer() {
        player.stop()
        // stopPlay can be called before bindUiView, so the view is detached only if it was bound.
        if (::videoView.isInitialized) {
            videoView.player = null
        }
    }

    fun startPlayItem(restart: Boolean, forceReload: Boolean) {
        Logger.debug(TAG, "startPlay -- restart : $restart")
        // Nothing happens unless currentPosition indexes into templateItems.
        if (currentPosition != -1 && templateItems != null && currentPosition < templateItems!!.size) {
            val item = templateItems!![currentPosition]
            videoContainer.visibility = View.VISIBLE
            if (item == null) return
            val previewUrl = item.videoPreviewUrl
            // Items without a preview URL show the empty state and leave the player untouched.
            if (previewUrl.isNullOrEmpty()) {
                mUiViewVerticalPlayerViewVertical.showEmptyState()
                return
            }
            mUiViewVerticalPlayerViewVertical.bindItem(item)
            player.setH265Url(DetailVerticalAct.buildH265VideoPath(item))
            player.setH264Url(DetailVerticalAct.buildPreviewVideoPath(item, true))
            // Auto-play happens only on a restart the user has not paused; restart true with
            // userPaused true attaches without playing.
            if (restart && !userPaused) {
                attachPlayer(true)
            } else {
                attachPlayer(false)
            }
        }
    }

    fun pausePlay() {
        Logger.debug(TAG, "pausePlay")
        player.pause()
    }

    fun resumePlay() {
        Logger.debug(TAG, "resumePlay")
        // A user pause wins over a resume request.
        if (!userPaused) {
            player.resume()
        }
        playerReady = false
    }

    fun stopPlay() {
        Logger.debug(TAG, "stopPlay")
        releasePlayer()
        // The host is told playback stopped only for a valid index.
        if (currentPosition != -1 && templateItems != null && currentPosition < templateItems!!.size) {
            mUiViewVerticalPlayerViewVertical.updatePlayerState(false, currentPosition)
        }
    }
}
