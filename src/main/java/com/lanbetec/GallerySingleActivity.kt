/*
 * Hosts a single gallery screen that hands most of its work to a GalleryAiPhoto page, built in
 * onCreate and held as a GalleryCallback. Lifecycle calls, back presses, photo and tab events,
 * activity results and saved state are all forwarded to that page. Intent extras (gallery option,
 * source, category type, template) are read lazily and decide the analytics events, whether a
 * camera tile is added, and the close animation. The camera tile runs captureAction, which starts
 * image or video capture depending on the tab type; the captured media comes back through
 * onActivityResult or showMedia and is passed to the page. Picking or returning a result first
 * saves the selected photos as recents, then navigates or finishes; finish releases transcoders
 * and cancels background tasks.
 */
package com.lanbetec

import app.album.AlbumFlags
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import com.airbnb.lottie.LottieAnimationView
import com.melnetor.gallery.GalleryDataServer
import com.melnetor.gallery.GalleryUtil
import com.melnetor.gallery.messageevent.PhotoEvent
import com.melnetor.gallery.messageevent.TabInfoEvent
import com.melnetor.gallery.version2.GalleryActivity
import com.melnetor.gallery.version2.GalleryRecent
import com.lanbetec.opt.GalleryAiPhoto
import com.lanbetec.video.MvCameraItem
import com.lanbetec.video.VideoCaptureHelper
import com.cydelor.base.album.PhotoInfo
import com.cydelor.base.bean.DiversionFilmoraBean
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.bean.isAiVideo
import com.cydelor.base.executors.threadpool.ThreadPool
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.other.AppInitializer
import com.cydelor.base.other.VideoClipper
import com.cydelor.base.manager.AppStateManager
import com.cydelor.base.util.FileHelper
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.util.overrideCloseTransition
import com.cydelor.common.ui.utils.PermissionHelper
import com.cydelor.common.utils.Logger
import app.billing.BlockKeyProvider
import app.router.PostcardBuilder
import app.state.isMainThread
import toast.ToastUtil
import app.tracking2.EventTracker

class GallerySingleActivity : GalleryActivity(), GalleryView, BlockKeyProvider {
    /**
     * Built on the first showLoading call and reused afterwards; while it is null, hideLoading
     * does nothing.
     */
    private var loadingDialog: Dialog? = null
    private var loadingView: LottieAnimationView? = null
    /**
     * Null until the end of onCreate, so every call goes through ?. and callbacks that arrive
     * earlier do nothing for the page.
     */
    private var galleryPage: GalleryCallback? = null

    override fun onResume() {
        super.onResume()
        galleryPage?.onResume()
        // Runs only when the page exists and logs one show event: AI tool templates first, then AI
        // video categories (a null template counts as category 0), otherwise the generic album
        // event; homefrom is "tools" only when the template's extra category equals 1402.
        galleryPage?.run {
            when {
                template?.isAiTool() == true -> EventTracker.logEventWithParams(
                    "tools_album_show", mapOf(
                        Pair("templates", templateKey),
                        Pair("homefrom", if (template?.extraObject?.category == 1402) "tools" else "main")
                    )
                )

                (template?.category ?: 0).isAiVideo() -> EventTracker.logEventWithParams(
                    "aivideo_album_show", mapOf(
                        Pair("templates", templateKey),
                        Pair("homefrom", if (template?.extraObject?.category == 1402) "tools" else "main")
                    )
                )

                else -> EventTracker.logEventWithParams(
                    "album_show", mapOf(
                        Pair("import_number", if (isSingleSelect()) "1" else "1+"),
                        Pair("domain", ServerRequestManager.instance.getDomain()),
                        Pair("from", from),
                        Pair("type", categoryType)
                    )
                )
            }
        }

    }

    override fun onPause() {
        super.onPause()
        galleryPage?.onPause()
    }

