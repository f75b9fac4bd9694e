/*
 * Provides the shared base for AI photo edit screens. onCreate reads a template and a gallery path
 * from the intent and finishes when either is missing or the file does not exist. Subclasses
 * supply the views through abstract properties and must call initViews once those views exist.
 * initViews wires the back and replace buttons and starts watching the crop container's layout. A
 * picked image comes back through onActivityResult and reaches the subclass through
 * onPathSelected. For non-VIP users the banner ad is shown, paused and resumed, and releaseAd uses
 * isViewReady to skip view cleanup when no views were built.
 */
package com.cydelor.edit.aiphoto

import ads.AdManager
import ads.AdCallback
import app.album.AlbumNavigator
import app.album.AlbumReplaceData
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.engine.applyPressScale
import com.cydelor.base.engine.createEdgeOffsetDecoration
import com.cydelor.base.AppPreferences
import com.cydelor.base.manager.PageTracker
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.LayoutUtil
import com.cydelor.common.utils.Logger
import com.cydelor.edit.DimenRes
import java.io.File

/**
 * Base class for AI photo editing activities.
 */
abstract class AiPhotoEditBaseActivity : AiPhotoRewardAdActivity() {

    /**
     * Set only in onCreate from the intent extra; null means the activity has already finished.
     */
    var templateItem: TemplateItem? = null
        private set

    var galleryPath: String? = null

    companion object

    /**
     * Placement key used in every banner call to AdManager; subclasses may override it.
     */
    open val bannerPlacement: String = "34"

    override val adPlacement: String = "39"

    // ---- Abstract views ----
    abstract val backButton: View
    abstract val adContainer: ViewGroup
    abstract val cropContainer: ViewGroup
    abstract val replaceButton: View
    abstract val notchView: View

    // ---- Lifecycle ----

    override fun onCreate(savedInstanceState: Bundle?) {
        // finish() below does not stop a subclass's onCreate from going on, so subclasses check
        // isActivityDestroyed() before building views, as AiPhotoEraseActivity does.
        super.onCreate(savedInstanceState)
        templateItem = intent.getParcelableExtra("key_mv_entry_info")
        galleryPath = intent.getStringExtra("key_singlegallery_path")

        val hasTemplate = templateItem != null
        // Requires both a non-empty path and an existing file.
        val hasPath = !galleryPath.isNullOrEmpty() && File(galleryPath!!).exists()
        if (!hasTemplate || !hasPath) {
            finish()
            return
        }
    }

    override fun releaseAd() {
        super.releaseAd()
        // Runs even when onCreate finished early and no views were made; isViewReady keeps the
        // abstract view getters from being read then.
        if (!isViewReady) return
        cropContainer.removeOnLayoutChangeListener(layoutChangeListener)
        adContainer.removeAllViews()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Uses the same non-VIP check as loadBannerAd, so pause and resume only touch a banner
        // that could have been shown.
        if (!AppPreferences.isVipOrDebug(false)) {
            AdManager.pause(bannerPlacement)
        }
        PageTracker.setPaused(true)
        PageTracker.setCurrentPage("AiPhotoCropActivity")
    }

    override fun onResume() {
        super.onResume()
        if (!AppPreferences.isVipOrDebug(false)) {
            AdManager.resume(bannerPlacement)
        }
    }

    // ---- Initialization ----

