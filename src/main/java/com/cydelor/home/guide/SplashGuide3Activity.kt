/*
 * Shows the third onboarding screen: a guide video, a gradient title, a start button and, for
 * users who are not VIP or debug, a banner ad slot. onCreate chooses the video by channel, starts
 * playback and sets up gestures. onResume restarts the video and loads the banner half a second
 * later. A right swipe, caught by a GestureDetector that dispatchTouchEvent feeds, goes back to a
 * full-screen native ad page or to the second guide screen. The start button finishes the earlier
 * guide activities held in Const and opens the subscription or main page, and every exit path
 * calls clearBannerAd.
 */
package com.cydelor.home.guide

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.GuideSubscribeManager
import com.cydelor.base.util.TextGradient
import com.cydelor.base.util.RouteNavigator
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import com.cydelor.home.HomeColorRes
import com.cydelor.home.guide.HomeDimens
import com.cydelor.home.HomeDrawableRes
import com.cydelor.home.HomeIds
import com.cydelor.home.HomeRawRes
import com.cydelor.plutussdk.Plutus
import ads.AdCallback
import ads.AdManager
import app.tracking2.EventTracker
import databinding.ActivitySplashGuide3Binding
import ai.template.player.AiTemplatePlayer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

class SplashGuide3Activity : BaseEditActivity(), GestureDetector.OnGestureListener {

    private val logTag = "SplashGuide3Activity"
    private var guideBgRes: Int = 0
    /**
     * Raw resource id of the guide video, chosen once in onCreate from the channel and reused by
     * onResume to build the same resource URI.
     */
    private var guideImageRes = 0

    private val topBannerPlayer by lazy { AiTemplatePlayer(this) }
    private val binding: ActivitySplashGuide3Binding by lazy {
        ActivitySplashGuide3Binding.inflate(
            layoutInflater
        )
    }
    /**
     * Set in onCreate to the inverse of isVipOrDebug(false); it gates both loading the banner and
     * tearing it down in clearBannerAd.
     */
    private var allowBannerAd: Boolean = true

    private var gestureDetector: GestureDetector? = null
    private var finishObserver: Observer<String?>? = null

    /**
     * True from onResume until the next clearBannerAd; the banner listener's isPaused reports the
     * negation.
     */
    private var isGuideResumed = false
    private var bannerLoadJob: Job? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        Logger.debug(logTag, "onCreate")
        // Stores this instance in the shared Const slot, the same pattern onGuideButtonClick uses
        // to finish the earlier guide screens.
        Const.splashguide3 = this
        // The page indicator is visible only when ad id "78" is enabled and the user is not VIP or
        // debug; both other branches hide it.
        if (AdManager.isEnabled("78")) {
            if (!AppPreferences.isVipOrDebug(false)) {
                binding.adPageIndicator.visibility = View.VISIBLE
            } else {
                binding.adPageIndicator.visibility = View.GONE
            }
        } else {
            binding.adPageIndicator.visibility = View.GONE
        }
        finishObserver = Observer { key -> onFinishEvent(key) }
        val channelId = AppPreferences.getChannelId(this)
        // Comparison uppercases the channel, so "in" or "In" also selects the IN background and
        // video; any other channel gets the default pair.
        if ("IN".equals(channelId.uppercase(Locale.ROOT))) {
            guideBgRes = HomeDrawableRes.guideBgIn
            guideImageRes = HomeRawRes.guideVideoIn
        } else {
            guideBgRes = HomeDrawableRes.guideBg
            guideImageRes = HomeRawRes.guideVideo
        }
        // The trailing lambda hides videoCover, so the cover stays over the video until it runs.
        topBannerPlayer.play(
            binding.videoGuide,
            "android.resource://${packageName}/${guideImageRes}",
            0f
        ) { binding.videoCover.visibility = View.GONE }

