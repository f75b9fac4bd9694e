/*
 * Shows a full-screen guide page that, half a second after each resume, swaps the guide layout for
 * a native ad slot. It swaps back after five seconds or when the ad closes, and only hides the ad
 * views if showing fails. Horizontal flings of more than 100 pixels go to the previous or next
 * guide page, and tapping the guide layout opens the next one. Every exit path first calls
 * resetNativeAd to cancel the timer, destroy the ad and clear its container. Touches reach a
 * GestureDetector in dispatchTouchEvent before normal dispatch, so swipes register over any child
 * view.
 */
package com.cydelor.home.guide

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.util.TextGradient
import com.cydelor.base.utils.ViewUtils
import com.cydelor.common.utils.Logger
import com.cydelor.home.HomeColorRes
import com.cydelor.plutussdk.Plutus
import ads.AdCallback
import ads.AdManager
import databinding.FullNativeAdBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FullNativeAdActivity : BaseEditActivity(), GestureDetector.OnGestureListener {
    private val logTag = "FullNativeAdActivity"
    private var gestureDetector: GestureDetector? = null

    private fun openSplashGuide3() {
        resetNativeAd()

        val postcard = ArouterHolder.getInstance().build("/home/splashguide3")
            .withString("open_from", "splash")
        RouteNavigator.navigate(postcard, this, false)
    }

    private fun setNativeAd() {
        // Returns early when the ad unit already reports showing, so a repeated resume neither
        // shows again nor starts a second timer.
        val isShowing = Plutus.getInstance().getScene("78").isShowing()
         if (isShowing) {
            Logger.debug(logTag, "setNativeAd:isShowing")
            return
        }
        Logger.debug(logTag, "setNativeAd")
        binding.adLayout.visibility = View.VISIBLE
        binding.adTag.visibility = View.VISIBLE
        binding.guideLayout.visibility = View.GONE

        // The layout has already switched to the ad slot even if no ad is ready; the five-second
        // timer below brings the guide back either way.
        adListener = guideAdCallback
        if (AdManager.isReady("78")) {
            AdManager.show(
                "78",
                adListener,
                binding.clAd
            )
        }

        // 5s后，自动显示引导图
        nativeAdJob = lifecycleScope.launch {
            delay(5000L)
            // The destroyed and isActive checks keep the timer from touching views after the
            // activity is gone or after resetNativeAd cancelled the job.
            if (!isActivityDestroyed() && isActive) {
                binding.adLayout.visibility = View.GONE
                binding.adTag.visibility = View.GONE
                binding.guideLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Holds the pending auto-return timer so resetNativeAd can cancel it; each setNativeAd call
     * replaces it.
     */
    private var nativeAdJob: Job? = null

    private val showNativeAdRunnable = Runnable { setNativeAd() }

    /**
     * isValid ties these callbacks to the activity not being destroyed; a close restores the
     * guide, while a failure only hides the ad views.
     */
    private val guideAdCallback: AdCallback = object : AdCallback {
        override fun onAdShowFailed() {
            Logger.debug(logTag, "onAdShowFailed")
            // guideLayout stays gone here, so after a failed show the guide reappears only when
            // the five-second timer fires.
            if (!isActivityDestroyed()) {
                binding.adLayout.visibility = View.GONE
                binding.adTag.visibility = View.GONE
            }
        }

        override fun onAdLoaded() {
            Logger.debug(logTag, "onBannerAdLoaded")
        }

        override fun onAdClosed() {
            if (!isActivityDestroyed()) {
                binding.adLayout.visibility = View.GONE
                binding.adTag.visibility = View.GONE
                binding.guideLayout.visibility = View.VISIBLE
            }
        }

        override fun onAdShown() {
        }

        override fun onAdClicked() {
        }

        override fun canShow(): Boolean {
            return !isActivityDestroyed()
        }
    }

    private var adListener: AdCallback? = guideAdCallback

    private fun initViews() {
        ViewUtils.setAlpha(binding.guideLayout, 1f)
        TextGradient.apply(binding.guideTitle, HomeColorRes.gradientStart, HomeColorRes.gradientEnd)
    }

    /**
     * Undoes what setNativeAd set up and runs before every navigation and on finish or back press;
     * the null-safe cancel lets it run when no timer was started.
     */
    private fun resetNativeAd() {
        adListener = null
        binding.root.removeCallbacks(showNativeAdRunnable)
        nativeAdJob?.cancel()
        nativeAdJob = null
        binding.adLayout.visibility = View.GONE
        binding.adTag.visibility = View.GONE
        AdManager.destroy("78")
        binding.clAd.removeAllViews()
    }

    /**
     * Every event reaches the gesture detector first, so a fling is seen whichever child handles
     * the touch; ACTION_MOVE is then consumed here and never reaches the views.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        Logger.debug(logTag, "dispatchTouchEvent:" + event.action)
        val handled = gestureDetector?.onTouchEvent(event) == true
        if (event.action == MotionEvent.ACTION_MOVE) {
            return true
        }
        if (handled && event.action == MotionEvent.ACTION_UP) {
            event.action = MotionEvent.ACTION_CANCEL
        }
        return super.dispatchTouchEvent(event)
    }

    override fun finish() {
        super.finish()
        resetNativeAd()
        Logger.debug(logTag, "finish")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Logger.debug(logTag, "onBackPressed")
        resetNativeAd()
    }

    private val binding: FullNativeAdBinding by lazy {
        FullNativeAdBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // 1.全面屏的适配问题
        val statusHeight = statusBarHeightNotch
        // The status bar spacer is resized only when no default height is recorded or the measured
        // notch height differs from it.
        if ((Const.STATUS_HEIGHT_DEFAULT == null) || (statusHeight != Const.STATUS_HEIGHT_DEFAULT)) {
            binding.statusBarView.layoutParams.height = statusBarHeightNotch
        }

        // 2.设置相关UI的alpha
        initViews()

        // 3.获取手势
        Const.splashnativead = this
        // The activity is its own gesture listener, so onFling below drives swipe navigation.
        gestureDetector = GestureDetector(this, this)


        binding.guideLayout.setOnClickListener { openSplashGuide3() }
    }

    /**
     * Returning true from onDown lets GestureDetector keep tracking the gesture and later report
     * onFling.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // Without the down event there is no start point to measure the swipe from.
        if (e1 == null) return false
        // Example: a finger moving from x=300 to x=450 gives deltaX=150, a right swipe back to
        // splashguide2; a move of 80 pixels either way is left unhandled.
        val deltaX = e2.x - e1.x
        // 右滑
        if (deltaX > 100) {
            resetNativeAd()
            val postcard = ArouterHolder.getInstance().build("/home/splashguide2")
                .withString("open_from", "splash")
            RouteNavigator.navigateBack(postcard, this, true, true)
            return true
        }

        // 左滑
        if (deltaX < -100) {
            // For instance x=450 to x=300 gives -150, which opens splashguide3 just as tapping the
            // guide does.
            resetNativeAd()
            val postcard = ArouterHolder.getInstance().build("/home/splashguide3")
                .withString("open_from", "splash")
            RouteNavigator.navigate(postcard, this, false)
            return true
        }
        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Const.splashnativead === this) {
            Const.splashnativead = null
        }
    }

    override fun onResume() {
        // Each resume restores full alpha and schedules setNativeAd 500 ms later, so coming back
        // to this page runs the ad flow again.
        super.onResume()
        // 恢复为初始状态
        binding.guideTitle.alpha = 1f
        binding.guideImage.alpha = 1f
        binding.guideLayout.alpha = 1f

        // 延迟加载原生广告
        binding.root.postDelayed(showNativeAdRunnable, 500)
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // Scrolls are not consumed by the detector; only flings trigger navigation.
        return false
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }
}
