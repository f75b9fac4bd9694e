/*
 * Hosts the template editor: it previews a slide-show template in a player, lets the user replace,
 * filter, crop or adjust each replaceable layer, and exports the result. onCreate reads the
 * template and its elements from the intent, then a one-shot layout listener builds the static
 * edit component and the player. The first onSlideReady wires the photo list and the popup. Edits
 * open other pages after the player is released; onActivityResult writes the returned data into
 * the shared elements list and pushes it into the layer through setResToLayer, and
 * onLayersProcessed or reinitPlayer then rebuilds playback. Every play, pause and destroy call on
 * the player goes through changePlayState.
 */
package com.cydelor.edit

import ads.AdCallback
import ads.AdManager
import aitask.BabyPredictListener
import aitask.SwapFaceListener
import app.album.AlbumNavigator
import app.album.AlbumReplaceData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.billing.BlockKeyProvider
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.swapface.SwapFaceUrl
import com.cydelor.base.AppConfig
import com.cydelor.base.AppPreferences
import com.cydelor.base.WatermarkManager
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.DiversionFilmoraBean
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.component.ComponentAutoEffectJob
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.SubscribeDelayUnlockDialog
import com.cydelor.base.manager.PageTracker
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.other.PerfTracker
import com.cydelor.base.recommend.RecoAlgorithm
import com.cydelor.base.util.CommonUtil
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.util.overrideOpenTransition
import com.cydelor.base.view.DetailReport
import com.cydelor.base.view.DialogHelper
import com.cydelor.base.view.GradientColorWithingDrawableTextView
import com.cydelor.base.view.SaveBootDialog
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.StorageUtil
import com.cydelor.edit.view.CombineEditorPhotoList
import com.cydelor.slideplayer.module.music.MusicConfig
import com.cydelor.slideplayer.module.player.PlayerView
import com.cydelor.slideplayersdk.view.SPSlideView
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.FloatUtils
import com.calnonex.component.base.component.player.IPlayerManager
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.staticedit.bean.LayoutResolver
import com.calnonex.component.staticedit.view.StaticModelCellView
import com.calnonex.component.staticedit.view.StaticModelRootView
import databinding.ActivityCombineEditBinding
import app.device.AppUtil
import ui.dialog.GuideDialog
import ui.dialog.LottieProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.router.PostcardBuilder
import stat.StatHelper
import toast.ToastUtil
import app.tracking2.EventTracker
import java.io.File

/**
 * The class registers itself as a global layout listener on the player view after each player
 * init, so it can size the player once layout is known. getKey supplies the route key for
 * BlockKeyProvider.
 */
class CombineEditActivity : BaseEditActivity(), ViewTreeObserver.OnGlobalLayoutListener, BlockKeyProvider {

    companion object {
        private const val TAG = "CombineEditActivity"
        private const val SCALE_UNIT = 8
        /**
         * Seek direction states for onSlidePlayProgress. UNKNOWN passes every progress report
         * through. The other two drop reports until the player reaches the target set by
         * markSeekPoint.
         */
        private const val DIR_UNKNOWN = 0
        private const val DIR_INCREMENTAL = 1
        private const val DIR_DECREMENTAL = 2
        /**
         * Normalized rect that covers the whole frame; onCropClick sends it to the video crop page
         * as the clip area.
         */
        private val FULL_CROP_RECT = RectF(0f, 0f, 1f, 1f)
        /**
         * Zero padding used by updateElement to reset an element's crop padding. The same instance
         * is assigned to every element it resets.
         */
        private val ZERO_POINT = PointF(0f, 0f)
    }

    /**
     * Built on first use from the storage-permission message: a regex replaces a fixed name
     * literal in that message with this app's name, so the toast names the running app.
     */
    private val permissionToast: String by lazy {
        val appName = getString(R.string.app_name_x)
        val message = getString(R.string.request_setting_storage_permission)
        Regex("Sweet Selfie").replace(message, appName)
    }

    /**
     * Overwritten in onCreate from templateItem.calcVideoRatio. The lazy constraint and
     * staticEditContainer read it on first access, so nothing may touch them before onCreate sets
     * it.
     */
    private var templateRatio = Const.MODEL_RATIO
    private lateinit var resourcePath: String
    private var templateId: String = "0"
    private var groupName: String = "0"
    private var templateCategory = 100

    /**
     * For example, groupName "Love Story" and templateId "12" give "Love_Story_12". Save, export
     * and show events use it as the template name.
     */
    private val templateName: String by lazy { "${groupName.replace(" ", "_")}_$templateId" }

    /**
     * True when any element has a positive duration, which makes the template a video MV. The
     * value is cached on first access, so elements must already be loaded; its first reader is
     * initPopupWindow, which runs from onSlideReady.
     */
    private val isVideoMv: Boolean by lazy { !elements.isNullOrEmpty() && elements!!.any { it.duration > 0 } }
    /**
     * Chooses the ConstraintLayout dimension ratio shared by the player and its mask. Near 9:16
     * the width is constrained, near 16:9 the height is constrained, and any other ratio gives a
     * square.
     */
    private val constraint: String by lazy {
        when {
            FloatUtils.isNearRatio(templateRatio, 0.5625f) -> "w,9:16"
            FloatUtils.isNearRatio(templateRatio, 1.7777778f) -> "h,16:9"
            else -> "h,1:1"
        }
    }
    /**
     * Chooses which of three layout containers receives the static edit view, using the same three
     * ratio buckets as constraint.
     */
    private val staticEditContainer: ViewGroup by lazy {
        when {
            FloatUtils.isNearRatio(templateRatio, 0.5625f) -> findViewById<ViewGroup>(R.id.id_template_view_version2)
            FloatUtils.isNearRatio(templateRatio, 1.7777778f) -> findViewById<ViewGroup>(R.id.id_template_view_version3)
            else -> findViewById<ViewGroup>(R.id.id_template_view)
        }
    }

    /**
     * The single record of play state. changePlayState writes it before calling the player, and
     * the observer in initListener shows the play icon only while it is PAUSE. It starts as NONE.
     */
    private val playState = MutableLiveData(PlayState.NONE)

    internal val binding: ActivityCombineEditBinding by lazy { ActivityCombineEditBinding.inflate(layoutInflater) }
    /**
     * Only its touching flag is used here. It lets onProgressChanged tell a user drag apart from
     * progress that the code sets itself.
     */
    private val playerBinding: PlayerViewBinding by lazy { PlayerViewBinding(binding) }

    /**
     * Stays true until the first onSlideReady finishes its one-time setup. While it is true,
     * onResume does not resume the slide view.
     */
    private var firstTime = true
    /**
     * Follows the activity lifecycle, not the player: onPause sets it and onResume clears it.
     * onSlideReady and the music callbacks read it so playback does not start while the page is
     * hidden.
     */
    private var paused = true
    private var seekTimestamp = -1L
    /**
     * Limits the save boot popup to one showing per activity instance, even if the preferences
     * would still allow it.
     */
    private var showExportGuide = true

    /**
     * Lazy, so it is built only after onCreate has set resourcePath. onDestroy checks resourcePath
     * before calling helper.release, because creating the helper with resourcePath unset would
     * throw.
     */
    private val helper: CombinePlayerHelper by lazy {
        CombinePlayerHelper(this, resourcePath, binding.playerView)
    }
    private val music: MusicHelper by lazy { MusicHelper(this, binding) }

    internal val templateItem: TemplateItem by lazy {
        // Required extra. The !! crashes the activity when the caller leaves it out, and every
        // lazy value or method that reads templateItem depends on it.
        intent.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!
    }
    /**
     * Held as a Lazy object rather than a delegated property. This lets onDestroy ask
     * isInitialized and dismiss the dialog only when it was actually created.
     */
    private val mSubscribeUnlockDialog = lazy {
        SubscribeDelayUnlockDialog(this).also {
            it.ownerActivity = this
            it.setListener(SubscribeUnlockListener(this))
        }
    }

    // 1: opened subscribe page to remove watermark, 2: subscribe unlock dialog
    internal var watermarkState = -1

