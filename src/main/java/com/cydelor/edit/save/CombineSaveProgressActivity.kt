/*
 * Shows a five-second countdown screen while, for a video fusion source, an export runs in the
 * background, and then opens the share page once both are done. onCreate picks the mode from the
 * fusion path, starts PreviewExportHelper when needed, and starts a ValueAnimator. The export
 * callback and the animator's end callback each set their own flag, and whichever finishes last
 * calls goToSharePage. Non-VIP users see a banner ad in the header, which is torn down before
 * leaving. Either back path sets backPressed, which blocks any later jump to the share page, and
 * cancels the countdown and the export.
 */
package com.cydelor.edit.save

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Point
import android.os.Bundle
import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.util.navigate
import com.cydelor.base.utils.ViewUtils
import com.cydelor.common.utils.Logger
import com.cydelor.edit.PreviewExportHelper
import ads.AdManager
import ads.AdCallback
import app.tracking2.EventTracker
import databinding.ActivityCombineSaveProgressBinding
import java.io.File

class CombineSaveProgressActivity : BaseEditActivity() {

    companion object {
        private const val EMPTY_AD_VIEW_BANNER = "26"
        private const val AD_VIEW_BANNER_CROSS = "104"
        private const val EMPTY_AD_VIEW_PORTRAIT_BANNER_SAVE = "31"
        private const val EMPTY_AD_VIEW_PORTRAIT_BANNER_SAVE_CROSS = "105"
    }

    private val tag = "CombineSaveProgressActivity"
    private lateinit var binding: ActivityCombineSaveProgressBinding
    /**
     * Kept so back handling can cancel the countdown; it is assigned only after start() in
     * onCreate.
     */
    private var progressAnimator: ValueAnimator? = null
    /**
     * Set by both back paths. Once it is true, goToSharePage returns early, so a late export or
     * countdown callback cannot navigate away from a closing screen.
     */
    private var backPressed: Boolean = false
    private var exportHelper: PreviewExportHelper? = null
    /**
     * Path of the finished video: the export result for an mp4 fusion source, otherwise the
     * key_mv_path extra. It is passed to the share page, or deleted by the top-bar back.
     */
    private var mvPath: String? = null
    /**
     * This flag and exportFinished form a rendezvous. Each callback sets its own flag and
     * navigates only if the other is already set, so the share page opens after both the 5 s
     * countdown and the export.
     */
    private var countdownFinished: Boolean = false
    private var exportFinished: Boolean = false
    /**
     * True only when fusion_resource_path ends in ".mp4", ignoring case. A null path gives false,
     * and then no export runs.
     */
    private var isMp4Source = false
    /**
     * Filled in onResume from the intent and read by the export success callback. Before onResume
     * they hold 0 and "".
     */
    private var templateCategory = 0
    private var templateKey = ""

    // banner广告加载监听
    private var bannerListener: AdCallback? = object : AdCallback {
        // Reveals contentLayout when either the primary or the cross banner is ready, but only if
        // the activity is not yet destroyed.
        override fun onAdLoaded() {
            Logger.debug(tag, "onBannerAdLoaded")
            if (!isActivityDestroyed()) {
                // 只要有广告是loaded的，就可以展示
                if (AdManager.isReady(EMPTY_AD_VIEW_BANNER)
                    || AdManager.isReady(AD_VIEW_BANNER_CROSS)) {
                    Logger.debug(tag, "onBannerAdLoaded canshow")
                    binding.contentLayout.visibility = View.VISIBLE
                }
            }
        }
        override fun onAdClicked() {
            if (!isFinishing) {
            }
        }
        // Tells the ad side not to show anything once the activity is destroyed.
        override fun canShow(): Boolean {
            return !isActivityDestroyed()
        }

        override fun onAdClosed() {

        }

        override fun onAdShown() {
        }

        override fun onAdShowFailed() {

        }
    }

    private fun deleteFusionResource() {
        // Posts "ignore" on the finishResultPage bus, then deletes the file at
        // fusion_resource_path. A missing extra or a missing file is skipped silently.
        LiveEventBus.get("finishResultPage", String::class.java).post("ignore")

        val fusionResPath = intent.getStringExtra("fusion_resource_path")
        if (fusionResPath != null && File(fusionResPath).exists()) {
            File(fusionResPath).delete()
        }
    }

