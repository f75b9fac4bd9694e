/*
 * First screen of the splash guide flow. It plays a channel-specific guide video over a
 * placeholder image, shows a banner ad to non-VIP users, and moves to the second guide page when
 * the next button is tapped or the user flings left. onCreate picks the resources and wires the
 * listeners. Each onResume clears the leaving flag, restarts the video and posts the banner setup
 * 500 ms later. leavePage is the shared teardown for navigation and finish: it sets leaving so the
 * ad callback refuses late shows. Back press opens an exit dialog whose confirm path finishes the
 * sibling splash activities held in Const and then closes this one.
 */
package com.cydelor.home.guide

import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import ads.AdCallback
import ads.AdManager
import ai.template.player.AiTemplatePlayer
import app.tracking2.EventTracker
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.AppPreferences
import com.cydelor.base.constance.Const
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.util.TextGradient
import com.cydelor.base.utils.PressEffect
import com.cydelor.common.utils.Logger
import com.cydelor.home.GuideVideoRes
import com.cydelor.home.HomeColorRes
import com.cydelor.home.HomeDimenRes
import com.cydelor.home.HomeDrawableRes
import com.cydelor.home.HomeIds
import com.cydelor.home.main.view.ExitDialog
import com.cydelor.plutussdk.Plutus
import viewbinding.SplashGuide1Binding
import splash.SplashCleaner
import java.util.Locale

/**
 * 引导启动页面 1
 */
class SplashGuide1Activity : BaseEditActivity(), GestureDetector.OnGestureListener {

    private val tag = "SplashGuide1Activity"

    /**
     * Created on first use by the play call in onCreate. It is stopped in leavePage and replayed
     * from onResume.
     */
    private val topBannerPlayer by lazy {
        AiTemplatePlayer(this)
    }
    private val binding by lazy { SplashGuide1Binding.inflate(layoutInflater) }

    /**
     * Resource ids chosen per channel in onCreate. onResume reuses them to replay the same video,
     * so they are 0 only before onCreate has run.
     */
    private var guideBackgroundRes = 0
    private var guideVideoRes = 0
    
    private var closeObserver: Observer<String>? = null
    // 界面离开标识
    private var leaving = false
    // 手势识别器，用于检测左滑跳转
    private lateinit var gestureDetector: GestureDetector
    // 广告开关
    private var adEnabled = true
    /**
     * One shared instance, so the removeCallbacks in leavePage cancels exactly the delayed post
     * queued by onResume.
     */
    private val bannerRunnable = Runnable { showBannerAfterDelay() }
    /**
     * Passed to AdManager.show. canShow turns false once leaving is set, so a banner that finishes
     * loading after the page is left is refused.
     */
    private val bannerListener: AdCallback = object : AdCallback {
        override fun canShow(): Boolean {
            return !leaving
        }

        override fun onAdLoaded() {
            Logger.debug(tag, "onBannerAdLoaded")
        }

        override fun onAdShown() {}

        override fun onAdClicked() {}

        override fun onAdShowFailed() {
            Logger.debug(tag, "onAdShowFailed")
        }

        override fun onAdClosed() {

        }

    }

    /**
     * Holds bannerListener while the page is active. leavePage sets it to null for non-VIP users
     * and onResume restores it, so a show started after leaving gets no callback.
     */
    private var adListener: AdCallback? = bannerListener

    /**
     * 调整Banner图片尺寸，使其适应容器
     */
    private fun adjustBannerImageSize() {
        // The layout is made visible even when the image has no drawable and no resizing happens.
        binding.bannerLayout.visibility = View.VISIBLE
        val imageView = binding.bannerLayout.findViewById<ImageView>(HomeIds.bannerImage)
        val containerHeight = resources.getDimensionPixelSize(HomeDimenRes.bannerHeight)
        
        // 获取图片的原始尺寸
        val drawable = imageView.drawable
        if (drawable != null) {
            val originalWidth = drawable.intrinsicWidth
            val originalHeight = drawable.intrinsicHeight
            
            // intrinsicHeight is -1 for drawables without an intrinsic size, and 0 would divide by
            // zero, so only positive heights are scaled.
            if (originalHeight > 0) {
                // 根据容器高度按比例计算宽度
                val calculatedWidth = (originalWidth * containerHeight) / originalHeight
                
                // 设置ImageView的布局参数
                val layoutParams = imageView.layoutParams
                layoutParams.width = calculatedWidth
                layoutParams.height = containerHeight
                imageView.layoutParams = layoutParams
            }
        }
    }