        // The activity is its own listener; the detector only sees events because
        // dispatchTouchEvent forwards every one to it.
        gestureDetector = GestureDetector(this, this)
        allowBannerAd = !AppPreferences.isVipOrDebug(false)
        binding.btnStart.setOnClickListener {
            onGuideButtonClick(
                it
            )
        }
        initViews()
        fitGuideImage()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Const.splashguide3 === this) {
            Const.splashguide3 = null
        }
    }

    /**
     * Sizes the top guide image to the fixed HomeDimens.guideTopHeight while keeping the
     * drawable's aspect ratio, e.g. a 600x300 drawable with a 200px target gets width 600*200/300
     * = 400 (integer division truncates). Nothing changes when there is no drawable or its
     * intrinsic height is not positive.
     */
    private fun fitGuideImage() {
        binding.guideTopLayout.visibility = View.VISIBLE
        // 获取图片资源
        val imageView = binding.guideTopLayout.findViewById<ImageView>(HomeIds.ivGuideTop)
        val height = this@SplashGuide3Activity.resources.getDimensionPixelSize(HomeDimens.guideTopHeight)
        val drawable = imageView.getDrawable()
        if (drawable != null) {
            val width = drawable.getIntrinsicWidth()
            val height1 = drawable.getIntrinsicHeight()
            if (height1 > 0) {
                val newWidth = (width * height) / height1
                val layoutParams: ViewGroup.LayoutParams = imageView.getLayoutParams()
                layoutParams.width = newWidth
                layoutParams.height = height
                imageView.setLayoutParams(layoutParams)
            }
        }
    }

    override fun finish() {
        // super.finish runs first, then the video and banner are released; onFinishEvent also ends
        // here.
        super.finish()
        clearBannerAd()
        Logger.debug(logTag, "finish")
    }

    @SuppressLint("GestureBackNavigation")
    override fun onBackPressed() {
        super.onBackPressed()
        Logger.debug(logTag, "onBackPressed")
        clearBannerAd()
    }

    override fun onResume() {
        super.onResume()
        isGuideResumed = true
        bannerAdListener = guideBannerListener
        topBannerPlayer.play(
            binding.videoGuide,
            "android.resource://${packageName}/${guideImageRes}",
            0f
        ) { binding.videoCover.visibility = View.GONE }
        // Title, subtitle and button are reset to full opacity each time the screen is resumed.
        binding.tvTitle.alpha = 1f
        binding.tvSubtitle.alpha = 1f
        binding.btnStart.alpha = 1f
        EventTracker.logEvent("guide_third_show")
        // The load waits 500 ms in lifecycleScope, so it is cancelled if the activity is destroyed
        // before the delay ends.
        bannerLoadJob = lifecycleScope.launch {
            delay(500)
            loadBannerAd()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        Logger.debug(logTag, "dispatchTouchEvent:" + ev.action)
        val handled = gestureDetector?.onTouchEvent(ev) == true
        // ACTION_MOVE is consumed here and never reaches child views, while down and up still pass
        // through, so taps on the start button keep working. An UP that ends a fling is dispatched
        // as CANCEL, so the swipe is not also a tap.
        if (ev.action == MotionEvent.ACTION_MOVE) {
            return true
        }
        if (handled && ev.action == MotionEvent.ACTION_UP) {
            ev.action = MotionEvent.ACTION_CANCEL
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun initViews() {
        com.cydelor.base.utils.PressEffect.setPressAnimation(binding.btnStart, 1f)
        TextGradient.apply(
            binding.tvTitle,
            HomeColorRes.gradientStart,
            HomeColorRes.gradientEnd
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    override fun onDown(e: MotionEvent): Boolean {
        // Returning true on down lets the detector keep tracking the gesture so onFling can fire.
        return true
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {

    }

    /**
     * Only a fling whose final x is more than 100 px right of its down x navigates; velocity and
     * vertical movement are ignored. Example: down at x=50, up at x=200 gives 150 > 100 and routes
     * back; a leftward fling or a null e1 returns false.
     */
    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        if (e1 != null) {
            if (e2.x - e1.x > 100f) {
                Logger.debug(logTag, "isShowSplashGuideDialog" + AppPreferences.isShowSplashGuide)
                clearBannerAd()
                // Same condition as the page indicator in onCreate: with ad "78" on for a non-VIP
                // user the previous page is the full-screen native ad, otherwise the second guide.
                val paths =
                    if (AdManager.isEnabled("78") && !AppPreferences.isVipOrDebug(false)) {
                        "/home/fullscreennativead"
                    } else {
                        "/home/splashguide2"
                    }
                val guide = ArouterHolder.getInstance().build(paths)
                    .withString("open_from", "splash")
                RouteNavigator.navigateBack(guide, this, true, true)
                return true
            }
        }
        return false
    }

    private fun onFinishEvent(key: String?) {
        Logger.debug(logTag, "event_key:" + key)
        finish()
    }

    /**
     * ClickUtils.canClick drops repeated taps. The method marks the splash guide as done and
     * finishes and nulls each earlier guide or native-ad activity still held in Const. It then
     * opens the subscription page when both subscription flags allow it, first telling
     * GuideSubscribeManager it comes from the guide; otherwise it opens the main page.
     */
    private fun onGuideButtonClick(view: View) {
        if (!ClickUtils.canClick()) {
            return
        }
        AppPreferences.setShowSplashGuide(false)
        clearBannerAd()
        val splashguide1 = Const.splashguide1
        if (null != splashguide1) {
            splashguide1.finish()
            Const.splashguide1 = null
        }
        val splashguide2 = Const.splashguide2
        if (null != splashguide2) {
            splashguide2.finish()
            Const.splashguide2 = null
        }
        val splashnativead = Const.splashnativead
        if (null != splashnativead) {
            splashnativead.finish()
            Const.splashnativead = null
        }
        if (AppPreferences.shouldShowSubscriptionPage() && AppPreferences.isIapShow) {
            GuideSubscribeManager.setFromGuide(true)
            val postcard = ArouterHolder.getInstance().build("/other/subscribe")
                .withString("open_from", "splash")
            RouteNavigator.navigate(postcard, this, false)
        } else {
            val postcard = ArouterHolder.getInstance().build("/home/main")
                .withString("open_from", "splash")
            RouteNavigator.navigate(postcard, this, false)
        }
    }

    /**
     * Only show failure and load are logged, and isPaused follows isGuideResumed. bannerAdListener
     * holds it while the page shows: clearBannerAd drops it and onResume restores it.
     */
    private val guideBannerListener: AdCallback = object : AdCallback {
        override fun onAdClicked() {

        }

        override fun onAdClosed() {

        }

        override fun onAdShowFailed() {
            Logger.debug(logTag, "onAdShowFailed")
        }

        override fun onAdShown() {

        }

        override fun onAdLoaded() {
            Logger.debug(logTag, "onBannerAdLoaded")
        }

        override fun canShow(): Boolean {
            return isGuideResumed
        }
    }

    private var bannerAdListener: AdCallback? = guideBannerListener

    private fun loadBannerAd() {
        // If the chained Plutus check for "99" is true, loading is skipped and only logged.
        if (Plutus.getInstance().getScene("99").isShowing()) {
            Logger.debug(logTag, "setBannerAd:isShowing")
            return
        }
        val isGuideBookLocal = AdManager.isEnabled("99")
        // The banner is requested only when id "99" is enabled and allowBannerAd is true, into
        // bannerContainer with "113" as the last argument.
        if (isGuideBookLocal && allowBannerAd) {
            AdManager.show(
                "99",
                bannerAdListener,
                binding.bannerContainer,
                "113"
            )
        }
    }

    /**
     * May run more than once on one exit path. The resumed flag and video stop always run;
     * dropping the listener, clearing the container and destroying "99" and "113" run only when
     * banners were allowed.
     */
    private fun clearBannerAd() {
        isGuideResumed = false
        bannerLoadJob?.cancel()
        topBannerPlayer.stop()
        if (!allowBannerAd) {
            return
        }
        bannerAdListener = null
        binding.bannerContainer.removeAllViews()
        AdManager.destroy("99")
        AdManager.destroy("113")
    }
}