    private fun goToSharePage() {
        Logger.debug(tag, "goToSharePage")
        // The countdown and export callbacks can still arrive after the user has backed out, so
        // this guard stops them from navigating.
        if (backPressed) {
            return
        }
        // 保存时先移除广告
        removeBannerAd()
        deleteFusionResource()
        // Forwards the template extras from this intent unchanged, along with the video path and a
        // fixed "preview_page" origin. template_ratio defaults to 1 and template_category to 0
        // when absent.
        ArouterHolder.getInstance().build("/edit/combineshare")
            .withString("key_mv_path", mvPath)
            .withString("key_mv_from", "preview_page")
            .withFloat("template_ratio", intent.getFloatExtra("template_ratio", 1f))
            .withString("template_id", intent.getStringExtra("template_id"))
            .withString("template_group", intent.getStringExtra("template_group"))
            .withParcelable(
                "key_mv_entry_info",
                intent.getParcelableExtra<TemplateItem>("key_mv_entry_info")
            )
            .withInt("template_category",
                intent.getIntExtra("template_category", 0))
            .withParcelable("video_preview_resolution",
                intent.getParcelableExtra<Point>("video_preview_resolution"))
            .withString("fusion_resource_path",
                intent.getStringExtra("fusion_resource_path"))
            .navigate(this, true)
    }

    // region top bar
    private fun setupTopBar() {
        // Sets the divider to the notch status bar height only when that height differs from the
        // default constant.
        if (statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
            binding.divider.layoutParams.height = statusBarHeightNotch
        }
        ViewUtils.setClickEffect(binding.iconView, 1.0f)
        binding.iconView.setOnClickListener { onBackClicked(it) }
    }

    private fun onBackClicked(view: View) {
        backPressed = true
        // 返回时先移除广告
        removeBannerAd()
        Logger.debug(tag, "onBackPressed")
        // Deletes the video at mvPath before leaving. For a non-mp4 source this is the file passed
        // in key_mv_path; for an mp4 source it is the export output, if the export has already
        // finished.
        if (!this.mvPath.isNullOrEmpty()) {
            val videoFile = File(this.mvPath!!)
            if (videoFile.exists()) {
                videoFile.delete()
            }
        }
        exportHelper?.onBackPressed()
        // cancel() also fires onAnimationEnd, but goToSharePage then returns because backPressed
        // is already true.
        progressAnimator?.cancel()
        finish()
    }
    // endregion

    // region progress
    private fun onProgressUpdate(it: ValueAnimator) {

    }
    // endregion

    //region banner
    private fun setupBannerAd() {
        // pro 版本不加载广告
        if (AppPreferences.isVipOrDebug(false)) {
            return
        }

        // Preloads the two portrait save banners when they are enabled and not yet ready, with no
        // listener. Only EMPTY_AD_VIEW_BANNER is shown, into headerLayout, with the cross id
        // passed alongside it.
        if (AdManager.isEnabled(EMPTY_AD_VIEW_PORTRAIT_BANNER_SAVE)
            && !AdManager.isReady(EMPTY_AD_VIEW_PORTRAIT_BANNER_SAVE)) {
            AdManager.load(EMPTY_AD_VIEW_PORTRAIT_BANNER_SAVE, null)
        }
        if (AdManager.isEnabled(EMPTY_AD_VIEW_PORTRAIT_BANNER_SAVE_CROSS)
            && !AdManager.isReady(EMPTY_AD_VIEW_PORTRAIT_BANNER_SAVE_CROSS)) {
            AdManager.load(EMPTY_AD_VIEW_PORTRAIT_BANNER_SAVE_CROSS, null)
        }

        if (AdManager.isEnabled(EMPTY_AD_VIEW_BANNER)) {
            AdManager.show(EMPTY_AD_VIEW_BANNER, bannerListener, binding.headerLayout, AD_VIEW_BANNER_CROSS)
        }
    }

    private fun removeBannerAd() {
        // pro 版本不加载广告
        if (AppPreferences.isVipOrDebug(false)) {
            return
        }
        // Drops the listener and clears the container before destroying both banner ids. VIP and
        // debug users return early, since nothing was set up for them.
        bannerListener = null
        binding.headerLayout.removeAllViews()
        AdManager.destroy(EMPTY_AD_VIEW_BANNER)
        AdManager.destroy(AD_VIEW_BANNER_CROSS)
    }
    //endregion

