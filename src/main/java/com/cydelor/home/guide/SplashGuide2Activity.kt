/*
 * Second onboarding guide screen: it picks a cover image and video by channel, plays the video
 * over the cover, animates the title and next button, and loads a banner ad half a second after
 * each resume. Moving forward (next button or left fling) routes to either the third guide or a
 * full-screen native ad page, and a right fling routes back to the first guide. Every exit path
 * calls releaseAds first, which sets leaving so the listener's canShowAd refuses late banners and
 * stops the video. Touch dispatch feeds the gesture detector before the view tree sees each event.
 */
package com.cydelor.home.guide

import ads.AdCallback
import ads.AdManager
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.util.AnimUtils
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.utils.PressEffect
import com.cydelor.common.utils.Logger
import com.cydelor.home.HomeAnimRes
import com.cydelor.home.guide.HomeDimens
import com.cydelor.home.HomeDrawableRes
import com.cydelor.home.HomeIds
import com.cydelor.home.HomeRawRes
import com.cydelor.plutussdk.Plutus
import databinding.ActivitySplashGuide2Binding
import ai.template.player.AiTemplatePlayer
import app.tracking2.EventTracker
import java.util.Locale

class SplashGuide2Activity :BaseEditActivity(), GestureDetector.OnGestureListener {
    private val tag: String = "SplashGuide2Activity"
    /**
     * Set by releaseAds and cleared in onResume; the banner listener returns its negation from
     * canShowAd, so a banner arriving after navigation began is refused.
     */
    private var leaving = false
    private val topBannerPlayer by lazy { AiTemplatePlayer(this) }
    private val binding by lazy { ActivitySplashGuide2Binding.inflate(layoutInflater) }

    private var imageResId = 0
    private var videoResId = 0
    private var gestureDetector: GestureDetector? = null
    /**
     * Fixed once in onCreate from the VIP-or-debug check; it gates banner and "113" loading and
     * whether releaseAds clears ad state.
     */
    private var adsEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        Logger.debug(tag, "onCreate")
        // Publishes this instance through a shared static field so other code can reach this
        // screen.
        Const.splashguide2 = this
        // Uppercasing makes the match case-insensitive, so a stored "in" still selects the India
        // image and video.
        val channelId = AppPreferences.getChannelId(this).uppercase(Locale.ROOT)
        if ("IN" == channelId) {
            imageResId = HomeDrawableRes.guideImageIndia
            videoResId = HomeRawRes.guideVideoIndia
        } else {
            imageResId = HomeDrawableRes.guideImage
            videoResId = HomeRawRes.guideVideo
        }
        binding.ivCover.setImageResource(imageResId)
        gestureDetector = GestureDetector(this, this)

        adsEnabled = !AppPreferences.isVipOrDebug(false)
        // The cover image stays visible until the player's callback fires and hides it.
        topBannerPlayer.play(binding.videoGuide, "android.resource://$packageName/$videoResId", 0f) { binding.ivCover.visibility = View.GONE }

        binding.btnNext.setOnClickListener {
            // Goes to the ad page only when slot "78" is enabled and the user is not VIP or debug,
            // otherwise to the third guide.
            var path = "/home/splashguide3"
            if (AdManager.isEnabled("78") && !AppPreferences.isVipOrDebug(false)) {
                path = "/home/fullscreennativead"
            }
            // 点击时，清空所有广告
            releaseAds()

            RouteNavigator.navigate(
                ArouterHolder.getInstance().build(path)
                    .withString("open_from", "splash"), this, false
            )
        }

        // The ad tag follows the same condition that sends the next button to the ad page.
        if (AdManager.isEnabled("78")) {
            if (!AppPreferences.isVipOrDebug(false)) {
                binding.ivAdTag.visibility = View.VISIBLE
            } else {
                binding.ivAdTag.visibility = View.GONE
            }
        } else {
            binding.ivAdTag.visibility = View.GONE
        }

