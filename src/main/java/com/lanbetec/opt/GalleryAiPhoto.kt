/*
 * Drives a single-photo gallery screen that hands one compressed image to an AI photo editor. The
 * image goes either onward through a route or back as a replacement result. The host activity
 * calls these GalleryCallback hooks: picking or capturing a photo starts compression through the
 * gallery view. The compressed path lands in resultPath, which also gates the confirm button.
 * submitSelection then either fills the album replace data and sets it as the result, or asks the
 * gallery to continue, after which buildRoute picks the editor route from the template's group.
 * Construction reads the template, builds the views and starts a bottom MREC ad, and finish
 * releases the ads and cancels compression.
 */
package com.lanbetec.opt

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.melnetor.gallery.GalleryUtil
import com.melnetor.gallery.messageevent.PhotoEvent
import com.melnetor.gallery.version2.GalleryActivity
import com.lanbetec.GalleryCallback
import com.lanbetec.GalleryRoute
import com.lanbetec.GalleryView
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.engine.applyPressScale
import com.cydelor.base.executors.threadpool.ThreadPool
import com.cydelor.base.manager.AppStateManager
import com.cydelor.base.util.RouteNavigator
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import gallery.R
import ads.AdManager
import ads.AdCallback
import app.tracking2.EventTracker
import toast.ToastUtil