    /**
     * 处理下一步点击按钮
     * 跳转到第二页引导
     */
    private fun onNextButtonClicked(v: View?) {
        Logger.debug("PressUtil", "Next button clicked - navigating to guide page 2")
        // Teardown runs before navigating, so the pending banner post is cancelled and late ads
        // are refused while page 2 opens.
        leavePage()
        val nav = ArouterHolder.getInstance()
            .build("/home/splashguide2")
            .withString("open_from", "splash")
        RouteNavigator.navigate(nav, this, false)
        Logger.debug(tag, "Navigation to SplashGuide2Activity initiated")
    }

    /**
     * 处理关闭事件
     */
    private fun onCloseEvent(event: String?) {
        Logger.debug(tag, "Received close event: $event")
        // finish is this class's override, so leavePage runs again as part of closing.
        finish()
    }

    /**
     * Runs on exit-dialog confirm. Each sibling splash activity registered in Const is finished
     * and its reference nulled, so a repeated call skips it. This activity then closes through the
     * base back-press logic rather than the overridden onBackPressed, which would only reopen the
     * dialog.
     */
    private fun finishSplashFlow() {
        SplashCleaner.clear(applicationContext)

        Const.splashLoading?.let {
            it.finish()
            Const.splashLoading = null
        }

        Const.splashguide2?.let {
            it.finish()
            Const.splashguide2 = null
        }

        Const.splashguide3?.let {
            it.finish()
            Const.splashguide3 = null
        }

        Const.splashnativead?.let {
            it.finish()
            Const.splashnativead = null
        }

        // Below Android O the default back handling closes the page directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            super.onBackPressed()
            return
        }