    override fun onBackPressed() {
        // Same teardown as the top-bar back, but the video file is kept. finish() is called only
        // when the export helper reports that it handled back; exportHelper is null for non-mp4
        // sources.
        backPressed = true
        removeBannerAd()
        progressAnimator?.cancel()
        super.onBackPressed()
        exportHelper?.let {
            if (it.onBackPressed()){
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFinishAnim(false)
        binding = ActivityCombineSaveProgressBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupTopBar()

        // VIP or debug users never load ads, and the ad content area stays hidden.
        if (!AppPreferences.isVipOrDebug(false)) {
            setupBannerAd()
        } else {
            binding.contentLayout.visibility = View.GONE
        }

        val fusionPath = intent.getStringExtra("fusion_resource_path")
        isMp4Source = fusionPath?.endsWith(".mp4", true) == true
        if (isMp4Source) {
            // prepare receives the entry item, the fusion file path and the preview resolution
            // before startExport. The first lambda does nothing; the second receives the output
            // path.
            exportHelper = PreviewExportHelper(this).apply {
                prepare(
                    intent.getParcelableExtra("key_mv_entry_info"),
                    intent.getStringExtra("fusion_resource_path"),
                    intent.getParcelableExtra("video_preview_resolution")
                )
            }
            exportHelper?.startExport(
                {
                },
                {
                    // Only template categories 1401 and 1402 log a tools save-success event, with
                    // homefrom set to "main" or "tools". Other categories log nothing here.
                    if (templateCategory == 1401 || templateCategory == 1402) {
                        // 工具类：
                        val homeFrom = when (templateCategory) {
                            1401 -> "main"
                            1402 -> "tools"
                            else -> ""
                        }
                        val map = mapOf("templates" to templateKey, "homefrom" to homeFrom)
                        EventTracker.logEventWithParams("tools_result_save_success", map)
                    }
                    exportFinished = true
                    mvPath = it
                    if (countdownFinished) {
                        Logger.debug(tag, "exportVideoFinish")
                        goToSharePage()
                    }
                }
            )
        } else {
            mvPath = intent.getStringExtra("key_mv_path")
        }

        // Counts from 0 to 99 over 5000 ms and acts as a fixed countdown whose end drives
        // navigation.
        val animator = ValueAnimator.ofInt(0, 99)
        animator.duration = 5000
        animator.addUpdateListener { onProgressUpdate(it) }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

            // Non-mp4 sources navigate as soon as the countdown ends; mp4 sources also wait for
            // exportFinished. This also runs after cancel(), where backPressed stops navigation.
            override fun onAnimationEnd(animation: Animator) {
                Logger.debug(tag, "onEnd")
                if (!isMp4Source) {
                    goToSharePage()
                } else {
                    countdownFinished = true
                    if (exportFinished) {
                        Logger.debug(tag, "countdownFinish")
                        goToSharePage()
                    }
                }
            }
        })
        animator.start()
        progressAnimator = animator
    }

    override fun onResume() {
        super.onResume()
        // Builds the tracking key from the group with spaces turned into underscores, then "_",
        // then the id. For example, group "Face Swap" and id "12" give "Face_Swap_12". A missing
        // group becomes the text "null".
        templateKey =
            intent.getStringExtra("template_group")?.replace(" ", "_") + "_" +
                    intent.getStringExtra("template_id")
        
        templateCategory = intent.getIntExtra("template_category", 0)
        // Categories 1401 and 1402 log the tools loading event with a homefrom value; every other
        // category logs the general loading event. This runs on each resume, so returning to the
        // screen logs again.
        if (!(templateCategory == 1402 || templateCategory == 1401)) {
            EventTracker.logEventWithParams(
                "result_save_loading_show",
                mapOf("templates" to templateKey)
            )
        } else {

            val homeFrom = when (templateCategory) {
                1401 -> "main"
                1402 -> "tools"
                else -> ""
            }
            val map = mapOf("templates" to templateKey, "homefrom" to homeFrom)
            EventTracker.logEventWithParams("tools_result_save_loading_show", map)
        }
    }
}