    /**
     * Player callbacks from CombinePlayerHelper. They feed progress into the seek bar, run the
     * one-time setup on the first ready, capture the export frame and keep music in step with
     * pause and resume.
     */
    private val playerCallback = object : CombinePlayerHelper.SlidePlayerListener {
        override fun glOnSlidePrepareRender(l: Long) {
            // On the third prepare-render call (renderCount 0, 1, 2), grabs the bitmap of the
            // SPSlideView, which must be the first child of playerView. exportAndSave passes
            // lastFrame to CombineExportHelper.prepareExport. resetLastFrame zeroes the counter so
            // a fresh frame is captured after an edit.
            if (renderCount == 2 && lastFrame == null) {
                val parent = binding.playerView
                val slideView = parent[0] as SPSlideView
                lastFrame = slideView.bitmap
            }
            renderCount++
        }

        override fun onSlideError(slideView: SPSlideView?, errorId: Int, msg: String?) {
            val map = HashMap<String, String>(2)
            map["failure_id"] = errorId.toString()
            map["failure_msg"] = msg ?: ""
            EventTracker.logEventWithParams("mvEdit_video_Engine_error", map)
        }

        override fun onSlidePause() {
            Logger.debug(TAG, "Slide pause.")
            music.pause()
        }

        override fun onSlidePlayProgress(l: Long) {
            seekTime = l
            Logger.debug(
                TAG,
                "xbbo_Seek:: slide progress. direction $seekDirection, current=$seekTarget, progress=$l"
            )
            // Drops stale progress after a seek. After a forward seek, reports below seekTarget
            // are skipped until the player reaches it, and then filtering stops. After a backward
            // seek, reports still above the target are skipped, but only four of them:
            // slideCounter counts 1 to 4, and the fourth switches back to UNKNOWN, so the seek bar
            // cannot freeze.
            when (seekDirection) {
                DIR_INCREMENTAL -> {
                    if (l < seekTarget) {
                        return
                    }
                    seekDirection = DIR_UNKNOWN
                }
                DIR_DECREMENTAL -> {
                    if (l > seekTarget) {
                        slideCounter++
                        if (slideCounter > 3) {
                            seekDirection = DIR_UNKNOWN
                        }
                        return
                    }
                }
            }
            // Reports that pass the filter move the seek bar. Through updateSeekBar they can also
            // trigger the save popup and the memory check.
            updateSeekBar(l.toFloat())
        }

        override fun onSlideReady() {
            Logger.debug(TAG, "Slide ready. First time=$firstTime, pause=$paused")
            // One-time setup that needs both the player and the static edit component ready: the
            // popup, the photo list handlers and thumbnails, the layer list, the total time and
            // the music duration.
            if (firstTime) {
                if (!traceKey.isNullOrEmpty()) {
                    // Ends the performance trace whose key came in the intent. The key is then
                    // cleared so the trace ends only once.
                    PerfTracker.end(traceKey!!)
                }
                traceKey = null
                initPopupWindow()
                initRcvAboutImage()
                binding.idMvList.initElements(isVideoMv, elements!!)
                initLayerList()
                firstTime = false
                loadingDialog?.setProgress(100)
                staticEditComponent?.let {
                    binding.idMvList.totalTime = it.modelDuration
                }
                updatePlayerLayout(binding.playerView)
                music.setDuration(playerManager?.getSlideDuration() ?: 0L)
                music.resume()
            }
            // The rest needs a live player. It also runs on every later ready callback, for
            // example after reInitPlayerComponent.
            if (playerManager == null) {
                return
            }
            loadingDialog?.dismissIfShowing()
            // The cover image from loadCoverMask stays over the player until 200 ms after it is
            // ready. The post goes through mHandler, which onDestroy clears.
            mHandler?.postDelayed({ binding.playerMaskView.visibility = View.GONE }, 200L)

            // With the page visible, the static cell views of the selected layer are released and
            // playback runs. If the page is hidden when the player becomes ready, playback is put
            // into PAUSE instead of running unseen.
            if (!paused) {
                val layerId = layerDataList?.getOrNull(selectedIndex)?.id
                layerId?.let { staticEditComponent?.releaseAllStaticCellView(it) }
            } else {
                changePlayState(PlayState.PAUSE)
            }
        }

        override fun onSlideResume() {
            Logger.debug(TAG, "Slide resume.")
            music.resume()
        }

    }
    private val musicCallback = object : MusicHelper.Listener {
        override fun onMusicPanelVisibilityChanged(visible: Boolean) {
            Logger.debug(
                TAG,
                "Music panel visibility changed. $visible, $paused, $playerReleased"
            )
            // When the music panel closes while the page is visible, playback resumes. A released
            // player is rebuilt from time 0; a live one gets RESTART. The seek bar stays disabled
            // while the panel is open.
            if (!visible && !paused) {
                if (playerReleased) {
                    seekTime = 0L
                    reinitPlayer()
                } else {
                    changePlayState(PlayState.RESTART)
                }
            }
            binding.idMvList.setSeekbarEnable(!visible)
        }

        override fun onEnterEditPage(resultCode: Int, rapidly: Boolean) {
            Logger.debug(TAG, "Enter edit page. code=$resultCode, rapidly=$rapidly")
            // Back from a music edit page, playback always resumes. If the player was released for
            // that page, it is rebuilt from time 0.
            if (playerReleased) {
                seekTime = 0L
                reinitPlayer()
            } else {
                changePlayState(PlayState.RESTART)
            }
        }

        override fun onMusicChanged() {
            val path = music.musicPath.value
            val existedPlayer = playerManager != null
            Logger.debug(TAG, "Music changed. path= $path, player init? $existedPlayer")
            playerManager?.run {
                // A musicPath value of "None" means no background music: sound is turned off and
                // an empty path is set. Otherwise sound is on and the chosen file plays from
                // music.startTime. Nothing happens when no player exists yet.
                val audioPath: String? = if (music.musicPath.value != "None") {
                    setSoundOff(false)
                    music.musicPath.value as String?
                } else {
                    setSoundOff(true)
                    ""
                }
                val config = MusicConfig()
                config.filePath = audioPath
                config.startTime = music.startTime
                setBgMusicConfig(config)
            }
        }

        override fun onPrepareIntent(intent: PostcardBuilder, requestCode: Int) {
            intent.withFloat("template_ratio", templateRatio)
            intent.withString("resource", resourcePath)
            // Cover for the music page: the first element's effect image, else the first gallery
            // path, else empty. When it is empty, no page_cover extra is added.
            val pageCover: String? =
                elements?.getOrNull(0)?.localImageEffectPath ?: (galleryPaths?.getOrNull(0) ?: "")
            if (!TextUtils.isEmpty(pageCover)) {
                intent.withString("page_cover", pageCover)
            }
        }

        // The music helper asks for the player to be released before it opens a page;
        // onEnterEditPage or the panel callback rebuilds it afterwards.
        override fun onPlayerRelease(requestCode: Int) {
            releasePlayer()
        }
    }
    private val adCallback: AdCallback = object : AdCallback {

        override fun onAdShown() {
            Logger.debug(TAG, "onAdShow.")
            StatHelper.markAdShow("save")
            EventTracker.logEvent("ad_MVedit_save_show")
            EventTracker.sendAdjustEvent()
        }

        // Whether the ad closes or fails to show, the action deferred by runAfterAd runs once and
        // is cleared, so the save goes on either way.
        override fun onAdClosed() {
            Logger.debug(TAG, "onAdHidden.")
            pendingAction?.run()
            pendingAction = null
        }

        override fun onAdShowFailed() {
            Logger.debug(TAG, "onAdShowFailed.")
            pendingAction?.run()
            pendingAction = null
        }

        override fun onReward() {
            Logger.debug(TAG, "onRewardAdGetReward.")
        }
    }

    /**
     * Edit data per replaceable layer, indexed through getEditorIndex. It comes from the
     * elementList extra, or stays null when the page starts from gallerylist paths. Many methods
     * apply !! to it and so assume it is set.
     */
    internal var elements: ArrayList<StaticElement>? = null
    /**
     * Action waiting for an ad to finish. adCallback or onResume runs it, whichever comes first,
     * and each clears it so it runs once.
     */
    private var pendingAction: Runnable? = null
    internal var playerManager: IPlayerManager? = null
    private var popWindow: CustomPopWindow? = null
    internal var loadingDialog: LottieProgressDialog? = null
    internal var textInputDialog: CombineTextInputDialog? = null
    /**
     * Index into layerDataList of the layer last tapped; getEditorIndex converts it to an elements
     * index. It is kept across instance-state save and restore.
     */
    internal var selectedIndex = 0
    private var playerWidth = 0
    private var playerHeight = 0
    /**
     * Width/height of the slide as the player reports it, set in updatePlayerLayout. Watermark
     * geometry, export resolution and the ratio sent to the save and crop pages all use it.
     */
    private var slideRatio = 0f
    private var staticEditComponent: IStaticEditComponent? = null
    private var seekDirection = DIR_UNKNOWN
    private var seekTarget = 0f
    /**
     * Playback position from the latest progress report. Callers set it to 0 before
     * reInitPlayerComponent to restart from the beginning, since reinit prepares the player at
     * this time.
     */
    internal var seekTime = 0L
    private var slideCounter = 0
    /**
     * True while a cancelled adjust is being rolled back. The photo list's click interceptor
     * returns it, so item clicks are blocked during that time.
     */
    private var adjustCancel = false
    /**
     * Records whether playback was already paused when a popup opened, so closing the popup does
     * not undo a pause the user made.
     */
    private var slidePaused = false
    /**
     * Non-background, replaceable layers of the static edit component. initLayerList rebuilds it
     * after every layer change.
     */
    private var layerDataList: List<ILayerImageData>? = null
    /**
     * Used memory taken in onCreate, the baseline for the overload report in updateSeekBar.
     */
    private var startMemory = 0L
    private var ramOverloadReported = false
    /**
     * Set when a returned edit changes a layer. onLayersProcessed rebuilds the player once the
     * layer work ends, and until then onResume skips a plain resume.
     */
    internal var needReinit = false
    /**
     * Owned by this activity: layoutWatermark recycles the previous bitmap before decoding a new
     * one, and clearWatermark and onDestroy recycle it too.
     */
    private var watermarkBitmap: Bitmap? = null
    private var lastFrame: Bitmap? = null
    private var renderCount = 0

    private var saveBootDialog: SaveBootDialog? = null

    private var traceKey: String? = null
    private var photoClicked = false
    private var layerAdjusted = false
    internal var replacedFlag = false
    /**
     * Set by releasePlayer once the codec is freed and cleared by reInitPlayerComponent. The music
     * callbacks read it to choose between rebuilding and restarting.
     */
    private var playerReleased = false
    /**
     * True during the one-second delay before the player is rebuilt after an adjust that kept its
     * edits. The save button ignores taps while it is set.
     */
    internal var restoreDelayed = false
    private var detailReport: DetailReport? = null
    var swapFaceTask: BaseFaceTask? = null
    var lastSeekTime = 0L
    var predictTask: BaseFaceTask? = null
    /**
     * Cleared by popup actions that leave the page, so the popup's dismiss handler does not resume
     * playback. Every dismiss sets it back to true.
     */
    private var canResume = true
    private var galleryPaths: ArrayList<String>? = null