        startEntryAnimation()
        //Open NextPage Event
        eventObserver = Observer<String> {
            Logger.debug(tag, "event_key:$it")
            finish()
        }
        fitGuideImage()

    }

    private fun fitGuideImage() {
        binding.layoutGuideImage.visibility = View.VISIBLE
        val tv = binding.layoutGuideImage.findViewById<ImageView>(HomeIds.ivGuideImage)
        val height = resources.getDimensionPixelSize(HomeDimens.guideImageHeight)
        val drawable = tv.drawable
        if (drawable != null) {
            val intrinsicWidth = drawable.intrinsicWidth
            val intrinsicHeight = drawable.intrinsicHeight
            if (intrinsicHeight > 0) {
                // Keeps the drawable's aspect ratio at the fixed dimen height, e.g. 300x200 at
                // height 400 gives 300*400/200 = 600; multiplying before the integer divide keeps
                // precision, and a non-positive intrinsic height is skipped to avoid dividing by
                // zero.
                val matchWidth = intrinsicWidth * height / intrinsicHeight
                //设置图片高度
                val imageViewParams = tv.layoutParams
                imageViewParams.width = matchWidth
                imageViewParams.height = height
                tv.layoutParams = imageViewParams
            }
        }
    }

    /**
     * 入场动画
     */
    private fun startEntryAnimation() {
        PressEffect.setPressAnimation(binding.btnNext, 1f)
        AnimUtils.applyAnim(binding.tvTitle, HomeAnimRes.entryAnimStart, HomeAnimRes.entryAnimEnd)
    }

    override fun onResume() {
        super.onResume()
        leaving = false
        adListener = bannerListener
        // Restarts the video on every resume, since releaseAds stops it before leaving for another
        // page.
        topBannerPlayer.play(binding.videoGuide, "android.resource://$packageName/$videoResId", 0f) { binding.ivCover.visibility = View.GONE }
        binding.tvTitle.alpha = 1f
        binding.tvDesc.alpha = 1f
        binding.btnNext.alpha = 1f
        // Banner loading is deferred 500 ms through the root view's message queue.
        binding.root.postDelayed({ if (!leaving) loadBannerAd() }, 500)

        EventTracker.logEvent("guide_second_show")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Const.splashguide2 === this) {
            Const.splashguide2 = null
        }
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        Logger.debug(tag, "dispatchTouchEvent:" + ev.action)
        // The detector sees every event first so flings register even over children; MOVE events
        // are then swallowed, while DOWN and UP still dispatch so button taps work. An UP that ends
        // a fling is dispatched as CANCEL, so the swipe is not also a tap.
        val handled = gestureDetector?.onTouchEvent(ev) == true
        if (ev.action == MotionEvent.ACTION_MOVE)
            return true;
        if (handled && ev.action == MotionEvent.ACTION_UP)
            ev.action = MotionEvent.ACTION_CANCEL
        return super.dispatchTouchEvent(ev)
    }

    private var eventObserver: Observer<String>? = null

    override fun finish() {
        super.finish()
        // Runs after super.finish, so finishing from the event observer also clears the ads.
        releaseAds()
        Logger.debug(tag, "finish")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Logger.debug(tag, "onBackPressed")
        releaseAds()
    }

    override fun onDown(e: MotionEvent): Boolean {
        // Returning true lets the detector keep tracking the gesture so onFling can fire.
        return true
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // e1 may be null when the detector lacks the down event; velocity is ignored and only
        // horizontal travel past 100 px counts, so dx -150 goes forward, +150 goes back and -50
        // does nothing.
        if (e1 != null) {
            val dx: Float = e2.x - e1.x
            if (dx < -100) {
                //左滑
                releaseAds()
                var path = "/home/splashguide3"
                if (AdManager.isEnabled("78")) {
                    path = "/home/fullscreennativead"
                }
                RouteNavigator.navigate(
                    ArouterHolder.getInstance().build(path)
                        .withString("open_from", "splash"), this, false
                )
                return true
            } else if (dx > 100) {
                //向右滑
                releaseAds()
                // Returns to the first guide through navigateBack rather than a forward
                // navigation.
                RouteNavigator.navigateBack(ArouterHolder.getInstance()
                    .build("/home/splashguide1")
                    .withString("open_from", "splash"), this, true, true)
                return true
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    private fun loadBannerAd() {
        // An already showing "98" banner returns early, which also skips the "113" preload below.
        if (Plutus.getInstance().getScene("98").isShowing()) {
            Logger.debug(tag, "setBannerAd:isShowing")
            return
        }

        if (AdManager.isEnabled("98") && adsEnabled) {
            AdManager.show("98", adListener, binding.bannerContainer, "112")
        }

        // Preloads "113" without a listener only when it is not already loaded.
        if (AdManager.isEnabled("113") && adsEnabled && (!(AdManager.isReady("113")))) {
            AdManager.load("113", null)
        }
    }

    private val bannerListener: AdCallback = object : AdCallback {
        override fun onAdClicked() {
        }

        override fun onAdClosed() {
        }

        override fun onAdShowFailed() {
            Logger.debug(tag, "onAdShowFailed")
        }

        override fun onAdShown() {
        }

        override fun canShow(): Boolean {
            // Refuses the ad once releaseAds has flagged the screen as leaving.
            return !leaving
        }

        override fun onAdLoaded() {
            Logger.debug(tag, "onBannerAdLoaded")
        }
    }

    private var adListener: AdCallback? = bannerListener

    private fun releaseAds() {
        leaving = true
        topBannerPlayer.stop()
        // leaving and the video stop apply even when ads are off; the early return only skips ad
        // cleanup.
        if (!adsEnabled) {
            return
        }
        adListener = null
        binding.bannerContainer.removeAllViews()
        AdManager.destroy("98")
        AdManager.destroy("112")
    }

}