class GalleryAiPhoto(
    val activity: BaseEditActivity,
    private val savedInstanceState: Bundle?,
    private val iGallery: GalleryView,
    private val replace: Boolean,
) : GalleryCallback {

    /**
     * Path and media id of the last picked photo; onBucketsUpdated clears both when that id
     * disappears from every bucket.
     */
    private var selectedPath: String? = null
    private var selectedId: Int? = null
    /**
     * Compressed output path, set only once compression has finished; it is the only path that
     * submitSelection and buildRoute pass on.
     */
    private var resultPath: String? = null
    /**
     * Set by releaseAds, so repeated finish calls destroy the ads only once.
     */
    @Volatile
    private var released = false
    private var confirmButton: View? = null
    private var templateItem: TemplateItem? = null
    private var mainThreadHandler: Handler
    private var mrecContainer: ViewGroup? = null

    private val intent by lazy { activity.intent }

    /**
     * Lazy and force-unwrapped, and read only on the replace path of submitSelection, so the
     * intent must carry this extra whenever replace is true, or the first submit throws.
     */
    private val albumReplaceData by lazy {
        intent.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")!!
    }

    /**
     * Clears the shared selection map only on a fresh start, so a selection survives activity
     * recreation.
     */
    init {
        if (!hasSavedState()) {
            GalleryActivity.mSelectPhotoMap.clear()
        }
    }

    override fun getPendingPaths(): List<String>? = null

    override fun onImageCaptured(path: String) {
        Logger.debug(TAG, "Image Captured: $path")
        // A capture replaces the selection at slot 0. Unlike a pick, the compression callback
        // below falls back to the raw path on an empty result and submits at once, without a
        // confirm tap.
        GalleryActivity.mSelectPhotoMap.remove(0)
        confirmButton?.isEnabled = false
        iGallery.updateGalleryView()
        iGallery.compressMedia(path) { newPath ->
            confirmButton?.isEnabled = true
            resultPath = newPath.ifEmpty { path }
            submitSelection()
        }
    }

    override fun onCaptureResult(requestCode: Int, data: Intent?) {}

    override fun onPhotoSelected(event: PhotoEvent) {
        selectedPath = event.photoInfo.path
        selectedId = event.photoInfo._id
        val inputPath = selectedPath.orEmpty()
        // An empty path returns here without changing the current selection or the confirm state.
        if (inputPath.isEmpty()) return
        if (BitmapUtils.isInvalid(inputPath)) {
            ToastUtil.show(
                activity,
                activity.getString(R.string.invalid_image_tip)
            )
            return
        }
        GalleryActivity.updateSelect(0, selectedId)
        iGallery.setSelectEnabled(false)
        iGallery.updateGalleryView()
        confirmButton?.isEnabled = false
        // Cleared before compressing so confirm cannot submit the previous photo's path. If
        // compression returns an empty path, it stays null and confirm stays disabled.
        resultPath = null
        iGallery.compressMedia(inputPath) { newPath ->
            if (newPath.isNotEmpty()) {
                confirmButton?.isEnabled = true
                resultPath = newPath
            }
        }
    }

    override fun isCaptureEnabled(): Boolean = true

    override fun onBackPressed(): Boolean {
        AppStateManager.setBackPressed(true)
        AppStateManager.setLastPage("GalleryActivity")
        return super.onBackPressed()
    }

    override fun onPause() {
        if (!AppPreferences.isVipOrDebug(false)) AdManager.pause("30")
    }

    override fun onResume() {
        if (!AppPreferences.isVipOrDebug(false)) AdManager.resume("30")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        templateItem?.let { outState.putParcelable("key_gallery_template", it) }
    }

    override fun onBucketsUpdated(list: List<GalleryUtil.BucketInfo?>?) {
        // Nothing to check without a selection; otherwise the selection survives only if some
        // bucket still holds an item with the same id.
        val selectedId = selectedId ?: return
        val exists = list?.any { bucket ->
            bucket?.innerItem?.any { item -> item._id == selectedId } == true
        } == true
        if (exists) return

        this.selectedId = null
        selectedPath = null
        confirmButton?.isEnabled = false
        resultPath = null
    }

    override fun finish() {
        // Releases the ads first, then cancels pending thread-pool work under the "compressImages"
        // key.
        releaseAds()
        ThreadPool.cancel("compressImages")
    }

    override fun isSwipeEnabled(): Boolean = true

    override fun buildRoute(data: Intent): GalleryRoute {
        val item = templateItem
        // Only AI-tool templates choose by group: an AI tool with group "AI_Erase" goes to the
        // erase editor, while a non-AI template or any other group falls through to preview.
        val path = when (item?.takeIf { it.isAiTool() }?.groupName) {
            "AI_Expand" -> "/edit/aiphotoexpand"
            "AI_Erase" -> "/edit/aiphotoerase"
            else -> "/edit/aiphotopreview"
        }
        // Preview routes log the template as the group name with spaces turned to underscores,
        // plus resId; group "Old Photo" with resId 7 gives "Old_Photo_7". Category 1402 reports
        // "tools" and anything else "main".
        if (path == "/edit/aiphotopreview") {
            item?.also {
                val resId = it.groupName?.replace(" ", "_") ?: "none"
                val templatesId = "${resId}_${it.resId}"
                val homefrom = if (it.extraObject?.category == 1402) "tools" else "main"
                EventTracker.logEventWithParams(
                    "tools_album_click", mapOf(
                        "templates" to templatesId,
                        "homefrom" to homefrom
                    )
                )
            }
        }

        // The compressed path and the template, which may be null, travel to the editor as extras.
        return GalleryRoute(
            ArouterHolder.getInstance().build(path)
                .withString("key_singlegallery_path", resultPath)
                .withParcelable("key_mv_entry_info", item)
        )
    }

    private fun initViews() {
        (activity.findViewById<View>(R.id.scaled_button) as View).applyPressScale()
        (activity.findViewById<View>(R.id.bottom_stub) as ViewStub).inflate()


        (activity.findViewById<View>(R.id.face_notice_button) as View).applyPressScale().apply {
            setOnClickListener {
                if (ClickUtils.canClick()) {
                    val postcard = ArouterHolder.getInstance()
                        .build("/gallery/facenotice")
                        .withInt("key_intent_request_code", 100)
                    RouteNavigator.navigate(postcard, activity)
                }
            }
            // AI-tool templates hide the face notice button.
            if (templateItem?.takeIf { it.isAiTool() } != null) {
                visibility = View.GONE
            }
        }
        (activity.findViewById<View>(R.id.confirm_button) as View).apply {
            setOnClickListener {
                if (ClickUtils.canClick()) {
                    val item = templateItem?.takeIf { it.isAiTool() }
                    item?.apply {
                        // Category 1401 reports "main", 1402 "tools" and any other an empty
                        // string; non-AI templates log album_click_ok with one imported image
                        // instead.
                        val homefrom = when (item.category) {
                            1401 -> "main"
                            1402 -> "tools"
                            else -> ""
                        }
                        EventTracker.logEventWithParams(
                            "tools_album_click", hashMapOf(
                                "templates" to TemplateIdentifier.getIdentifier(this),
                                "homefrom" to homefrom
                            )
                        )
                    } ?: EventTracker.logEventWithParams(
                        "album_click_ok", mapOf(
                            "import_number" to "1"
                        )
                    )
                    submitSelection()
                }
            }
            // Confirm starts disabled until a finished compression enables it.
            isEnabled = false
            confirmButton = this
        }

        // VIP or debug users get no MREC stub at all, so mrecContainer stays null.
        if (!AppPreferences.isVipOrDebug(false)) {
            (activity.findViewById<View>(R.id.mrec_stub) as ViewStub).inflate()
            mrecContainer = activity.findViewById(R.id.mrec_container)
            if (!AppPreferences.isVipOrDebug(false) && AdManager.isEnabled("30")) {
                // The container stays hidden until onAdLoaded reveals it, and onAdShowFailed hides
                // it again.
                mrecContainer?.visibility = View.GONE
                Logger.debug(TAG, "Gallery MREC AD is Open!")
                AdManager.show(
                    "30",
                    adListener,
                    mrecContainer!!,
                    "116"
                )

            } else {
                mrecContainer?.visibility = View.GONE
            }
        }
    }

    /**
     * Declared before the second init block, so it is already initialized when initViews passes it
     * to AdManager.show.
     */
    private val adListener = object : AdCallback {
        override fun onAdLoaded() {
            Logger.debug(TAG, "Gallery Bottom MREC LoadSuccess")
            mrecContainer?.visibility = View.VISIBLE

        }

        override fun onAdShown() {
            Logger.debug(TAG, "Gallery Bottom MREC Show success.")

        }

        override fun onAdShowFailed() {
            Logger.debug(TAG, "Gallery Bottom MREC Show Failed.")
            mrecContainer?.visibility = View.GONE

        }

        override fun onAdClicked() {

        }

        override fun onAdClosed() {

        }

        // Stops the ad from showing once the activity is finishing or destroyed.
        override fun canShow(): Boolean {
            return !isActivityGone()
        }
    }

    private fun submitSelection() {
        val path = resultPath
        if (path.isNullOrEmpty()) return

        // Replace mode writes the path into the incoming replace data, clears its thumbnail path
        // and sets it as the result; otherwise the gallery moves on and later calls buildRoute.
        if (replace) {
            val result = Intent().also {
                val data = albumReplaceData.also {

                    it.setPath(path)
                    it.setThumbPath("")
                }
                it.putExtra("key_gallery_rp_data", data)
            }
            iGallery.setResultIntent(result)
        } else {
            iGallery.goNext(this)
        }
    }

    private fun isActivityGone(): Boolean {
        return activity.isFinishing || activity.isDestroyed
    }

    private fun hasSavedState(): Boolean = savedInstanceState != null

    private fun addIdleHandler() {
        // Runs when the main queue first goes idle; clearIdlePrompts returns false, which removes
        // this idle handler after its first call.
        Looper.myQueue().addIdleHandler {
            clearIdlePrompts()
        }
    }

    private fun clearIdlePrompts(): Boolean {
        // For non-VIP users, destroys slots "34", "62" and "43", each only when enabled.
        if (!AppPreferences.isVipOrDebug(false)) if (AdManager.isEnabled("34")) AdManager.destroy(
            "34"
        )
        if (!AppPreferences.isVipOrDebug(false)) if (AdManager.isEnabled("62")) AdManager.destroy(
            "62"
        )
        if (!AppPreferences.isVipOrDebug(false)) if (AdManager.isEnabled("43")) AdManager.destroy(
            "43"
        )
        return false
    }

    private fun releaseAds() {
        if (released) return
        released = true

        // 释放MREC
        mrecContainer?.removeAllViews()
        // Slots "30" and "116" are destroyed whatever the VIP status.
        AdManager.destroy("30")
        AdManager.destroy("116")
    }

    companion object {

        private const val TAG = "GalleryAiPhoto"
    }

    /**
     * Kotlin runs initializers in declaration order, so this block runs after every property
     * above, including adListener; mainThreadHandler has no initializer and must be set here.
     */
    init {
        mainThreadHandler = Handler(Looper.getMainLooper())
        templateItem = intent.getParcelableExtra("key_gallery_template")
        // Without a template the activity is asked to finish, but the views below are still set
        // up.
        if (templateItem == null) {
            activity.finish()
        }

        // Idle cleanup of other ad slots is scheduled only outside replace mode.
        if (!replace) addIdleHandler()
        initViews()
        (activity as GalleryActivity).setGallerySwipeEnabled(true)
    }
}