    /**
     * Wires photo list clicks and the seek bar. onSlideReady calls it once, after the player and
     * layers exist.
     */
    private fun initRcvAboutImage() {
        val photoList = binding.idMvList
        photoList.setOnItemClickInterceptListener { adjustCancel }
        photoList.setOnItemClickListener(object : CombineEditorPhotoList.OnItemClickListener {
            override fun onAeTextClick(index: Int, layer: ILayer?) {
                if (layer != null) {
                    // Jumps playback to the text layer and moves the seek bar to its start, then
                    // pauses so the user edits a still frame.
                    playerManager?.seekToAeText(layer)
                    updateSeekBar(layer.start.toFloat())
                    pausePlayback()
                    if (!isActivityDestroyed()) {
                        // The text dialog is created once and reused. Showing it 200 ms later goes
                        // through mHandler, which onDestroy clears.
                        if (textInputDialog == null) {
                            textInputDialog = createTextInputDialog()
                        }
                    }
                    mHandler?.postDelayed({ textInputDialog?.showForLayer(layer) }, 200L)
                }
            }

            override fun onPhotoClick(
                canEdit: Boolean,
                index: Int,
                x: Int,
                y: Int
            ) {
                Logger.debug(TAG, "Photo item clicked!")
                photoClicked = true
                // Items that cannot be edited only mark the click and open nothing.
                if (!canEdit) {
                    return
                }
                EventTracker.logEvent("mvEdit_photo_click")
                selectedIndex = index
                val element = elements?.getOrNull(getEditorIndex(index)) ?: return
                // In video templates the photo list picks clips; in static templates it opens the
                // edit popup for a layer.
                if (isVideoMv) {
                    if (photoList.selectedIndex != index) {
                        // Seek to the start of the newly selected clip
                        val selected = binding.idMvList.selectedIndex
                        photoList.selectedIndex = index
                        // Current time is the progress fraction times the slide duration; for
                        // example 0.25 of a duration of 20000 gives 5000. markSeekPoint compares
                        // it with the clip's videoStart to set the filtering direction.
                        val current = binding.idMvList.progress * playerManager!!.getSlideDuration()
                        val start = layerDataList?.get(index)?.videoStart?.toFloat()
                        if (start != null) {
                            markSeekPoint(current, start)
                        }
                        Logger.debug(
                            TAG,
                            "current $selected, index=$index, pos=$start, direction=$seekDirection"
                        )
                        if (start != null) {
                            seekToTime(start)
                        }
                    } else if (!TextUtils.isEmpty(element.localImageTargetPath)) {
                        slidePaused = playState.value == PlayState.PAUSE
                        pausePlayback()
                        showPopupOf(x, y)
                    }
                } else {
                    val modelRootView = staticEditComponent?.staticEditView as StaticModelRootView?
                        ?: return
                    slidePaused = playState.value == PlayState.PAUSE
                    pausePlayback()

                    val actions = modelRootView.modelCells.getOrNull(
                        getEditorIndex(selectedIndex)
                    )?.layer?.actions
                    // The filter entry ends up hidden if the selected cell has any action that
                    // isFaceAction accepts, and shown otherwise, still subject to the template
                    // check in setFilterVisible.
                    if (!actions.isNullOrEmpty()) {
                        for (action in actions) {
                            if (isFaceAction(action.type)) {
                                setFilterVisible(false)
                                break
                            }
                            setFilterVisible(true)
                        }
                    } else {
                        setFilterVisible(true)
                    }
                    // Scans every cell, not only the selected one. Any face-fusion action hides
                    // crop and filter; any AI video action hides album and filter. Nothing in this
                    // class shows crop or album again afterwards.
                    for (cell in modelRootView.modelCells) {
                        if (!cell.layer.actions.isNullOrEmpty()) {
                            for (action in cell.layer.actions!!) {
                                if (action.type == ActionType.TENCENT_FACE_FUSION.type) {
                                    setCropVisible(false)
                                    setFilterVisible(false)
                                    break
                                }
                                if (action.type == ActionType.AIVIDEO_LTX.type) {
                                    setAlbumVisible(false)
                                    setFilterVisible(false)
                                    break
                                }
                            }
                        }
                    }

                    // Hide the filter entry when the current block supports face swap
                    val component = ComponentFactory.getInstance().getStaticEditComponent()
                    if (component != null && ComponentAutoEffectJob.isBlockSupportFaceSwap(component)) {
                        setFilterVisible(false)
                    }
                    // The popup opens only for layers that can be replaced. it[index] assumes
                    // index lies within the list.
                    layerDataList?.let {
                        if (it[index].canReplace()) {
                            showPopupOf(x, y)
                        }
                    }
                }
            }
        })
        photoList.setPlayIconClickListener { binding.playerView.performClick() }
        playerBinding.setTouching(false)
        photoList.setOnProgressChangedListener(object : SeekBar.OnSeekBarChangeListener {
            private var startPosition = 0f

            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // The seek bar runs on a 0 to 100000000 scale, so progress 50000000 with a slide
                // duration of 8000 gives a target of 4000. Only user drags call markSeekPoint, so
                // progress the code sets does not reset the filtering.
                val target: Float = progress.toFloat() / 100000000 * playerManager!!.getSlideDuration()
                Logger.debug(TAG, "xbbo_Seek:: target seek to: $target")
                if (playerBinding.isTouching()) {
                    markSeekPoint(startPosition, target)
                }
                // Logs "Seek Start" on the first change of a touch, then "Seeking" at most once
                // every 800 ms. onStopTrackingTouch resets lastSeekTime to 0 for the next touch.
                if (lastSeekTime == 0L) {
                    EventTracker.logEvent("Seek Start")
                    Logger.debug(TAG, "xbbo_Seek:: Seek Start")
                    lastSeekTime = System.currentTimeMillis()
                } else if (System.currentTimeMillis() - lastSeekTime > 800L) {
                    EventTracker.logEvent("Seeking")
                    lastSeekTime = System.currentTimeMillis()
                    Logger.debug(TAG, "xbbo_Seek:: Seeking")
                }
                playerManager?.seekTo(target)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Logger.debug(TAG, "xbbo_Seek:: Hold seek true.")
                EventTracker.logEvent("Seek onStartTrackingTouch")
                // Remembers where the drag began, so the direction of every drag step is judged
                // against this starting time.
                startPosition = binding.idMvList.progress * playerManager!!.getSlideDuration()
                playerBinding.setTouching(true)
                lifecycleScope.launch(Dispatchers.IO) {
                    // Holding the seek stays on for the whole drag and is turned off in
                    // onStopTrackingTouch. Both calls run on the IO dispatcher.
                    playerManager?.holdSeek(true)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                playerBinding.setTouching(false)
                lastSeekTime = 0L
                seekTimestamp = System.currentTimeMillis()
                lifecycleScope.launch(Dispatchers.IO) {
                    playerManager?.holdSeek(false)
                }
            }
        })
    }

    /**
     * Keeps only replaceable, non-background layers and renders a 300x300 thumbnail for each. Null
     * or recycled bitmaps are left out of the map handed to the photo list.
     */
    private fun initLayerList() {
        val layers = staticEditComponent?.layerData?.filter {
            it.type != CellTypeEnum.BG.viewType && it.canReplace()
        }
        layerDataList = layers as MutableList<ILayerImageData>
        layerDataList?.let { list ->
            val bitmaps = HashMap<String, Bitmap>()
            for (data in list) {
                val layerBitmap = staticEditComponent?.getLayerBitmap(data.id, 300, 300)
                if (layerBitmap != null && !layerBitmap.isRecycled) {
                    bitmaps[data.id] = layerBitmap
                }
            }
            binding.idMvList.initLayers(templateItem, list, bitmaps, staticEditComponent?.aeTextLayers)
        }
    }

    /**
     * Builds the edit popup once. The filter entry is hidden for video templates, and the advance
     * entry follows isEditOpen. Its four entries lead to album, filter, advance and crop.
     */
    private fun initPopupWindow() {
        val window = CustomPopWindow.create(this)
        window.onDismiss { onPopupDismiss() }
        // Each dismiss runs onPopupDismiss, which may resume playback, and toggleCropIcon, which
        // relabels the crop entry for the next showing.
        window.setOnDismissListener { toggleCropIcon() }.createPopup()
        popWindow = window
        setFilterVisible(!isVideoMv)
        setAdvanceVisible(DiversionFilmoraBean.isEditOpen())
        popWindow!!.findView(R.id.replace_album)!!.setOnClickListener { onAlbumReplaceClick() }
        popWindow!!.findView(R.id.replace_filter)!!.setOnClickListener { onFilterReplaceClick() }
        popWindow!!.findView(R.id.replace_advance)!!.setOnClickListener { onAdvanceClick() }
        popWindow!!.findView(R.id.replace_crop)!!.setOnClickListener { onCropClick() }
    }

    private fun onPopupDismiss() {
        binding.popupBack.setBackgroundColor(Color.TRANSPARENT)
        Logger.debug(TAG, "Player state ${playState.value}, $slidePaused")
        // Resumes only when no leaving action cleared canResume and playback was not already
        // paused before the popup opened.
        if (canResume && !slidePaused) {
            if (playState.value == PlayState.PAUSE) {
                changePlayState(PlayState.RESUME)
            } else {
                Logger.debug(TAG, "State illegal.")
            }
        }
        canResume = true
        if (!isVideoMv) {
            binding.idMvList.clearSelection()
        }
    }