    override fun getKey(): String {
        return "/gallery/gallery"
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saved so that onRestoreInstanceStateLogic can write it back into the intent, where
        // galleryOpt reads it.
        outState.putInt("key_gallery_opt", galleryOpt)

        // The selection is copied into a HashMap, which is Serializable, and only when something
        // is selected; onCreate merges it back into mSelectPhotoMap.
        if (mSelectPhotoMap != null && !mSelectPhotoMap.isEmpty()) {
            val map = HashMap<Int, Int>(mSelectPhotoMap.size)
            map.putAll(mSelectPhotoMap)
            outState.putSerializable("gallery_mv_activity:selected_photos", map)
        }
        outState.putString("key_extra_from", from)
        galleryPage?.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceStateLogic(savedInstanceState: Bundle) {
        super.onRestoreInstanceStateLogic(savedInstanceState)

        // The option and the source are written back together, only when the option key was saved;
        // a missing source falls back to "normal".
        if (savedInstanceState.containsKey("key_gallery_opt")) {
            intent.putExtra("key_gallery_opt", savedInstanceState.getInt("key_gallery_opt"))
            intent.putExtra("key_extra_from", savedInstanceState.getString("key_extra_from", defaultFrom))
        }
    }

    override fun finish() {
        super.finish()
        // Releases the key of every registered transcoder, then clears the shared map so the
        // entries are not released again.
        val transcoders = VideoClipper.getTranscoders()
        transcoders.iterator().forEach {
            Logger.error("GalleryActivity", "task@  finish iMediaTranscoders $it")
            it.key.release()
        }
        transcoders.clear()
        galleryPage?.finish()

        // Cancels background work by tag; "gallery_compress_media" matches the name CompressTask
        // passes to ThreadTask, so compressions still pending from compressMedia are cancelled
        // here.
        ThreadPool.cancel("destroyTrans")
        ThreadPool.cancel("gallery_compress_media")
        // Only for the default option 0, the screen closes with the top-to-bottom slide.
        if (galleryOpt == 0) {
            setFinishAnim(false)

            overrideCloseTransition(
                0,
                R.anim.anim_from_top_to_bottom
            )
        }
    }

    override fun initControls() {
        super.initControls()
        // Reads the extra directly instead of using galleryOpt; any option other than 0 or 1 adds
        // a camera tile wired to captureAction.
        val opt = intent.getIntExtra("key_gallery_opt", 0)
        if (opt != 0 && opt != 1) {
            mProperty.extraItems.add(MvCameraItem(this, captureAction))
        }
    }

    override fun OnBackClick(animated: Boolean) {
        // The page gets the first chance to consume the back press; only when it returns false or
        // is null is the back press recorded in app state and the base handling run.
        if (galleryPage?.onBackPressed() == true) return

        AppStateManager.setBackPressed(true)
        AppStateManager.setLastPage("GalleryActivity")
        super.OnBackClick(animated)
    }

    override fun onMediaDataAttached(galleryDataServer: GalleryDataServer) {
        super.onMediaDataAttached(galleryDataServer)
        // The page receives mDataBuckets only after the base class has processed the new data.
        galleryPage?.onBucketsUpdated(mDataBuckets)
    }

    override fun onForegroundChanged(foreground: Boolean) {
        enableItemForeground(foreground)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.debug("GalleryActivity", "type $galleryOpt")
        super.onCreate(savedInstanceState)

        AlbumFlags.isAigcFlagSet = DiversionFilmoraBean.isAlbumOpen()
        if (savedInstanceState != null) {
            // Restores the selection saved in onSaveInstanceState before the page is built, so the
            // page sees it.
            if (savedInstanceState.containsKey("gallery_mv_activity:selected_photos")) {
                val serializable = savedInstanceState.getSerializable("gallery_mv_activity:selected_photos")
                serializable?.let {
                    @Suppress("UNCHECKED_CAST")
                    mSelectPhotoMap.putAll(it as java.util.HashMap<Int, Int>)
                }
            }
        }

        AppInitializer.initialize()
        // Built last, after the selection is restored and initialisation has run; the last
        // argument tells the page whether galleryOpt is 0.
        galleryPage = GalleryAiPhoto(this, savedInstanceState, this, galleryOpt == 0)
    }

    override fun onPhotoEvent(event: PhotoEvent) {
        super.onPhotoEvent(event)
        // Logs the tool or the generic clip-click event with the current tab name, then forwards
        // the event to the page.
        if (template?.isAiTool() == true) {
            EventTracker.logEventWithParam("tools_album_clip_click", "from", tabInfo.tabName)
        } else EventTracker.logEventWithParam("album_clip_click", "from", tabInfo.tabName)
        galleryPage?.onPhotoSelected(event)
    }

    override fun onTabPageShowEvent(event: TabInfoEvent) {
        super.onTabPageShowEvent(event)
        if (template?.isAiTool() == true) {
            EventTracker.logEventWithParam("tools_album_tab_show", "from", tabInfo.tabName)
        } else {
            EventTracker.logEventWithParam("album_tab_show", "from", tabInfo.tabName)
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed, and goes on only when the page
     * reports that it can capture.
     */
    private val captureAction = Runnable {
        if (!isFinishing && !isDestroyed) {
            if (galleryPage?.isCaptureEnabled() == true) {
                launchCamera()
            }
        }
    }

    /**
     * Shows the non-cancelable loading dialog on the main thread, posting to it when called from
     * another thread; nothing is shown once the activity is destroyed, and exceptions thrown while
     * showing are ignored.
     */
    fun showLoading() {
        if (!isMainThread()) {
            runOnUiThread { showLoading() }
            return
        }
        if (loadingDialog == null) {
            loadingDialog = Dialog(this, R.style.StyleBase)
            loadingDialog?.setContentView(R.layout.layout_loading)
            loadingView = loadingDialog?.findViewById(R.id.animation_view)
            loadingDialog?.setCancelable(false)
        }
        if (isMainThread()) {
            if (!isActivityDestroyed()) {
                try {
                    loadingDialog?.show()
                    loadingView?.playAnimation()
                } catch (e: Exception) {

                }
            }
        } else {
            runOnUiThread {
                if (!isActivityDestroyed()) {
                    try {
                        loadingDialog?.show()
                        loadingView?.playAnimation()
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }

    /**
     * Counterpart of showLoading: dismisses only when the dialog exists, has a window and is
     * showing, always on the main thread.
     */
    fun hideLoading() {
        if (isMainThread()) {
            if (loadingDialog != null && !isActivityDestroyed()) {
                if (loadingDialog!!.window != null) {
                    if (loadingDialog!!.isShowing) {
                        try {
                            loadingDialog?.dismiss()
                            loadingView?.cancelAnimation()
                        } catch (e: Exception) {

                        }
                    }
                }
            }
        } else {
            runOnUiThread {
                if (loadingDialog != null && !isActivityDestroyed()) {
                    if (loadingDialog!!.window != null) {
                        if (loadingDialog!!.isShowing) {
                            try {
                                loadingDialog?.dismiss()
                                loadingView?.cancelAnimation()
                            } catch (e: Exception) {

                            }
                        }
                    }
                }
            }
        }
    }

    override fun onPortraitFaceLoading(show: Boolean, portrait: Boolean) {
        super.onPortraitFaceLoading(show, portrait)
        // Portrait face loading uses this activity's dialog; any other loading is forwarded to the
        // page with portrait set to false.
        if (portrait) {
            if (show) showLoading()
            else hideLoading()
        } else {
            galleryPage?.onPortraitFaceLoading(show, false)
        }
    }

    override fun showMedia(info: GalleryUtil.BucketInfo) {
        // A photo taken with the camera is pushed to the page as a PhotoEvent with true and then
        // cleared, so a later refresh does not dispatch it again; the base showMedia runs
        // afterwards in every case.
        if (VideoCaptureHelper.getCapturePhoto() != null) {
            val capturePhoto: PhotoInfo = VideoCaptureHelper.getCapturePhoto()!!
            val findNewPhoto: PhotoInfo? =
                mBucketInfo?.innerItem!!.firstOrNull { it == capturePhoto }
            Logger.debug(
                "MediaScannerImpl",
                "gallery refreshMeida findNewPhoto:${findNewPhoto != null}"
            )
            galleryPage?.onPhotoSelected(PhotoEvent(capturePhoto, true))

            // 重置
            VideoCaptureHelper.setCapturePhoto(null)
        }
        super.showMedia(info)
    }

    override fun compressMedia(path: String, callback: (String) -> Unit) {
        // The callback later receives either the compressed path or the original one.
        ThreadPool.submit(CompressTask(path, callback))
    }

    private fun launchCamera() {
        // Tab types 0 and 2 take a photo. Type 1 records video into a new file, which is stored in
        // VideoCaptureHelper so onActivityResult can find it. Other types, or a missing camera
        // permission, start nothing.
        when (tabInfo.tabType) {
            0, 2 -> {
                if (PermissionHelper.hasCameraPermission(this)) {
                    MvCameraItem.startCapture(
                        this,
                        MediaStore.ACTION_IMAGE_CAPTURE,
                        null,
                        true
                    )
                }
            }
            1 -> {
                if (PermissionHelper.hasCameraPermission(this)) {
                    val outputFile = FileHelper.createVideoFile(this)
                    VideoCaptureHelper.setCaptureFile(outputFile)
                    MvCameraItem.startCapture(
                        this,
                        MediaStore.ACTION_VIDEO_CAPTURE,
                        outputFile,
                        true
                    )
                }
            }
            else -> {}
        }
    }

    override fun handleSubIntent(page: GalleryCallback, intent: Intent?) {
        // Explicitly calls the default handleSubIntent that the GalleryView interface provides.
        super<GalleryView>.handleSubIntent(page, intent)
    }

    override fun onPhotoPicked(info: GalleryRoute) {
        // Recents are saved before leaving. The target is opened as a router postcard or a plain
        // intent; any other target type opens nothing, and the screen still finishes.
        saveRecentPhotos()

        val params = mapOf(Pair("type", categoryType))
        when (val router = info.target()) {
            is PostcardBuilder -> RouteNavigator.navigate(router, this)
            is Intent -> startActivity(router)
        }

        setFinishAnim(false)
        finish()
    }

    override fun finishWithResult(rtIntent: Intent) {
        // Saves recents the same way onPhotoPicked does, before setting RESULT_OK and finishing.
        saveRecentPhotos()
        setResult(Activity.RESULT_OK, rtIntent)
        finish()
    }

    /**
     * Keeps the clicked photos, in click order, whose _data path is among the page's selected
     * paths; for example, clicks A, B, C with selected {C, A} store [A, C]. With no page, an empty
     * list is stored.
     */
    private fun saveRecentPhotos() {
        //保存到GalleryRecent中
        val selectedPaths = galleryPage?.getPendingPaths()
        Logger.error("recent", "saveToRecent: ${selectedPaths?.size} $galleryPage")
        val selectedInfos = ArrayList<PhotoInfo>().apply {
            mClickPhotoInfoList.forEach {
                if (selectedPaths?.contains(it._data) == true) {
                    this.add(it)
                }
            }
        }
        GalleryRecent.setRecentList(selectedInfos, applicationContext)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are not OK skip all handling here but still reach the base class.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Reads the file set in launchCamera: an existing file is passed to the page,
                // otherwise a failure toast is shown; either way, handleResult and the base class
                // are skipped.
                9010 -> {
                    val videoCapture = VideoCaptureHelper.getCaptureFile()
                    if (videoCapture?.exists() == true) {
                        galleryPage?.run {
                            this.onVideoCaptured(videoCapture.path)
                        }
                    } else {
                        ToastUtil.show(
                            applicationContext,
                            getString(R.string.common_capture_video_failure)
                        )
                    }
                    // The video capture result is fully handled here
                    return
                }
                // When the page exists, a result with backToDetail set to true finishes this
                // screen, and any other result goes to handleSubIntent; handleResult and the base
                // class still run afterwards.
                209714 -> {
                    galleryPage?.run {
                        val rtIntent = data
                        if (rtIntent?.getBooleanExtra("backToDetail", false) == true) {
                            this@GallerySingleActivity.finish()
                        } else {
                            handleSubIntent(this, rtIntent)
                        }
                    }
                }
            }
            galleryPage?.onCaptureResult(requestCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun doWithCameraPermission() {
        // launchCamera checks the camera permission again on its own.
        launchCamera()
    }

    /**
     * Fallback source used by from and by onRestoreInstanceStateLogic.
     */
    private val defaultFrom = "normal"

    // Data
    val galleryOpt by lazy {
        // Read on first access and then cached; 0 when the extra is absent.
        intent.getIntExtra("key_gallery_opt", 0)
    }

    private val categoryType by lazy {
        // Falls back to "unknow" when the extra is absent; it is sent as the type in album
        // analytics.
        if (intent.hasExtra("key_intent_category_type")) {
            intent.getStringExtra("key_intent_category_type")!!
        } else "unknow"
    }

    private val from by lazy {
        if (intent.hasExtra("key_extra_from")) {
            intent.getStringExtra("key_extra_from")!!
        } else defaultFrom
    }

    /**
     * Null when no template was passed; the template branches in the event logging test for this
     * before using templateKey.
     */
    private val template by lazy {
        intent.getParcelableExtra("key_gallery_template") as TemplateItem?
    }

    /**
     * Joins the group name (or "none") and resId with an underscore, then turns spaces into
     * underscores; for example, group "My Group" with resId 12 gives "My_Group_12". A non-null
     * template is required.
     */
    private val templateKey: String
        get() = "${template!!.groupName ?: "none"}_${template!!.resId}".replace(" ", "_")

}