    open fun initViews() {
        val statusBarHeight = Const.STATUS_HEIGHT_DEFAULT
        // Match the notch view's height to the status bar height.
        if (statusBarHeight == null || statusBarHeight != statusBarHeightNotch) {
            notchView.layoutParams.height = statusBarHeightNotch
        }

        backButton.applyPressScale().setOnClickListener { onBackClick(it) }
        replaceButton.applyPressScale().setOnClickListener { onReplaceClick(it) }
        // Adding the listener after the first pre-draw means the first layout does not call
        // onCropContainerChanged; only later bound changes do.
        cropContainer.doOnPreDraw {
            it.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    // ---- Event handlers ----

    private fun onBackClick(view: View) {
        if (ClickUtils.canClick()) {
            finish()
        }
    }

    open fun openGalleryPicker() {
        // The picked result returns through onActivityResult, which looks for the result extra
        // rather than this request code.
        val replaceData = AlbumReplaceData(0, true, 0, 1, false, false, -1)
        AlbumNavigator.openAlbum(
            albumData = replaceData,
            activity = this,
            requestCode = 576,
            template = templateItem
        )
    }

    /**
     * Receives the non-empty path of an image picked to replace the current one.
     */
    abstract fun onPathSelected(path: String)

    /**
     * Called only when the crop container's bounds really change and the activity is not
     * destroyed.
     */
    abstract fun onCropContainerChanged()

    /**
     * Must be false until the subclass's views exist, because releaseAd reads the view properties
     * only when it is true.
     */
    abstract val isViewReady: Boolean

    private fun onReplaceClick(view: View) {
        if (ClickUtils.canClick()) {
            openGalleryPicker()
        }
    }

    /**
     * A single stored instance is needed so that releaseAd can remove the same listener it added.
     */
    private val layoutChangeListener = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        onCropLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    }

    private fun onCropLayoutChanged(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // A relayout that keeps the same four edges, for example 0,0,1080,800 both times, does
        // nothing.
        val boundsChanged = left != oldLeft || top != oldTop ||
                right != oldRight || bottom != oldBottom
        if (!boundsChanged || isActivityDestroyed()) return
        Log.d(logTag, "Crop container layout changed.")
        onCropContainerChanged()
    }

    // ---- Ad ----

    private val bannerAdListener = object : AdCallback {
        override fun onAdLoaded() {
            Logger.debug(logTag, "Banner AD Load Success")
            adContainer.visibility = View.VISIBLE
        }

        override fun onAdShowFailed() {
            Logger.debug(logTag, "Banner AD Show Failed")
            adContainer.visibility = View.GONE
        }

        override fun onAdClicked() { /* no-op */
        }

        override fun onAdClosed() { /* no-op */
        }

        override fun onAdShown() { /* no-op */
        }

        override fun canShow() = !isActivityDestroyed()
    }

    /**
     * Spreads size items of fixed width across the screen width; size must be at least 2, since
     * the gap divides by size - 1. For example, a width of 1080, an item width of 100, size 5 and
     * start and end margins of 20 give 1080 - 500 - 40 = 540, so each gap is 540 / 4 = 135.
     */
    fun RecyclerView.ratioDecoration(size: Int): RecyclerView.ItemDecoration {
        val startSpacing = AppContext.getContext().resources.getDimensionPixelOffset(DimenRes.ratio_start_margin)
        val endSpacing = AppContext.getContext().resources.getDimensionPixelOffset(DimenRes.ratio_end_margin)
        val itemWidth = AppContext.getContext().resources.getDimensionPixelOffset(DimenRes.ratio_item_width)
        val totalSpacingWidth = LayoutUtil.getScreenWidth() - itemWidth * size - startSpacing - endSpacing
        val spacing = totalSpacingWidth / (size - 1)

        return createEdgeOffsetDecoration { outRect, isFirst, isLast ->
            val isRtl = LayoutUtil.isRtl(this@ratioDecoration.context)
            // In right-to-left layouts the leading side is the right edge, so the start margin and
            // gaps move there.
            if (isRtl) {
                outRect.right = if (isFirst) startSpacing else spacing
                outRect.left = if (isLast) endSpacing else 0
            } else {
                outRect.left = if (isFirst) startSpacing else spacing
                outRect.right = if (isLast) endSpacing else 0
            }
        }
    }

    fun loadBannerAd() {
        // Clears any earlier banner view so that only one ad sits in the container.
        if (!AppPreferences.isVipOrDebug(false) && AdManager.isEnabled(bannerPlacement)) {
            adContainer.removeAllViews()
            AdManager.show(bannerPlacement, bannerAdListener, adContainer)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result that carries the replace extra is accepted; a null or empty path is
        // ignored.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("key_gallery_rp_data")) {
            val replaceData = data.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")
            val path = replaceData?.path
            Logger.debug(logTag, path)
            if (!path.isNullOrEmpty()) {
                onPathSelected(path)
            }
        }
    }
}