    /**
     * The dialog is created once and cannot be cancelled by back or an outside tap. Its close
     * button would finish the activity, but it is hidden every time the dialog is shown.
     */
    internal fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LottieProgressDialog(this).apply {
                setOnCloseListener {
                    Logger.debug(TAG, "Close loading dialog to EXIT.")
                    finish()
                }
                setCanceledOnTouchOutside(false)
                setCancelable(false)
            }
        }
        loadingDialog?.setCloseVisible(false)
        if (!loadingDialog!!.isShowing) {
            loadingDialog!!.showAnimated()
        }
    }

    /**
     * The player is released before the album opens. The result for request 576 either applies the
     * new file, with the rebuild coming from onLayersProcessed, or calls reinitPlayer.
     */
    private fun onAlbumReplaceClick() {
        canResume = false
        if (!isFinishing) {
            popWindow?.dismissWindow()
        }
        Logger.debug(TAG, "Start gallery replace. status=${playerManager?.getStatus()}")
        releasePlayer()
        openGallery()
        EventTracker.logEvent("mvEdit_photo_replace")
    }

    private fun onFilterReplaceClick() {
        canResume = false
        if (!isFinishing) {
            popWindow?.dismissWindow()
        }
        Logger.debug(TAG, "Start filter replace. status=${playerManager?.getStatus()}")
        releasePlayer()
        openVideoFilter()
    }

    /**
     * Unlike the other entries, this one does not release the player. It resumes playback if the
     * popup paused it, then opens the advance page.
     */
    private fun onAdvanceClick() {
        canResume = false
        if (!isFinishing) {
            popWindow?.dismissWindow()
        }
        Logger.debug(TAG, "To FilmoraGo page. status=${playerManager?.getStatus()}, ${playState.value}")
        if (!slidePaused) {
            if (playState.value == PlayState.PAUSE) {
                changePlayState(PlayState.RESUME)
            } else {
                Logger.warn(TAG, "Player now is not paused.")
            }
        }
        openFilmoraGo()
    }

    /**
     * Shows the popup at the tap point and darkens the background; onPopupDismiss makes the
     * background transparent again.
     */
    private fun showPopupOf(x: Int, y: Int) {
        popWindow?.let {
            it.showAt(binding.mvAnimviewHost, x, y)
            binding.popupBack.setBackgroundColor(resources.getColor(R.color.popup_mask_bg))
        }
    }

    /**
     * Image layers go to the adjust page (request 579, whose result comes back as RESULT_CANCELED)
     * and have their AE text views hidden. Video layers go to the crop page (request 577). The
     * player is released before either page opens.
     */
    private fun onCropClick() {
        canResume = false
        if (!isFinishing) {
            popWindow?.dismissWindow()
        }
        Log.d(TAG, "Flow. destroy crop")
        releasePlayer()
        val element = elements?.get(getEditorIndex(selectedIndex))!!
        if (!CommonUtil.isVideo(element.localImageEffectPath)) {
            // Image layer: open the adjust page.
            val route: PostcardBuilder = ArouterHolder.getInstance()
                .build("/edit/combineadjust")
                .withParcelable("elementList", element)
                .withFloat("template_ratio", templateRatio)
                .withString("key_mv_layer", layerDataList!![selectedIndex].id)
            RouteNavigator.navigateForResult(route, this, 579)
            setAeTextVisible(View.GONE)
        } else {
            // Video layer: open the clip page.
            val ratio = if (FloatUtils.isNearRatio(slideRatio, 1.0f)) 1.0f else 0.5625f
            val data = layerDataList?.get(selectedIndex)
            val route: PostcardBuilder = ArouterHolder.getInstance()
                .build("/edit/videocrop")
                .withLong("key_clip_start", element.clipStart)
                .withParcelable("key_clip_area", FULL_CROP_RECT)
                .withParcelable("key_clip_padding", element.videoCropPadding)
                .withString("key_clip_path", element.localImageTargetPath)
                .withFloat("template_ratio", ratio)
            if (data != null) {
                route.withLong("key_clip_duration", data.videoDuration)
            }
            RouteNavigator.navigateForResult(route, this, 577)
            EventTracker.logEvent("mvEdit_photo_cutout")
        }
        overrideOpenTransition(R.anim.anim_crop_enter, R.anim.anim_crop_exit)
    }

    /**
     * Removes the watermark and then taps the save button in code, so the usual save checks still
     * run.
     */
    private fun onSaveBootClick() {
        EventTracker.logEvent("save_boot_click")
        saveBootDialog?.dismiss()
        clearWatermark()
        binding.idMvSaveIv.performClick()
    }

    private fun onSaveBootRejectClick() {
        EventTracker.logEvent("save_boot_reject")
        saveBootDialog?.dismiss()
    }

    /**
     * Clears every earlier edit of the element before the new file is set: filter, intensities,
     * crop padding and clip start. For an image, target and effect are both the new file; for a
     * video, the effect is the thumbnail path returned by the album.
     */
    private fun updateElement(
        element: StaticElement,
        targetPath: String,
        effectPath: String?
    ) {
        element.filter = null
        element.filterName = null
        element.filterPath = element.tempFilterPath
        element.intensityMap.clear()
        element.videoCropPadding = PointF(0f, 0f)
        element.localImageEffectPath = null
        element.localVideoThumbPath = null
        element.localVideoThumbPath = null

        element.clipStart = 0L
        element.videoCropPadding = ZERO_POINT
        if (!CommonUtil.isVideo(targetPath)) {
            element.localImageTargetPath = targetPath
            element.localImageEffectPath = targetPath
            // The coroutine switches to Main at once, so setResToLayer runs on the main thread
            // after this method has returned, with clearParams true for the selected layer.
            lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    setResToLayer(selectedIndex, true)
                }
            }
        } else {
            // For video.
            element.localImageTargetPath = targetPath
            element.localImageEffectPath = effectPath
            lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    setResToLayer(selectedIndex, true)
                }
            }
        }
    }

    /**
     * Runs once from the container's layout listener. Music is initialised, the player is
     * requested (it arrives in a callback), and the static view is attached; a failed attach ends
     * the activity with an error.
     */
    private fun initStaticEditComponent() {
        loadingDialog?.setProgress(20)
        music.init()
        loadingDialog?.setProgress(60)
        initPlayerComponent()
        staticEditComponent?.attachStaticEditView(staticEditContainer) {
            finishWithInitError()
        }
        mHandler?.post {
            staticEditComponent?.let {
                binding.playerContainer.setBackgroundColor(it.bgColor)
            }
        }
    }

    /**
     * Fits the player into the view at the slide ratio. Example: view 1080x1500 (0.72) and slide
     * 0.5625; the view is wider, so width = 1500 x 0.5625 = 843 and height stays 1500. A slide of
     * exactly 1.0 gets a square. Export resolution and watermark then follow the new size.
     */
    private fun updatePlayerLayout(view: PlayerView) {
        playerHeight = view.height
        val viewRatio = view.width.toFloat() / view.height
        playerManager?.let {
            slideRatio = it.getSlideInfoWidth().toFloat() / (playerManager?.getSlideInfoHeight() ?: 1)
            Logger.debug(TAG, "update view. template $slideRatio, slide=$viewRatio, ")
            val templateRatio = slideRatio
            playerWidth = if (viewRatio > templateRatio) {
                (view.height * templateRatio).toInt()
            } else {
                view.width
            }
            val playerView: View = binding.playerView
            val params = playerView.layoutParams
            params.width = playerWidth
            params.height = if (templateRatio == 1.0f) playerWidth else playerHeight
            playerView.layoutParams = params
            updateExportResolution(slideRatio)
            updateWatermarkLayout()
        }
    }

    /**
     * Turns a time into a 0 to 1 fraction of the slide duration. A duration of zero or less leaves
     * the bar untouched.
     */
    private fun updateSeekBar(progress: Float) {
        playerManager?.let {
            val slideDuration = it.getSlideDuration()
            if (slideDuration <= 0L) {
                return
            }
            val value = progress / slideDuration
            val isShowSaveBootPopup = AppPreferences.isSaveBootPopup
            val isShowSubscribeExportDialog = AppPreferences.isShowSubscribeExportDialog()
            Logger.debug(
                TAG,
                "updateSeekBar:: progress=$value,isShowSaveBootPopup:$isShowSaveBootPopup," +
                        "isShowSubscribeExportDialog:$isShowSubscribeExportDialog," +
                        "isVip:${AppPreferences.isVipOrDebug(false)},showExportGuideDialog:$showExportGuide"
            )

            // Past 95% of the slide, non-VIP users see the save boot popup when both preferences
            // allow it. The export-dialog preference is then cleared, so later sessions skip it as
            // well.
            if (value > 0.95f && AppPreferences.isSaveBootPopup
                && AppPreferences.isShowSubscribeExportDialog()
                && !AppPreferences.isVipOrDebug(false)
                && showExportGuide
            ) {
                AppPreferences.setShowSubscribeExportDialog(false)
                showExportGuide = false
                showSaveBootPopup()
            }

            binding.idMvList.progress = value
            // Check memory overload
            if (value == 1.0f && !ramOverloadReported) {
                val end = AppUtil.getUsedMemoryMb(this)
                if (end - startMemory > 500L) {
                    val map = LinkedHashMap<String, String>()
                    map["template"] = templateId
                    map["memory"] = (end - startMemory).toString()
                    EventTracker.logEventWithParams("mvEdit_ram_overload", map)
                }
                ramOverloadReported = true
            }
        }
    }

    private fun initListener() {
        playState.observe(this) { state ->
            val visibility = if (state == PlayState.PAUSE) View.VISIBLE else View.GONE
            binding.icPlayStart.visibility = visibility
            binding.idMvList.setPlaying(visibility == View.GONE)
        }
        // The static edit component and the player are built only after the container's first
        // layout, once its size is known; the listener runs once.
        binding.flContainer169.addOnceGlobalLayoutListener { initStaticEditComponent() }
        if (!AppPreferences.isVipOrDebug(false)) {
            // For non-VIP users, preloads ad placement "42" once the main queue goes idle.
            // Returning false removes the idle handler after one run.
            Looper.myQueue().addIdleHandler {
                if (!AdManager.isReady("42")) {
                    AdManager.load("42", null)
                }
                false
            }
        }
        // Reacts to a change to VIP according to watermarkState: 1 clears the watermark, 2
        // dismisses the unlock dialog.
        LiveEventBus.get<Boolean>("vip_live_bus_change").observe(this, Observer { isVip ->
            if (isVip) {
                when (watermarkState) {
                    1 -> clearWatermark()
                    2 -> mSubscribeUnlockDialog.value.dismiss()
                }
            }
        })
        // Paid templates show the subscribe unlock dialog on open to non-VIP users while
        // isFirstOpenHome holds.
        if (!templateItem.isFree && !AppPreferences.isVipOrDebug(false)
            && AppPreferences.isFirstOpenHome()
        ) {
            EventTracker.logEvent("result_vip_popuup_show")
            mSubscribeUnlockDialog.value.show()
        }
    }

    /**
     * Width is 480 or 720 depending on isHighResolution. Height is width / ratio, rounded: 720 at
     * 0.5625 gives 1280, and at 1.0 it gives 720. A zero ratio falls back to 853 or 1280.
     */
    private fun updateExportResolution(ratio: Float) {
        val width: Int
        val height: Int
        if (!AppConfig.getInstance().isHighResolution(this)) {
            width = 480
            height = 853
        } else {
            width = 720
            height = 1280
        }
        val resHeight = if (ratio != 0f) {
            (width / ratio + 0.5).toInt()
        } else {
            height
        }
        val srcWidth = width * SCALE_UNIT / SCALE_UNIT
        val srcHeight = resHeight * SCALE_UNIT / SCALE_UNIT
        Logger.debug(TAG, "export. width=$srcWidth, height=$srcHeight, ratio=$ratio")
        playerManager?.setSlideResolution(Point(srcWidth, srcHeight))
    }

    private fun initPlayerComponent() {
        Log.d(TAG, "initPlayerComponent")
        val storyElements = staticEditComponent?.staticEditStoryConfig?.elements
        // The helper delivers the player in a callback. A null player ends the activity with an
        // error.
        helper.newPlayer(storyElements) {
            if (it != null) {
                playerManager = it
                Logger.debug(TAG, "Player init.")
                val config = MusicConfig()
                if (music.musicPath.value != "None") {
                    config.filePath = music.musicPath.value as String?
                    config.startTime = music.startTime
                    Logger.debug(TAG, "Background music update. ${config.filePath}")
                }
                it.setBgMusicConfig(config)
                // On success: music config set, prepared from time 0, START, view resumed and
                // progress at 80. The activity then registers as layout listener so onGlobalLayout
                // sizes the player once.
                it.prepare(0L)
                changePlayState(PlayState.START)
                it.onSlideViewResume()
                loadingDialog?.setProgress(80)
                binding.playerView.viewTreeObserver.addOnGlobalLayoutListener(this)
            } else {
                finishWithInitError()
            }
        }
    }

    private fun startSave() {
        EventTracker.logEventWithParams(
            "template_edit_save",
            mapOf("templates" to templateName, "type" to "MV")
        )
        RecoAlgorithm.reportEvent(
            "template_edit_save",
            Integer.parseInt(templateId)
        )
        // Save needs 52428800 bytes (50 MiB) of free storage; below that a toast is shown and
        // nothing is saved. Non-VIP users see an ad first when placement "15" is enabled.
        if (StorageUtil.getAvailableSize() < 52428800L) {
            ToastUtil.show(this, R.string.str_port_store_no_enough)
            return
        }
        Log.d(TAG, "Will do save.")
        pausePlayback()
        if (!AppPreferences.isVipOrDebug(false) && AdManager.isEnabled("15")) {
            runAfterAd { exportAndSave() }
        } else {
            exportAndSave()
        }
    }

    private fun exportAndSave() {
        // The bus observer lets the save page close this editor. A new observer is added on every
        // save.
        LiveEventBus.get<String>("finish_combine_edit").observe(this, Observer {
            Logger.debug(TAG, "Receive finish request,to finish.")
            finish()
        })
        playerManager?.let {
            // Hands the player and the captured lastFrame to the export helper before the save
            // page (request 567) opens.
            CombineExportHelper.prepareExport(groupName, templateId, it, lastFrame)
        }
        val route: PostcardBuilder = ArouterHolder.getInstance()
            .build("/edit/combinesaveres")
            .withString("key_mv_from", "edit_page")
            .withFloat("template_ratio", slideRatio)
            .withString("template_id", templateId)
            .withString("template_group", groupName)
            .withInt("template_category", templateCategory)
        RouteNavigator.navigateForResult(route, this, 567)
    }

    /**
     * Shows the ad when placement "15" is enabled and either "15" or "134" is ready; adCallback
     * then runs the action. Otherwise it asks for "15" to load for a later save and runs the
     * action now.
     */
    private fun runAfterAd(runnable: Runnable?) {
        pendingAction = runnable
        EventTracker.logEvent("ad_MVedit_save_position")
        if (AdManager.isEnabled("15") && (AdManager.isReady("15") || AdManager.isReady("134"))) {
            AdManager.show("15", adCallback)
            return
        }
        if (!AdManager.isReady("15")) {
            AdManager.load("15", null)
        }
        pendingAction?.run()
        pendingAction = null
    }

    private fun setCropVisible(visible: Boolean) {
        popWindow?.let {
            val v = it.findView(R.id.replace_crop)
            (v as TextView).visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    private fun setAdvanceVisible(visible: Boolean) {
        popWindow?.let {
            val v = it.findView(R.id.replace_advance)
            val textView = v as GradientColorWithingDrawableTextView
            textView.visibility = if (visible) View.VISIBLE else View.GONE
            textView.setStrokeColors(
                resources.getColor(R.color.gradient_tv_stroke_color_start),
                resources.getColor(R.color.gradient_tv_stroke_color_center),
                resources.getColor(R.color.gradient_tv_stroke_color_end)
            )
        }
    }

    private fun setFilterVisible(visible: Boolean) {
        popWindow?.let {
            val v = it.findView(R.id.replace_filter)
            val textView = v as TextView
            // A request to hide always hides. A request to show still hides the entry when the
            // template's first category detail has type 25 or 26.
            val hideItem = if (visible) {
                templateItem.categoryDetail?.detailList?.get(0)?.detailType == 25 ||
                        templateItem.categoryDetail?.detailList?.get(0)?.detailType == 26
            } else {
                true
            }
            textView.visibility = if (hideItem) View.GONE else View.VISIBLE
        }
    }

    private fun setAlbumVisible(visible: Boolean) {
        popWindow?.let {
            val v = it.findView(R.id.replace_album)
            (v as TextView).visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    private fun setAeTextVisible(visible: Int) {
        staticEditComponent?.aeTextLayers?.forEach { layer ->
            staticEditComponent?.let { component ->
                val aeText = component.getAeTextViewByLayerId(layer.id)
                aeText?.setVisible(visible)
            }
        }
    }

    private fun createTextInputDialog(): CombineTextInputDialog {
        val dialog = CombineTextInputDialog(this)
        dialog.setOnConfirmListener(object : CombineTextInputDialog.OnConfirmListener {
            override fun onConfirm(text: String) {
                // Confirm applies only to the AE layer the photo list marks as current. It needs
                // helper.trigger to be set, since !! throws on null.
                val curLayer = binding.idMvList.aeCurrentLayer ?: return
                curLayer.property?.setText(text)
                ComponentFactory.getInstance().getTransformComponent()?.setAeTextConfig(
                    arrayListOf(curLayer),
                    helper.trigger!!
                )
                // Seeks to the edited text and redraws its view so the new text shows at once,
                // then refreshes the list entry.
                playerManager?.run {
                    seekToAeText(curLayer)
                    updateAeTextView(text, curLayer)
                }
                binding.idMvList.refreshAeText()
            }
        })
        return dialog
    }

    /**
     * Removes the watermark from both screen and player: views hidden, rect emptied, bitmap
     * recycled and the player's watermark set to null.
     */
    private fun clearWatermark() {
        binding.idWatermark.visibility = View.GONE
        binding.idWatermarkBack.visibility = View.GONE
        binding.idAddWatermarkId.visibility = View.GONE
        playerManager?.setWatermarkRect(RectF())
        watermarkBitmap?.recycle()
        watermarkBitmap = null
        playerManager?.setWatermark(null as Bitmap?)
    }

    /**
     * playerReleased is set only when a player exists; with no player, nothing changes.
     */
    private fun releasePlayer() {
        playerManager?.run {
            destroyPreviewCondition()
            releaseCodec()
            playerReleased = true
        }
    }

    private fun updateWatermarkLayout() {
        if (WatermarkManager.getInstance().isWatermarkEnabled(this)) {
            // Layout is posted so the watermark view has been measured. When the watermark is
            // disabled, only its views are hidden.
            binding.idWatermark.post { layoutWatermark() }
        } else {
            binding.idWatermark.visibility = View.GONE
            binding.idWatermarkBack.visibility = View.GONE
            binding.idAddWatermarkId.visibility = View.GONE
        }
    }

    private fun layoutWatermark() {
        watermarkBitmap?.recycle()
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.slide_watermark)
        watermarkBitmap = bitmap
        // A failed or empty decode stops here and leaves the watermark views unchanged.
        if (bitmap == null || bitmap.isRecycled || bitmap.width == 0 || bitmap.height == 0) {
            return
        }
        binding.idWatermark.setImageBitmap(bitmap)
        // Watermark rect in normalized player coordinates, 4% from the top-right corner
        val widthRatio = bitmap.width.toFloat() / playerWidth
        val aspect = bitmap.width.toFloat() / bitmap.height
        val heightRatio = slideRatio / aspect * widthRatio
        val right = 1 - 0.04f
        val top = 0.04f / aspect
        val rect = RectF(right - widthRatio, top, right, heightRatio + top)
        val params = binding.idWatermark.layoutParams as ConstraintLayout.LayoutParams
        // On screen the view takes the same fraction of playerWidth with the bitmap's aspect; in
        // that example it is 200x50 px.
        params.width = (playerWidth * widthRatio).toInt()
        params.height = (params.width / aspect).toInt()
        binding.idWatermark.layoutParams = params
        binding.idWatermark.visibility = View.VISIBLE
        binding.idWatermarkBack.visibility = View.VISIBLE
        binding.idAddWatermarkId.visibility = View.VISIBLE
        playerManager?.let {
            it.setWatermark(bitmap)
            it.setWatermarkRect(rect)
        }
    }

    internal fun startBabyPredict(paths: List<String>) {
        predictTask?.assignResultCallback(object : BabyPredictListener {
            override fun onUrlFailed(url: String) {
                // Any failure ends the activity with the init error toast and resets the task.
                finishWithInitError()
                predictTask?.reset()
            }

            override fun onFailure(code: Int, msg: String?) {
                finishWithInitError()
                predictTask?.reset()
            }

            override fun onFinish(path: String?, url: String) {
                super.onFinish(path, url)
                // With exactly two elements, a third is appended to hold the result. The result
                // path always goes into the last element, which is then set into the layer at that
                // index with loading progress starting at 50.
                if (elements!!.size == 2) {
                    elements?.add(StaticElement())
                }
                val element = elements?.get(elements!!.size - 1)
                if (path.isNullOrEmpty()) {
                    finishWithInitError()
                } else {
                    element?.localImageEffectPath = path
                    setResToLayer(elements!!.size - 1, true, 50)
                }
                predictTask?.reset()
            }

        })
        Logger.debug(TAG, "Start baby predict task,path size" + paths.size)
        val extra = templateItem.extraObject
        // The task is submitted only when mod_id and skinColor exist; otherwise nothing is sent
        // and no callback fires. gender is also required, through !!.
        if (extra != null && extra.mod_id != null && extra.skinColor != null) {
            val predictParam = AiFaceRequestParam()
            predictParam.images = (paths as MutableList<String>?) ?: ArrayList()
            predictParam.modId = Integer.parseInt(templateItem.extraObject!!.mod_id!!)
            predictParam.skinColor = templateItem.extraObject!!.skinColor!!
            predictParam.gender = templateItem.extraObject!!.gender!!
            predictTask?.submit(predictParam)
        }
    }

    private fun pausePlayback() {
        // Skips the call when already paused, so no repeated pause reaches the player or the
        // observer.
        if (playState.value != PlayState.PAUSE)
            changePlayState(PlayState.PAUSE)
    }

    /**
     * Called when a layer changes so the frame for export is captured again from the new render.
     */
    internal fun resetLastFrame() {
        renderCount = 0
        lastFrame?.recycle()
        lastFrame = null
    }

    internal fun startSwapFaceWork(paths: List<String>) {
        swapFaceTask?.assignResultCallback(object : SwapFaceListener {
            override fun onFinish(path: String?, maskUrl: SwapFaceUrl) {
                super.onFinish(path, maskUrl)
                if (elements!!.size == 2) {
                    elements?.add(StaticElement())
                }
                val element = elements?.get(elements!!.size - 1)
                if (path.isNullOrEmpty()) {
                    finishWithInitError()
                } else {
                    element?.localImageEffectPath = path
                    setResToLayer(elements!!.size - 1, true, 50)
                }
                swapFaceTask?.reset()
            }

            override fun onFailure(code: Int, msg: String?) {
                finishWithInitError()
                swapFaceTask?.reset()
            }

            override fun onMaskFailure(maskUrl: SwapFaceUrl) {
                finishWithInitError()
                swapFaceTask?.reset()
            }
        })
        Logger.debug(TAG, "Start swap face task,path size" + paths.size)
        val predictParam = AiFaceRequestParam()
        predictParam.images = (paths as MutableList<String>?) ?: ArrayList()
        val extra = templateItem.extraObject!!
        // A modelId of "a,b" becomes the list ["a", "b"]; with no modelId an empty list is sent.
        val modelIds = extra.modelId?.split(",") as MutableList<String>?
        predictParam.modelIds = modelIds ?: ArrayList()
        swapFaceTask?.submit(predictParam)
    }

    private fun resetFloatLayers(layerId: String) {
        val staticCellView = staticEditComponent?.getCellViewViaLayerId(layerId)
            ?: return
        val translationViews = staticCellView.translationTypeLayerViews
            ?: return
        // Only floating sub-views that carry a floating_scale_x or floating_scale_y ref are reset.
        // Their stored paths, location constraint, crop area and pivot are cleared, and the view
        // is redrawn from its element.
        for (subView in translationViews) {
            if (subView.viewType != CellTypeEnum.FLOAT.viewType) {
                continue
            }

            var moved = false
            for (ref in subView.layer.refs) {
                if (ref.type == "floating_scale_x" || ref.type == "floating_scale_y") {
                    moved = true
                }
            }
            if (moved) {
                val modelCellView = subView as StaticModelCellView
                val staticElement = modelCellView.staticElement
                staticElement.setLastLocationConstraint(null)
                subView.setMaskImgPath("")
                staticElement.setMyStoryBitmapPath("")
                staticElement.setMyStoryP2_1Path("")
                staticElement.setEngineImgPath(null)

                // Restore the original cell view's value.
                staticElement.setLastLocationConstraint(null)
                staticElement.setCropArea(null)
                staticElement.setPivotX(0f)
                staticElement.setPivotY(0f)
                modelCellView.resetView()
                modelCellView.updateStaticElement(staticElement)
            }
        }

    }

    private fun markSeekPoint(progress: Float, seekPoint: Float) {
        Logger.debug(
            TAG,
            "xbbo_Seek:: seek point. current $progress, seekTarget=$seekPoint, "
        )
        // An equal time counts as a forward seek. The counter for backward-seek reports starts
        // again from 0.
        seekDirection = if (progress <= seekPoint) {
            DIR_INCREMENTAL
        } else {
            DIR_DECREMENTAL
        }
        seekTarget = seekPoint
        slideCounter = 0
    }

    /**
     * The same IPlayerManager instance is reused. helper.tryInitPlayer rebuilds it, and a false
     * result ends the activity.
     */
    private fun reinitPlayer() {
        reInitPlayerComponent()
    }

    /**
     * Reuses the existing player. With no player it does nothing to playback, but it still
     * registers the layout listener and clears needReinit.
     */
    private fun reInitPlayerComponent() {
        Log.d(TAG, "Flow. reInitPlayerComponent. ")
        playerManager?.let {
            val storyElements = staticEditComponent?.staticEditStoryConfig?.elements
            if (!helper.tryInitPlayer(it, storyElements)) {
                finishWithInitError()
                return
            }
            Logger.debug(TAG, "Player reInit.")
            val config = MusicConfig()
            if (music.musicPath.value != "None") {
                config.filePath = music.musicPath.value as String?
                config.startTime = music.startTime
            }
            it.setBgMusicConfig(config)
            // Prepares from seekTime, so callers reset it to 0 to start over. Playback restarts
            // only when the music panel is closed.
            it.prepare(seekTime)
            it.onSlideViewResume()
            if (!music.isPanelShowing()) {
                changePlayState(PlayState.RESTART)
            }
            playerReleased = false
        }
        binding.playerView.viewTreeObserver?.addOnGlobalLayoutListener(this)
        needReinit = false
    }

    @Synchronized
    private fun seekToTime(pos: Float) {
        // Hold, seek and release all run on the calling thread, and then the seek bar is updated.
        // This needs a player, since !! throws without one.
        val start = System.currentTimeMillis()
        seekTimestamp = start
        val manager = playerManager!!
        manager.holdSeek(true)
        manager.seekTo(pos)
        manager.holdSeek(false)
        Logger.debug(
            TAG,
            "xbbo_Seek::Seek to pos $pos elapse ${System.currentTimeMillis() - start}ms"
        )
        updateSeekBar(pos)
    }

    internal fun isFilterChanged(src: StaticElement, dst: StaticElement): Boolean {
        // Returns false when the source has no target or the two targets differ, because then the
        // file changed, not the filter.
        if ((src.localImageTargetPath.isNullOrEmpty())
            || (src.localImageTargetPath != dst.localImageTargetPath)
        ) {
            return false
        }
        // Both filters empty gives false, exactly one empty gives true, different paths give true.
        // With the same path the intensities are compared: the same file and filter at 0.5 and 0.8
        // gives true.
        if ((src.filterPath.isNullOrEmpty()) && (dst.filterPath.isNullOrEmpty())) {
            return false
        }
        if ((src.filterPath.isNullOrEmpty()) || (dst.filterPath.isNullOrEmpty())) {
            return true
        }
        return if (src.filterPath != dst.filterPath) true
        else src.intensityMap[src.filterPath] != dst.intensityMap[dst.filterPath]
    }

    private fun isFaceAction(type: String?): Boolean {
        return type == ActionType.SPLITCOLORS.type
                || type == ActionType.CARTOON_3D.type
                || type == ActionType.SKY_FILTER.type
                || type == ActionType.SEGMENT_SKY.type
                || type == ActionType.SEGMENT_CLOTHES.type
                || type == ActionType.GENDER_CHANGE.type
                || type == ActionType.AGE_CHANGE.type
                || type == ActionType.FACE_CARTOON_PIC.type
                || type == ActionType.SEGMENT_FACE.type
                || type == ActionType.BIG_HEAD.type
                || type == ActionType.FACE_SWAP.type
                || type == ActionType.FACE_EFFECT.type
                || type == ActionType.TENCENT_FACE_DRIVEN.type
                || type == ActionType.TENCENT_FACE_FUSION.type
    }

    /**
     * Progress starts at base, gains 30 when the component has set the resource, and
     * onLayersProcessed sets it to 80. With base 50 that is 50, then 80, then 80.
     */
    internal fun setResToLayer(index: Int, clearParams: Boolean, base: Int = 20) {
        var progress = base
        Log.d(TAG, "Flow. setResToLayer. index=$index")
        val layerId = layerDataList?.get(index)?.id ?: return
        val element = elements?.get(getEditorIndex(index))!!
        val pair = Pair(element.localImageEffectPath, element.localVideoThumbPath)
        clearLayerEditParams(layerId, clearParams)
        loadingDialog?.updateProgress(progress)
        staticEditComponent?.setResToLayer(pair, layerId) {
            if (isActivityDestroyed()) {
                return@setResToLayer
            }
            progress += 30
            loadingDialog?.updateProgress(progress)
            // After the resource is set, the layer's effect is processed on the main thread, and
            // onLayersProcessed rebuilds the list and the player.
            mHandler?.post {
                processLayer(layerId) { onLayersProcessed() }
            }
        }
    }

    internal fun setResToLayer(indexes: Array<Int>) {
        loadingDialog?.updateProgress(20)
        // Rendezvous channel. Each layer callback sends its id from its own coroutine, and the
        // collector resets floating layers per id. The channel closes after processedCount reaches
        // indexes.size, and then onLayersProcessed runs once for the whole batch.
        val channel = Channel<String>()
        lifecycleScope.launch {
            for (layerId in channel) {
                resetFloatLayers(layerId)
            }
            onLayersProcessed()
        }
        var processedCount = 0
        for (index in indexes) {
            val layerId = layerDataList?.get(index)?.id ?: continue
            val element = elements?.get(getEditorIndex(index))!!
            Logger.debug(
                TAG,
                "Res update for Filter. layer=$layerId, effect=${element.localImageEffectPath}, index=$index"
            )
            val pair = Pair(element.localImageEffectPath, element.localVideoThumbPath)
            clearLayerEditParams(layerId, true)
            staticEditComponent?.setResToLayer(pair, layerId) {
                if (isActivityDestroyed()) {
                    return@setResToLayer
                }
                lifecycleScope.launch {
                    processedCount++
                    channel.send(layerId)
                    if (processedCount == indexes.size) {
                        channel.close()
                    }
                }
            }
        }
    }

    /**
     * The layer's own edit params and bitmap are cleared only when needClearBmp is set. Its
     * image-type sub-layers are always cleared.
     */
    private fun clearLayerEditParams(layerId: String, needClearBmp: Boolean) {
        val cellView = staticEditComponent?.getCellViewViaLayerId(layerId)
        if (cellView != null) {
            if (needClearBmp) {
                staticEditComponent?.run {
                    clearLayerEditParam(cellView.layerId)
                    clearLayerBmpForReplace(cellView.layerId)
                }
            }
            cellView.imgTypeLayerIds?.forEach {
                staticEditComponent?.run {
                    clearLayerEditParam(it)
                    clearLayerBmpForReplace(it)
                }
            }
        }
    }

    /**
     * Final step after layer edits: rebuilds the layer list and thumbnails, sets progress to 80,
     * and rebuilds the player when needReinit is set.
     */
    internal fun onLayersProcessed() {
        Logger.debug(TAG, "Layers process done . ${isActivityDestroyed()} , $needReinit")
        if (isActivityDestroyed()) {
            return
        }
        initLayerList()
        loadingDialog?.updateProgress(80)
        if (needReinit) {
            reInitPlayerComponent()
        }
    }

    // Maps a layer index to the index of its element, counting only replaceable layers
    private fun getEditorIndex(layerIndex: Int): Int {
        // Counts replaceable layers from 0 to layerIndex, minus one. initLayerList keeps only
        // replaceable layers, so this normally returns layerIndex itself; for layers [r, n, r] and
        // index 2 it returns 1.
        var editorIndex = -1
        if (layerIndex >= 0) {
            var i = 0
            while (true) {
                if (layerDataList?.getOrNull(i)?.canReplace() == true) {
                    editorIndex++
                }
                if (i == layerIndex) {
                    break
                }
                i++
            }
        }
        // Clamped below elements.size. A negative index, empty elements or a null elements list
        // yield 0.
        while (editorIndex >= (elements?.size ?: 0)) {
            editorIndex--
        }
        return if (editorIndex >= 0) editorIndex else 0
    }

    /**
     * Stops if the activity is destroyed, both before processing and when it completes. Then it
     * resets floating layers before calling back.
     */
    internal fun processLayer(layerId: String, callback: () -> Unit) {
        Logger.debug(TAG, "Process layer = ${isActivityDestroyed()}")
        if (isActivityDestroyed()) {
            return
        }
        staticEditComponent?.processEffectByLayerId(layerId) { _ ->
            if (isActivityDestroyed()) {
                return@processEffectByLayerId
            }
            resetFloatLayers(layerId)
            callback.invoke()
        }
    }

    private fun openFilmoraGo() {
        EventTracker.logEventWithParam("diversion_click", "from", "edit_advance")
        EventTracker.logEvent("mvEdit_advance_click")
        val route: PostcardBuilder = ArouterHolder.getInstance().build("/other/filmorago")
        RouteNavigator.navigateForResult(route, this, 581)
        overrideOpenTransition(R.anim.anim_enter, R.anim.anim_exit)
    }

    private fun openVideoFilter() {
        EventTracker.logEvent("mvEdit_photo_filter")
        // Passes the whole elements list with the selected element's index; result 564 reads the
        // list back and compares the element at that same index.
        val routeBuilder = ArouterHolder.getInstance()
            .build("/edit/videofilter")
            .withBoolean("key_valide0", false)
            .withInt("key_index", getEditorIndex(selectedIndex))
            .withParcelableArrayList("elementList", elements as ArrayList<StaticElement>)
        RouteNavigator.navigateForResult(routeBuilder, this, 564)
        overrideOpenTransition(
            com.cydelor.base.R.anim.page_enter,
            com.cydelor.base.R.anim.page_exit
        )
    }

    private fun openGallery() {
        // Passes the element's index, whether its category is 100 or 101, its duration, whether it
        // is a video (duration above 0), whether the template detail type is 25 or 26, and the
        // template category. The result comes back as request 576.
        val layerIndex = getEditorIndex(selectedIndex)
        val category = elements?.get(layerIndex)?.category
        Logger.debug(TAG, "Jump to gallery,category:$category")
        val staticElement: StaticElement = elements?.get(layerIndex)!!
        val detailType = templateItem.categoryDetail?.detailList?.get(0)?.detailType
        AlbumNavigator.openAlbum(
            AlbumReplaceData(
                layerIndex,
                staticElement.category == 100 || staticElement.category == 101,
                staticElement.duration,
                if (staticElement.duration > 0) 273 else 1,
                staticElement.duration > 0,
                detailType == 25 || detailType == 26,
                templateItem.category
            ),
            this, 576
        )
    }

    /**
     * The default fullscreen state here is the hidden one.
     */
    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    /**
     * The toast is shown only while the activity is alive; finish is always called.
     */
    private fun finishWithInitError() {
        if (!isActivityDestroyed()) {
            runOnUiThread { ToastUtil.show(applicationContext, R.string.str_port_init_fail) }
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.debug(TAG, "Activity Result. req code=$requestCode, result code=$resultCode")
        // The music helper handles its own request codes first and stops the rest of processing
        // for them.
        if (music.onActivityResult(requestCode, resultCode, data)) {
            return
        }
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                564 -> {
                    var filterApplied = false
                    // A filter result is applied only if isFilterChanged reports a change. The
                    // element is replaced, the selected layer is reloaded with the loading dialog,
                    // and the rebuild follows from needReinit; without a change the player is
                    // simply rebuilt.
                    forEachSelectedLayer { index ->
                        val oldElement = elements?.getOrNull(index) ?: return@forEachSelectedLayer
                        val newElement = data?.getParcelableArrayListExtra<StaticElement>("elementList")
                            ?.getOrNull(index) ?: return@forEachSelectedLayer
                        if (isFilterChanged(newElement, oldElement)) {
                            filterApplied = true
                            needReinit = true
                            elements!![index] = newElement
                            showLoadingDialog()
                            setResToLayer(arrayOf(selectedIndex))
                        }
                    }
                    if (!filterApplied) {
                        reinitPlayer()
                    }
                }
                567 -> {
                    // This branch needs result data; without it the !! throws. A "toback" extra is
                    // passed on to this page's caller, and the editor finishes.
                    data!!
                    if (data.hasExtra("toback")) {
                        val intent = Intent()
                        intent.putExtra("toback", data.getStringExtra("toback"))
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
                576 -> {
                    var replaced = false
                    forEachSelectedLayer { index ->
                        val element = elements?.get(index) ?: return@forEachSelectedLayer
                        if (data != null && data.hasExtra("key_gallery_rp_data")) {
                            val replaceData =
                                data.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")
                            val targetPath = replaceData?.getPath()
                            val effectPath = replaceData?.getThumbPath()
                            // A non-empty path replaces the element's file. It resets seek time
                            // and the export frame and marks the player for a rebuild after the
                            // layer update; with no usable path the player is rebuilt unchanged.
                            if (!TextUtils.isEmpty(targetPath)) {
                                showLoadingDialog()
                                Log.d(TAG, "Replace resource done.")
                                replaced = true
                                needReinit = true
                                replacedFlag = true
                                seekTime = 0L
                                resetLastFrame()
                                updateElement(element, targetPath!!, effectPath)
                            }
                        }
                    }
                    if (!replaced) {
                        reinitPlayer()
                    }
                }
                577 -> {
                    Logger.debug(TAG, "Clip:: crop video done.")
                    var cropped = false
                    forEachSelectedLayer { index ->
                        val element = elements?.get(index) ?: return@forEachSelectedLayer
                        cropped = true
                        needReinit = true
                        seekTime = 0L
                        // Applies the cropped clip path, start and padding from the crop page,
                        // then reloads the selected layer. The clip area extra is read but not
                        // used.
                        val start: Long? = data?.getLongExtra("key_clip_start", 0L)
                        data?.getParcelableExtra<RectF>("key_clip_area")
                        val path = data?.getStringExtra("key_clip_path")
                        val clipPadding = data?.getParcelableExtra<PointF>("key_clip_padding")
                        element.localImageEffectPath = path
                        element.clipStart = start ?: 0L
                        element.videoCropPadding = clipPadding
                        showLoadingDialog()
                        lifecycleScope.launch(Dispatchers.IO) {
                            withContext(Dispatchers.Main) {
                                setResToLayer(selectedIndex, true)
                            }
                        }
                    }
                    if (!cropped) {
                        reinitPlayer()
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Adjust page results: abort finishes the editor. Cancel, which is the default when
            // the extra is missing, rolls the edit back and rebuilds at once. Keeping the edits
            // restarts from 0 after a 1000 ms delay, during which restoreDelayed blocks saving.
            if (requestCode == 579) {
                if (data?.getBooleanExtra("key_mv_adjust_abort", false) == true) {
                    finish()
                    return
                }
                val cancel = data?.getBooleanExtra("key_mv_adjust_cancel", true) ?: true
                adjustCancel = cancel
                if (cancel) {
                    Logger.debug(TAG, "adjust cancel!")
                    staticEditComponent?.cancelAdjustEdit()
                    reinitPlayer()
                    adjustCancel = false
                } else {
                    seekTime = 0L
                    layerAdjusted = true
                    resetLastFrame()
                    Logger.debug(TAG, "restore delay!")
                    restoreDelayed = true
                    mHandler?.postDelayed({
                        reinitPlayer()
                        restoreDelayed = false
                        Logger.debug(TAG, "restore delay done!")
                    }, 1000L)
                }
                return
            }
            // The player was released before any page opened, so every other cancelled result
            // rebuilds it.
            reinitPlayer()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (ClickUtils.canClick()) {
            // The open music panel takes back presses first. Otherwise a confirm dialog decides
            // whether to leave; templates whose first detail type is 10 use the cancel wording.
            if (music.onBackPressed()) {
                return
            }
            EventTracker.logEventWithParam("template_edit_click", "function", "back")
            val result = templateItem.categoryDetail?.detailList?.get(0)?.detailType == 10
            if (result) {
                val title = getString(R.string.str_aigc_cancal_title)
                val msg = getString(R.string.str_aigc_cancal_sub_title)
                DialogHelper.showCancelDialog(this, title, msg) {
                    EventTracker.logEvent("mvEdit_back_click")
                    finish()
                }
            } else {
                DialogHelper.showExitDialog(this) {
                    EventTracker.logEvent("mvEdit_back_click")
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Baseline for the memory overload report, taken before any editor work.
        startMemory = AppUtil.getUsedMemoryMb(this)
        val isFirstEnterApp = AppPreferences.getIsFirstEnterApp()
        if (isFirstEnterApp) {
            GuideDialog(
                this,
                object : GuideDialog.OnGuideListener {
                    override fun onConfirm() {
                        binding.idMvList.onGuideConfirmed()
                    }
                }
            ).show()
            AppPreferences.setIsFirstEnterApp(false)
        }

        templateRatio = templateItem.calcVideoRatio
        templateId = templateItem.resId.toString()
        groupName = templateItem.groupName ?: ""
        templateCategory = templateItem.category
        // Either elements or gallery paths are loaded, never both; the cover and music pages fall
        // back to the gallery paths.
        if (intent.hasExtra("elementList")) {
            elements = intent.getParcelableArrayListExtra("elementList")
        } else {
            galleryPaths = intent.getStringArrayListExtra("gallerylist")
        }

        val resource = intent.getStringExtra("resource")
        // A missing or deleted resource ends the activity before setContentView, so the lazy
        // helper that reads resourcePath is never built.
        if (resource.isNullOrEmpty() || !File(resource).exists()) {
            finish()
            return
        }
        resourcePath = resource
        traceKey = intent.getStringExtra("key_aigc_or_face_trace")
        Logger.debug(TAG, "Performance::Trace key=$traceKey")

        setContentView(binding.root)

        if (statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
            binding.idMvTopBg.layoutParams.height = statusBarHeightNotch
        }
        // The static edit component and the callbacks are set before initListener, whose layout
        // listener starts building the component and the player.
        staticEditComponent = ComponentFactory.getInstance().getStaticEditComponent()
        helper.setPreviewCallback(playerCallback)
        music.setListener(musicCallback)
        setupPlayerViews()
        initView()
        showLoadingDialog()
        Logger.debug(TAG, "Create Editor.")
        initListener()
    }

    private fun setupPlayerViews() {
        // The player and its cover mask share the ratio constraint, so the mask covers the player
        // exactly.
        for (view in listOf<View>(binding.playerView, binding.playerMaskView)) {
            val params = view.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = constraint
            view.layoutParams = params
        }
        loadCoverMask()
    }

    private fun loadCoverMask() {
        // Cover is the first element's effect image, else the first gallery path. With none, the
        // mask is hidden right away; otherwise onSlideReady hides it.
        val coverPath: String? = if (!elements.isNullOrEmpty()) {
            elements!![0].localImageEffectPath
        } else if (!galleryPaths.isNullOrEmpty()) {
            galleryPaths!![0]
        } else {
            ""
        }
        if (TextUtils.isEmpty(coverPath)) {
            binding.playerMaskView.visibility = View.GONE
        } else {
            Glide.with(this).load(File(coverPath!!)).into(binding.playerMaskView)
        }
    }

    private fun initView() {
        // Tapping the player toggles between PAUSE and RESUME, except while the music panel is
        // open.
        binding.playerView.setOnClickListener {
            if (!ClickUtils.canClick()) {
                return@setOnClickListener
            }
            if (music.isPanelShowing()) {
                return@setOnClickListener
            }
            val wasPaused = playState.value == PlayState.PAUSE
            changePlayState(if (wasPaused) PlayState.RESUME else PlayState.PAUSE)
            val map = HashMap<String, String>()
            map["option"] = if (wasPaused) "play" else "stop"
            EventTracker.logEventWithParams("mvEdit_play_click", map)
        }
        binding.idWatermarkBack.setOnClickListener {
            onWatermarkRemove()
        }
        binding.idAddWatermarkId.setOnClickListener {
            onWatermarkRemove()
        }
        binding.idMvSaveIv.setOnClickListener {
            Logger.debug(TAG, "To save. $restoreDelayed")
            // Save is ignored during the post-adjust restore delay and while the music panel is
            // open, and it needs storage permission; without it a toast explains the setting.
            if (ClickUtils.canClick() && !restoreDelayed) {
                if (music.isPanelShowing()) {
                    return@setOnClickListener
                }
                EventTracker.logEventWithParam("template_edit_click", "function", "save")
                if (CommonUtil.hasStoragePermission(this)) {
                    startSave()
                    val map = HashMap<String, String>(2)
                    map["exproSize"] = "HD"
                    map["TemplateID"] = templateName
                    EventTracker.logEventWithParams("mvEdit_export_click", map)
                } else {
                    ToastUtil.show(applicationContext, permissionToast)
                }
            }
        }
        binding.idSaveBack.setOnClickListener {
            if (music.isPanelShowing()) {
                return@setOnClickListener
            }
            onBackPressed()
        }
        binding.idMvMusicIcon.setOnClickListener {
            if (!ClickUtils.canClick()) {
                return@setOnClickListener
            }
            EventTracker.logEventWithParam("template_edit_click", "function", "music")
            EventTracker.logEvent("template_music_click")
            Logger.debug(TAG, "show music panel ${music.isPanelShowing()}")
            if (!music.isPanelShowing()) {
                pausePlayback()
                music.showPanel()
            }
        }
        DetailReport(this).apply {
            bind(binding.ivReport, false, { templateItem }, {}, {}, true)
            detailReport = this
        }
    }

    private fun onWatermarkRemove() {
        if (!ClickUtils.canClick()) return
        EventTracker.logEvent("template_watermark_click")
        // VIP users lose the watermark at once, and the removal is stored. Others get
        // watermarkState 1 and the subscribe page, and the VIP bus observer clears the watermark
        // if they subscribe.
        if (AppPreferences.isVipOrDebug(false)) {
            clearWatermark()
            WatermarkManager.getInstance().setRemoveWatermark(this, true)
        } else {
            watermarkState = 1
            val route: PostcardBuilder = ArouterHolder.getInstance()
                .build("/other/subscribe")
                .withString("open_from", "watermark_delete")
            RouteNavigator.navigate(route, this)
        }
    }

    fun showSaveBootPopup() {
        // The dialog is built and wired only once and shown again on later calls.
        if (saveBootDialog == null) {
            saveBootDialog = SaveBootDialog(this)
            val view = LayoutInflater.from(this)
                .inflate(R.layout.editor_dialog_save_boot, null, false)
            saveBootDialog?.setContentView(view)
            val tipsView = saveBootDialog?.findViewById<TextView>(R.id.id_save_boot_tips)
            tipsView?.text = getString(R.string.str_save_boot_msg_1) + "\n" + getString(R.string.str_save_boot_msg_2)
            val titleView = saveBootDialog?.findViewById<TextView>(R.id.id_save_boot_title)
            titleView?.text = getString(R.string.str_save_boot_title)
            titleView?.setTextColor(ContextCompat.getColor(this, R.color.black_151317))
            val textSize = resources.getDimensionPixelSize(R.dimen.text_size_13).toFloat()
            titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            val saveView = saveBootDialog?.findViewById<TextView>(R.id.id_save_boot_save)!!
            saveView.text = getString(R.string.str_save_boot_save)
            val noSaveView = saveBootDialog?.findViewById<TextView>(R.id.id_save_boot_no_save)!!
            noSaveView.text = getString(R.string.str_save_boot_no_save)
            noSaveView.setOnClickListener { onSaveBootRejectClick() }
            saveView.setOnClickListener { onSaveBootClick() }
        }
        saveBootDialog?.show()
        EventTracker.logEvent("save_boot_show")
    }

    private fun toggleCropIcon() {
        popWindow?.let { window ->
            forEachSelectedLayer { index: Int ->
                val element = elements?.get(index)
                val textView = window.findView(R.id.replace_crop) as TextView
                // The crop entry reads as crop for video elements and as the seekbar label for
                // images.
                textView.setText(
                    if (CommonUtil.isVideo(element?.localImageEffectPath)) R.string.editor_rc_crop else R.string.editor_rc_seekbar
                )
            }
        }
    }

    /**
     * Calls function at most once, with the selected layer's element index, and only when that
     * index lies inside elements.
     */
    private fun forEachSelectedLayer(function: (Int) -> Unit) {
        val index = getEditorIndex(selectedIndex)
        if (index >= 0 && index < (elements?.size ?: 0)) {
            function.invoke(index)
        }
    }

    override fun getKey(): String = "/edit/combineedit"

    override fun onSaveInstanceState(outState: Bundle) {
        // The restore side rebuilds playState from this string through parsePlayState, along with
        // the selected index.
        outState.putString("status", playState.value.toString())
        outState.putInt("select_index", selectedIndex)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val state = savedInstanceState.getString("status")
        if (!TextUtils.isEmpty(state)) {
            playState.value = parsePlayState(state!!)
            Log.e(TAG, "onRestoreInstanceState status:${playState.value}")
        }
        selectedIndex = savedInstanceState.getInt("select_index")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        // Dismisses the unlock dialog only if it was created.
        if (mSubscribeUnlockDialog.isInitialized()) {
            mSubscribeUnlockDialog.value.dismiss()
        }
        ramOverloadReported = false
        if (ComponentFactory.getInstance().hasEditComponent()) {
            ComponentFactory.getInstance().getEditComponent().release()
        }
        // Removes pending posts such as the mask fade, the text dialog and the adjust restore, so
        // none of them runs after destroy.
        mHandler?.removeCallbacksAndMessages(null)
        playState.removeObservers(this)
        pausePlayback()
        // The helper is released only when resourcePath was set, since building the lazy helper
        // needs it.
        if (::resourcePath.isInitialized) {
            helper.release(playerManager)
        }
        binding.idMvList.release()
        binding.idWatermark.setImageResource(0)
        loadingDialog?.dismissIfShowing()
        LayoutResolver.INSTANCE.clear()
        staticEditComponent?.clearSource()
        staticEditComponent?.setCallback(null)
        watermarkBitmap?.recycle()
        watermarkBitmap = null
    }

    override fun onGlobalLayout() {
        Logger.debug(TAG, "onGlobalLayout")
        // Runs once per registration: it resizes the player only if its height changed, then
        // removes itself.
        if (binding.playerView.height != playerHeight) {
            updatePlayerLayout(binding.playerView)
        }
        binding.playerView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    override fun onPause() {
        super.onPause()
        Logger.debug(TAG, "onPause")
        PageTracker.setPaused(true)
        PageTracker.setCurrentPage(TAG)
        paused = true
        textInputDialog?.dismiss()
        // Clears seek filtering so reports after resume are not dropped against an old target.
        seekDirection = DIR_UNKNOWN
        playerManager?.onSlideViewPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 10) {
            if (grantResults.isNotEmpty()) {
                var allSucceed = true
                for (result in grantResults) {
                    // Any result other than 0 (PackageManager.PERMISSION_GRANTED) counts as denied
                    // and shows the permission toast.
                    if (result != 0) {
                        allSucceed = false
                        break
                    }
                }
                if (!allSucceed) {
                    ToastUtil.show(applicationContext, permissionToast)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.debug(TAG, "onResume")
        paused = false
        // Runs an action deferred by runAfterAd if the ad flow returned without calling
        // adCallback.
        pendingAction?.run()
        pendingAction = null
        // The slide view resumes only after the first setup and when no rebuild is pending;
        // otherwise a later ready or reinit handles it.
        if (!needReinit && !firstTime) {
            playerManager?.onSlideViewResume()
        }
        EventTracker.logEventWithParams(
            "template_edit_show",
            mapOf(
                "templates" to templateName,
                "domain" to ServerRequestManager.getDomain(),
                "type" to Const.getCategoryName(templateItem.category)
            )
        )
        if (!AppPreferences.isVipOrDebug(false)) {
            // For non-VIP users, a watermark that is no longer enabled has its removal flag reset
            // to false.
            if (!WatermarkManager.getInstance().isWatermarkEnabled(AppContext.get())) {
                WatermarkManager.getInstance().setRemoveWatermark(AppContext.get(), false)
            }
        }
        RecoAlgorithm.reportEvent(
            "template_edit_show",
            Integer.parseInt(templateId)
        )
        EventTracker.logEventWithParam("template_result_preview_show", "type", "MV")
    }

    fun changePlayState(status: PlayState) {
        Logger.debug(TAG, "Process state: $status")
        // The state is stored first so the observer updates the play icon. START also releases
        // layer bitmaps, and any state other than the four listed destroys the player.
        playState.value = status
        when (status) {
            PlayState.START -> {
                staticEditComponent?.releaseLayerBitmap()
                playerManager?.startPreview()
            }
            PlayState.RESTART -> {
                playerManager?.onPlayControllerResume()
                playerManager?.startPreview()
            }
            PlayState.PAUSE -> playerManager?.onPlayControllerPause()
            PlayState.RESUME -> playerManager?.onPlayControllerResume()
            else -> playerManager?.onDestroy()
        }
    }
}