        // When this is the task root, fragment back stacks are popped first and the activity
        // finishes with its exit transition only when no entries remain. When it is not the root,
        // default back handling applies.
        if (isTaskRoot) {
            val fragmentCount = supportFragmentManager
                .primaryNavigationFragment
                ?.childFragmentManager
                ?.backStackEntryCount
            // This is null when there is no primary navigation fragment. That case falls through
            // to checking only the activity's own fragment back stack.
            if (fragmentCount != null) {
                if (supportFragmentManager
                        .primaryNavigationFragment
                        ?.childFragmentManager
                        ?.backStackEntryCount == 0
                ) {
                    if (supportFragmentManager.backStackEntryCount == 0) {
                        finishAfterTransition()
                        return
                    } else {
                        super.onBackPressed()
                    }
                } else {
                    super.onBackPressed()
                }
            } else {
                if (supportFragmentManager.backStackEntryCount == 0) {
                    finishAfterTransition()
                    return
                } else {
                    super.onBackPressed()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 延迟显示Banner广告
     */
    private fun showBannerAfterDelay() {
        Logger.debug(tag, "Setting banner ad after 500ms delay")
        setBannerAd()
    }

    /**
     * 设置Banner广告
     */
    private fun setBannerAd() {
        Logger.debug(tag, "setBannerAd - Starting banner ad setup process")
        // 广告已处于展示状态时不重复触发显示
        val blockerPlacementId = Plutus.getInstance().getScene("97")
        if (blockerPlacementId.isShowing()) {
            Logger.debug(tag, "setBannerAd: Ad already showing, skipping setup")
            return
        }
        // 检查场景是否有效且广告可用
        if (AdManager.isEnabled("97") && adEnabled) {
            Logger.debug(tag, "Loading and showing banner ad for guide page 1")
            // The banner is placed in bannerContainer and reports through adListener. leavePage
            // later removes that view and destroys ids 97 and 111.
            AdManager.show("97", adListener, binding.bannerContainer, "111")
        } else {
            Logger.debug(tag, "Banner ad not shown - scene disabled or VIP user")
        }
        
        // 预加载第二页广告
        if (AdManager.isEnabled("112") && adEnabled) {
            // Loads with no callback, and only when scene 112 is not already ready, so repeated
            // resumes do not start duplicate loads.
            if (!AdManager.isReady("112")) {
                Logger.debug(tag, "Preloading ad for guide page 2")
                AdManager.load("112", null)
            } else {
                Logger.debug(tag, "Guide page 2 ad already ready")
            }
        } else {
            Logger.debug(tag, "Guide page 2 ad preload skipped - scene disabled or VIP user")
        }
        
        Logger.debug(tag, "setBannerAd completed successfully")
    }

    /**
     * 应用按钮相关特效
     * 设置按压动画和渐变颜色
     */
    private fun applyButtonEffects() {
        // 设置按钮容器按压动画
        PressEffect.setPressAnimation(binding.nextContainer, 1f)
        Logger.debug(tag, "Press animation set for next button container")
        
        // 为下一步按钮文本应用渐变颜色效果
        TextGradient.apply(
            binding.nextText,
            HomeColorRes.gradientStart,
            HomeColorRes.gradientEnd
        )
        Logger.debug(tag, "Gradient color effect applied to next button text")
    }

    /**
     * 离开页面处理
     * 清理资源和暂停媒体播放
     */
    private fun leavePage() {
        Logger.debug(tag, "whenLeaveThisPage - Starting page cleanup process")
        
        // 设置离开标志，防止广告在页面离开后显示
        leaving = true
        // Cancels the 500 ms banner post if the user leaves before it fires.
        binding.root.removeCallbacks(bannerRunnable)
        Logger.debug(tag, "Page leave flag set to true")
        
        // 释放视频播放器资源
        topBannerPlayer.stop()
        Logger.debug(tag, "Video player stopped and resources released")
        
        // For VIP users no banner was ever shown, so the listener is kept and no ad objects are
        // destroyed.
        if (!adEnabled) {
            Logger.debug(tag, "Ad not enabled, skipping ad cleanup")
            return
        }

        // 清空广告监听器
        adListener = null
        Logger.debug(tag, "Ad listener cleared")

        binding.bannerContainer.removeAllViews()

        // 释放广告加载任务
        AdManager.destroy("97")
        AdManager.destroy("111")
    }

    /**
     * 处理触摸事件分发，用于调试触摸事件。
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        Logger.debug(tag, "dispatchTouchEvent:" + ev.action)
        // 将事件交给手势识别器处理
        gestureDetector.onTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_UP -> {
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 重写 finish 方法，在页面退出时的处理逻辑。
     */
    override fun finish() {
        // leavePage can run here a second time after a navigation already called it. Each step
        // then repeats on the same player, container and ad ids.
        super.finish()
        Logger.debug(tag, "Activity finishing - starting cleanup process")
        leavePage()
        Logger.debug(tag, "Activity finish completed")
    }

    /**
     * 页面返回按钮按下时调用。
     */
    override fun onBackPressed() {
        Logger.debug(tag, "Back button pressed - showing exit confirmation dialog")
        val dialog = ExitDialog(this)
        // Logged on every back press, before the dialog appears. Cancel and dismiss do nothing, so
        // the page stays open.
        EventTracker.logEvent("exit_native_position")
        dialog.setCallback(object : ExitDialog.Callback {
            override fun onConfirm() {
                finishSplashFlow()
            }

            override fun onCancel() {

            }

            override fun onDismiss() {

            }

            override fun isDestroyed(): Boolean {
                // Lets the dialog check whether this activity has already been destroyed.
                return isActivityDestroyed()
            }

        })
        dialog.show()
    }

    /**
     * 页面创建时调用。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        if (savedInstanceState == null) {
            Logger.debug(tag, "首次启动 SplashGuide1Activity")
        } else {
            Logger.debug(tag, "从 savedInstanceState 重建 SplashGuide1Activity")
        }
        // 处理第四个点的显示：根据广告开关和VIP状态
        if (AdManager.isEnabled("78")) {
            if (!AppPreferences.isVipOrDebug(false)) {
                // 广告开关打开且不是VIP用户：显示第四个点
                binding.fourthDot.visibility = View.VISIBLE
                Logger.debug(tag, "Non-VIP user: showing 4th dot for full-screen ad")
            } else {
                // VIP用户：隐藏第四个点，不加载广告
                binding.fourthDot.visibility = View.GONE
                Logger.debug(tag, "VIP user: hiding 4th dot, no ads")
            }
        } else {
            // 广告开关关闭：隐藏第四个点
            binding.fourthDot.visibility = View.GONE
            Logger.debug(tag, "Full-screen ad scene disabled: hiding 4th dot")
        }

        // Registered so other splash screens can finish this page. onDestroy clears it only when
        // it still points to this instance.
        Const.splashguide1 = this
        Logger.debug(tag, "onCreate - SplashGuide1Activity initialized")

        // 根据渠道设置引导页背景和视频
        val channelId: String = AppPreferences.getChannelId(this)
        // Locale.ROOT keeps the comparison stable on devices whose locale changes how "i" is
        // upper-cased. Channel "in" therefore always matches "IN".
        val appChannel = channelId.uppercase(Locale.ROOT)
        if ("IN".equals(appChannel)) {
            guideBackgroundRes = HomeDrawableRes.guideBgIndia
            guideVideoRes = GuideVideoRes.videoIndia
            Logger.debug(tag, "Using India-specific guide resources")
        } else {
            guideBackgroundRes = HomeDrawableRes.guideBgDefault
            guideVideoRes = GuideVideoRes.videoDefault
            Logger.debug(tag, "Using default guide resources")
        }

        // 设置引导页背景图，视频开始播放后隐藏
        binding.guideBackground.setImageResource(guideBackgroundRes)
        Logger.debug(tag, "Guide background image set")

        // 播放引导视频
        topBannerPlayer.play(binding.videoGuide,
            "android.resource://${packageName}/${guideVideoRes}", 0f) {
                // Runs when playback starts, so the still image covers the screen until the first
                // video frame. Nothing shown here makes the image visible again.
                binding.guideBackground.visibility = View.GONE
                Logger.debug(tag, "Guide video started, background image hidden")
            }

        // 初始化手势识别器，用于检测左滑跳转到下一页
        gestureDetector = GestureDetector(this, this)
        Logger.debug(tag, "Gesture detector initialized")
        
        // 设置广告显示标识，非 VIP 用户显示广告。
        adEnabled = !AppPreferences.isVipOrDebug(false)
        val mIsOpenAd = adEnabled
        Logger.debug(tag, "Ad display setting: mIsOpenAd=${mIsOpenAd} (VIP=${AppPreferences.isVipOrDebug(false)})")

        // 设置下一步按钮点击事件
        binding.nextContainer.setOnClickListener { v -> onNextButtonClicked(v) }
        
        // 应用按钮相关特效
        applyButtonEffects()

        // 创建关闭事件的观察者
        closeObserver = Observer { event: String? -> onCloseEvent(event) }

        // 调整Banner图片尺寸
        adjustBannerImageSize()
    }

    /**
     * 页面销毁时调用。
     */
    override fun onDestroy() {
        super.onDestroy()
        // An identity check, so an older instance being destroyed does not clear a newer
        // instance's registration.
        if (Const.splashguide1 === this) {
            Const.splashguide1 = null
        }
    }

    /**
     * 手势识别器：按下事件回调
     */
    override fun onDown(e: MotionEvent): Boolean {
        // Tells the detector the gesture was accepted. dispatchTouchEvent ignores the result
        // either way.
        return true
    }

    /**
     * 手势识别器：按压反馈回调
     */
    override fun onShowPress(e: MotionEvent) {
        // 不需要处理
    }

    /**
     * 手势识别器：单击事件回调
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    /**
     * 手势识别器：长按事件回调
     */
    override fun onLongPress(e: MotionEvent) {
        Logger.debug(tag, "Long press detected at (${e.x}, ${e.y})")
    }

    /**
     * 手势识别器：滚动事件回调
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    /**
     * 手势识别器：滑动事件回调
     * 检测左右滑动：左滑跳转到下一页，右滑仅记录日志
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        Logger.debug(tag, "onFling detected - velocityX: $velocityX, velocityY: $velocityY")
        
        // Without the starting event there is no distance to measure, so the fling is ignored.
        if (e1 == null) {
            Logger.warn(tag, "onFling: Invalid motion events (e1 or e2 is null)")
            return false
        }

        // Only horizontal travel in raw pixels counts; velocity and vertical movement are not
        // checked. For example, a down at x=500 and an up at x=350 give deltaX = -150, which is
        // below -100 and so navigates.
        val deltaX = e2.x - e1.x
        Logger.debug(tag, "Swipe deltaX: $deltaX pixels")

        // 左滑检测：向左滑动（deltaX 为负值）
        if (deltaX < -100f) {
            Logger.debug(tag, "Left swipe detected (deltaX: $deltaX) - navigating to next page")
            // This is the same teardown-then-navigate sequence as the next button.
            leavePage()
            val nav = ArouterHolder.getInstance()
                .build("/home/splashguide2")
                .withString("open_from", "splash")
            RouteNavigator.navigate(nav, this, false)
            return true
        }

        // 右滑检测：向右滑动（deltaX 为正值）
        if (deltaX > 100f) {
            // A rightward swipe beyond 100 px is only logged and returns false.
            Logger.debug(tag, "Right swipe detected (deltaX: $deltaX) - feature not implemented")
        }

        return false
    }

    /**
     * 重写 onTouchEvent 方法，直接交给父类处理。
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }

    // ========== 生命周期管理 ==========
    /**
     * 页面恢复时调用，重新启动视频播放和更新UI状态。
     */
    override fun onResume() {
        super.onResume()
        Logger.debug(tag, "onResume - Activity resuming to foreground")
        
        // 重置离开标志
        leaving = false
        adListener = bannerListener
        Logger.debug(tag, "Page leave flag reset to false")
        
        // 重新启动视频
        topBannerPlayer.play(binding.videoGuide,
            "android.resource://${packageName}/${guideVideoRes}", 0f) {
            binding.guideBackground.visibility = View.GONE
            Logger.debug(tag, "Guide video restarted, background image hidden")
        }
        
        // 更新UI组件透明度
        binding.nextText.alpha = 1f
        binding.nextButton.alpha = 1f
        binding.nextContainer.alpha = 1f
        Logger.debug(tag, "UI components alpha restored to 1.0")

        // 发送用户行为分析事件
        EventTracker.logEvent("guide_first_show")
        Logger.debug(tag, "Guide first show event sent")

        // 延迟 500ms 显示Banner广告
        binding.root.postDelayed(bannerRunnable, 500L)
        
        Logger.debug(tag, "onResume completed successfully")
    }
}
