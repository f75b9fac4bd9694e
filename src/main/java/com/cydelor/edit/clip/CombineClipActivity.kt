/*
 * Lets the user choose where a music track starts while the slide preview plays alongside it.
 * onCreate reads the extras, builds the views and the CombinePlayerHelper, and shows a loading
 * dialog. It starts preparing an IjkMediaPlayer for the audio and creates the slide player after
 * the first layout pass. The clip view only starts once both musicPrepared and slideReady are set,
 * whichever is set second. After that, MusicClipListener callbacks keep the audio player and the
 * slide player in step, and the volatile seeking flag blocks input while the slide player rewinds.
 * finish releases the slide player and clip view, and onDestroy releases the audio player.
 */
package com.cydelor.edit.clip

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.util.overrideCloseTransition
import com.cydelor.bzmedia.utils.BZAssetsFileManager
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import com.cydelor.edit.AnimRes
import com.cydelor.edit.CombinePlayerHelper
import com.cydelor.edit.PlayState
import com.cydelor.edit.StringRes
import com.cydelor.edit.addOnceGlobalLayoutListener
import com.cydelor.edit.adjust.AdjustDialog
import com.cydelor.edit.music.bean.BeatMusicItem
import com.cydelor.slideplayer.module.music.MusicConfig
import com.cydelor.slideplayer.module.player.PlayerView
import com.cydelor.slideplayersdk.view.SPSlideView
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.FloatUtils
import com.calnonex.component.base.component.player.IPlayerManager
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import app.billing.BlockKeyProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import musicclip.MusicClipListener
import toast.ToastUtil
import app.tracking2.EventTracker
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import ui.binding.MusicClipPanelBinding
import java.io.File
import java.io.IOException
import java.util.HashMap

/**
 * Screen for picking the start time of a music clip while the slide preview plays. It needs an
 * "audioInfo" extra with a non-empty originalPath and a "resource" path to an existing file,
 * otherwise it finishes at once. On confirm it returns the updated item under "audioInfo".
 */
class CombineClipActivity : BaseEditActivity(), ViewTreeObserver.OnGlobalLayoutListener, BlockKeyProvider {

    companion object {
        private const val TAG = "CombineClipActivity"
        const val MAX_CLIP_COUNT = 8
    }

    private lateinit var binding: MusicClipPanelBinding
    private lateinit var helper: CombinePlayerHelper

    /**
     * Audio offset passed to IjkMediaPlayer.seekTo, so it is in milliseconds. It is seeded from
     * the item in onCreate and replaced by onStartTimeChanged only when mediaPlayer exists.
     */
    private var startTime = 0L
    private var musicItem: BeatMusicItem? = null

    /**
     * Last measured height of playerView. onGlobalLayout compares against it so it only resizes
     * when the height differs.
     */
    private var playerHeight = 0
    /**
     * Width that updateViewSize gives to playerUnder and playerView, and also their height when
     * the template is square.
     */
    private var clipWidth = 0

    // Whether the first slide-ready callback is still awaited.
    private var awaitingReady = true

    // Record whether the audio is prepared.
    private var musicPrepared = false

    // Record whether for slide ready!
    private var slideReady = false

    // Whether the clip has not been started yet.
    private var layoutPending = true

    // Whether Moving to startTime is required.
    private var needSeek = true

    // Indicates whether the last music track is playing when the player is paused.
    private var musicWasPlaying = false

    // Set while the slide player is seeking after a start time change.
    @Volatile
    private var seeking = false
    /**
     * Cover image loaded into playerMaskView, which hides the player until enough frames have
     * rendered.
     */
    private var coverPath: String? = null
    /**
     * Counts glOnSlidePrepareRender calls. The mask is hidden on the third call, when the count is
     * still 2 before the increment, and later calls change nothing visible.
     */
    private var renderCount = 0
    /**
     * ConstraintLayout dimensionRatio for the player views. It is lazy, so it is first read in
     * initPlayerViews, after onCreate has stored the intent's template_ratio. For example, 0.5625
     * gives "w,9:16", 1.777 gives "h,16:9", and any other ratio falls back to square.
     */
    private val constraint: String by lazy {
        when {
            FloatUtils.isNearRatio(templateRatio, 9f / 16f) -> "w,9:16"
            FloatUtils.isNearRatio(templateRatio, 16f / 9f) -> "h,16:9"
            else -> "h,1:1"
        }
    }
    /**
     * Callbacks from the slide player that drive the loading dialog, the clip panel setup and the
     * mask.
     */
    private val playerListener = object : CombinePlayerHelper.SlidePlayerListener {

        // The dialog is dismissed on every call, but the panel setup below runs only on the first
        // call, because awaitingReady is cleared before it runs.
        override fun onSlideReady() {
            Logger.debug(TAG, "Slide ready. $awaitingReady")
            loadingDialog?.dismiss()
            if (!awaitingReady) {
                return
            }
            awaitingReady = false
            playerManager?.let { player ->
                val videoDuration = player.getSlideDuration()
                // The slide length is split into five clip-view items, so a 10000 slide duration
                // gives 2000 per item.
                val oneClipTime = videoDuration / 5
                Logger.debug(TAG, "Video total duration $videoDuration. $oneClipTime")
                // Show clip panel
                binding.clipView.apply {
                    setPerItemOccupiedTime(oneClipTime)
                    setDuration(musicItem?.duration ?: 0)
                    setClipDurationTime(videoDuration)
                    updateMaxStopView()
                    // The clip view and play icon stay inactive until startClipIfReady scrolls to
                    // startTime and enables them.
                    isEnabled = false
                }
                binding.firstIcon.isClickable = false
                // slideReady is set 200 ms later, and only then can startClipIfReady begin the
                // clip.
                this@CombineClipActivity.mHandler?.postDelayed({
                    slideReady = true
                    startClipIfReady()
                }, 200)
            }
        }

        override fun onSlidePlayProgress(timeUs: Long) {
            Logger.debug(TAG, "Slide progress. $timeUs")
        }

        override fun glOnSlidePrepareRender(timeUs: Long) {
            if (renderCount == 2) {
                binding.playerMaskView.visibility = View.GONE
            }
            renderCount += 1
        }

        // Every error is logged to EventTracker, but the screen only closes with a toast if the
        // first ready callback has not arrived yet. The UI work is run on the UI thread.
        override fun onSlideError(info: SPSlideView?, errorCode: Int, errorMsg: String?) {
            val params = HashMap<String, String>(2).apply {
                put("failure_id", errorCode.toString())
                put("failure_msg", errorMsg ?: "")
            }
            EventTracker.logEventWithParams("mvEdit_video_Engine_error", params)
            runOnUiThread {
                if (awaitingReady) {
                    awaitingReady = false
                    loadingDialog?.dismiss()
                    finishWithToast()
                }
            }
        }
    }
    /**
     * Created on demand in prepareMusicPlayer and released and cleared in onDestroy.
     */
    private var mediaPlayer: IjkMediaPlayer? = null
    private lateinit var resourcePath: String
    private var staticEditComponent: IStaticEditComponent? = null
    private var playerManager: IPlayerManager? = null
    /**
     * Stays NONE until the first play, which lets onStartMusicPlay pick START once and RESUME
     * afterwards.
     */
    private var playState = PlayState.NONE
    private var loadingDialog: AdjustDialog? = null

    //用于动态适配非9：16
    private var templateRatio = Const.MODEL_RATIO

    /**
     * The toast is skipped once the activity is destroyed, but finish is called in every case.
     */
    private fun finishWithToast() {
        if (!isActivityDestroyed()) {
            runOnUiThread { ToastUtil.show(applicationContext, StringRes.playerErrorTip) }
        }
        finish()
    }

    private fun initListeners() {
        // Starts async audio preparation. Its callback marks the music as ready and may start the
        // clip if the slide is already ready.
        musicItem?.originalPath?.let { audioPath ->
            prepareMusicPlayer(audioPath) {
                Logger.debug(TAG, "Background music prepared!")
                musicPrepared = true
                startClipIfReady()
            }
        }
        // The slide player is built only on the first layout of flContainer169. The background
        // color is applied in a later main-thread post.
        binding.flContainer169.addOnceGlobalLayoutListener {
            initPlayerComponent()
            mHandler?.post {
                staticEditComponent?.let {
                    binding.playerUnder.setBackgroundColor(it.bgColor)
                }
            }
        }
        binding.firstIcon.setOnClickListener {
            if (ClickUtils.canClick()) {
                EventTracker.logEvent("template_music_crop_click")
                binding.clipView.togglePlay()
            }
        }
        binding.playerView.setOnClickListener {
            if (ClickUtils.canClick()) {
                EventTracker.logEvent("template_music_crop_click")
                binding.clipView.togglePlay()
            }
        }
    }

    private fun initMusicClipView() {
        binding.clipView.apply {
            setOnClickListener {}
            setOnMusicClipListener(musicClipListener)
            setAudioInfo(musicItem)
            reset()
            show()
        }
    }

    private fun initPlayerComponent() {
        Log.d(TAG, "initPlayerComponent")
        val storyElement = staticEditComponent?.staticEditStoryConfig?.getElements()
        // The callback receives the new player, or null, in which case the screen closes with a
        // toast.
        helper.newPlayer(storyElement) {
            if (it != null) {
                playerManager = it
                val bgConfig = MusicConfig()
                bgConfig.filePath = ""
                it.setBgMusicConfig(bgConfig)
                // The slide player is prepared and resumed at once, but preview starts only when
                // applyPlayState receives START.
                it.prepare(0)
                it.onSlideViewResume()
                // One-shot listener. onGlobalLayout removes it after sizing the player views.
                binding.playerView.viewTreeObserver.addOnGlobalLayoutListener(this@CombineClipActivity)
            } else {
                finishWithToast()
            }
        }
    }

    /**
     * Stores the state before acting. Any state other than START, RESTART, RESUME or PAUSE,
     * including NONE, destroys the slide player.
     */
    private fun applyPlayState(x: PlayState) {
        Logger.debug(TAG, "Process state: $x")
        playState = x
        when (x) {
            PlayState.START -> {
                // Layer bitmaps from the static edit component are released before the first
                // preview starts.
                staticEditComponent?.releaseLayerBitmap()
                playerManager?.startPreview()
            }
            PlayState.RESTART -> {
                playerManager?.onPlayControllerResume()
                playerManager?.startPreview()
            }
            PlayState.RESUME -> {
                playerManager?.onPlayControllerResume()
            }
            PlayState.PAUSE -> {
                playerManager?.onPlayControllerPause()
            }
            else -> {
                playerManager?.onDestroy()
            }
        }
    }

    private fun initPlayerViews() {
        // The same ratio constraint is applied to the player, its backing view and the mask so
        // that all three line up.
        listOf(binding.playerView, binding.playerUnder, binding.playerMaskView).forEach {
            (it.layoutParams as ConstraintLayout.LayoutParams).apply {
                dimensionRatio = constraint
                it.layoutParams = this
            }
        }
        coverPath?.let { path ->
            Glide.with(this@CombineClipActivity).load(File(path)).into(binding.playerMaskView)
        }
    }

    private fun showLoadingDialog() {
        // A single dialog is created on first use and reused. It cannot be cancelled, so only code
        // dismisses it.
        val dialog = loadingDialog ?: AdjustDialog(this).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            loadingDialog = this
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    private fun prepareMusicPlayer(musicUrl: String, onPrepared: () -> Unit) {
        try {
            // An empty url leaves onPrepared uncalled, so musicPrepared stays false and the clip
            // never starts. An IOException closes the screen with a toast.
            if (!TextUtils.isEmpty(musicUrl)) {
                var init = true
                if (mediaPlayer == null) {
                    mediaPlayer = IjkMediaPlayer()
                } else {
                    // An existing player is paused, stopped and reset to return it to the idle
                    // state before a new data source is set.
                    if (mediaPlayer!!.isPlaying) {
                        mediaPlayer!!.pause()
                    }
                    mediaPlayer!!.stop()
                    mediaPlayer!!.reset()
                }
                mediaPlayer?.apply {
                    setLooping(false)
                    // The path is resolved through BZAssetsFileManager before use, so asset paths
                    // work as well as file paths.
                    setDataSource(BZAssetsFileManager.getFinalPath(applicationContext, musicUrl))
                    setVolume(1f, 1f)
                    setOnPreparedListener {
                        Logger.debug(TAG, "Prepared then seek to $startTime")
                        onPrepared.invoke()
                    }
                    setOnBufferingUpdateListener { _, percent ->
                        Logger.debug(TAG, "Buffering Update $percent!")
                    }
                    setOnSeekCompleteListener {
                        Logger.debug(TAG, "Seek done! $init")
                    }
                    // Preparation is asynchronous. onPrepared runs from the prepared listener, and
                    // start() happens later in onStartMusicPlay.
                    prepareAsync()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            finishWithToast()
        }
    }

    /**
     * Called by both readiness callbacks. Only the later one sees both flags true and starts the
     * clip. layoutPending is cleared right away, before the scroll callback runs, which lets
     * onResume act from then on.
     */
    fun startClipIfReady() {
        if (musicPrepared && slideReady) {
            if (isActivityDestroyed()) {
                return
            }
            // Once the clip view has scrolled to startTime, it starts playing and the controls are
            // re-enabled.
            binding.clipView.scrollToTime(startTime) {
                binding.clipView.togglePlay()
                binding.clipView.isEnabled = true
                binding.firstIcon.isClickable = true
            }
            this.layoutPending = false
        }
    }

    /**
     * Fits the slide's aspect ratio inside playerView. For example, a 1200x1920 view (0.625) with
     * a 9:16 slide (0.5625) is wider than the slide, so clipWidth = 1920 * 0.5625 = 1080 and the
     * height is 1920. A 1080x1920 view with a square slide gives clipWidth 1080 and a height of
     * 1080.
     */
    private fun updateViewSize(playerView: PlayerView) {
        this.playerHeight = playerView.height
        val playerScale = playerView.width.toFloat() / playerView.height
        playerManager?.let {
            // If the slide height is unavailable, 1f is used as the divisor.
            val templateScale = it.getSlideInfoWidth() / (playerManager?.getSlideInfoHeight()?.toFloat() ?: 1f)
            Logger.debug(TAG, "update view. template $templateScale, slide=$playerScale, ")
            if (playerScale > templateScale) {
                clipWidth = (playerView.height * templateScale).toInt()
            } else {
                clipWidth = playerView.width
            }
            binding.playerUnder.run {
                layoutParams = layoutParams.apply {
                    width = clipWidth
                    // A square template gets a square box. Any other ratio keeps the full player
                    // height.
                    height = if (templateScale != 1.0f) playerHeight else clipWidth
                }
            }
            binding.playerView.run {
                layoutParams = layoutParams.apply {
                    width = clipWidth
                    height = if (templateScale != 1.0f) playerHeight else clipWidth
                }
            }
        }
    }

    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    /**
     * Also runs when onCreate exits early, before binding or playerManager exist, so each release
     * step is guarded.
     */
    override fun finish() {
        // The layout is not inflated yet when onCreate finishes early.
        if (::binding.isInitialized) {
            // The mask is shown again before the slide player is released.
            binding.playerMaskView.visibility = View.VISIBLE
        }
        playerManager?.let {
            helper.release(it)
        }
        if (::binding.isInitialized) {
            binding.clipView.release()
        }
        super.finish()
        overrideCloseTransition(0, AnimRes.close_exit)
    }

    override fun getKey(): String {
        return "/edit/combineclip"
    }

    /**
     * Back is ignored while the slide player is rewinding. Otherwise it is handed to the clip
     * view.
     */
    override fun onBackPressed() {
        if (seeking) {
            return
        }
        binding.clipView.clickToggle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        coverPath = intent.getStringExtra("page_cover")
        templateRatio = intent.getFloatExtra("template_ratio", Const.MODEL_RATIO)
        // A missing extra or an empty originalPath closes the screen before any view is inflated.
        musicItem = intent.getSerializableExtra("audioInfo") as BeatMusicItem?
        if (musicItem == null || musicItem?.originalPath.isNullOrEmpty()) {
            finish()
            return
        }
        startTime = musicItem?.startTime ?: 0
        Logger.debug(TAG, "Init start time $startTime")
        val resource = intent.getStringExtra("resource")
        // The resource must be an existing file, because CombinePlayerHelper is built from this
        // path.
        if (resource.isNullOrEmpty() || !File(resource).exists()) {
            finish()
            return
        }
        resourcePath = resource
        binding = MusicClipPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
            // The divider takes the notch status bar height when it differs from the default.
            binding.divider.layoutParams.height = statusBarHeightNotch
        }
        staticEditComponent = ComponentFactory.getInstance().getStaticEditComponent()
        // Needs binding.playerView, so it must come after setContentView.
        helper = CombinePlayerHelper(this, resourcePath, binding.playerView)
        helper.setPreviewCallback(playerListener)
        // initalize slide view
        initPlayerViews()
        // show loading dialog.
        showLoadingDialog()
        // initialize clip view.
        initMusicClipView()
        // initialize other listeners.
        initListeners()
        EventTracker.logEvent("template_music_crop_show")
    }

    /**
     * Only the audio player is released here. The slide player and clip view are released in
     * finish.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.debug(TAG, "onDestroy")
        mediaPlayer?.apply {
            stop()
            release()
        }
        mediaPlayer = null
    }

    override fun onGlobalLayout() {
        Logger.debug(TAG, "onGlobalLayout")
        // Resizing is skipped when the height has not changed since the last update.
        if (binding.playerView.height != playerHeight) {
            updateViewSize(binding.playerView)
        }
        // Removing the listener here makes sizing happen once for each time it is registered.
        binding.playerView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    override fun onPause() {
        super.onPause()
        // The clip view's playing state is saved so onResume can restart it, and it is paused
        // here.
        musicWasPlaying = binding.clipView.isPlaying()
        Logger.debug(TAG, "onPause $musicWasPlaying")
        if (musicWasPlaying) {
            binding.clipView.togglePlay()
        }
        playerManager?.onSlideViewPause()
    }

    override fun onResume() {
        super.onResume()
        Logger.debug(TAG, "onResume $layoutPending  $awaitingReady  $musicWasPlaying")
        // Nothing resumes before the clip has started or the first slide is ready. This covers the
        // first onResume after onCreate.
        if (layoutPending || awaitingReady) {
            return
        }
        playerManager?.onSlideViewResume()
        if (musicWasPlaying) {
            binding.clipView.togglePlay()
        }
    }

    /**
     * Clip-view callbacks that start, stop and seek the audio and slide players together and
     * return the result.
     */
    private val musicClipListener: MusicClipListener = object : MusicClipListener {
        override fun onMusicClipCanceled() {
            Logger.debug(TAG, "onMusicClipCanceled")
            finish()
        }

        override fun onStopMusicPlay() {
            Logger.debug(TAG, "onStopMusicPlay")
            // The slide preview is paused before the audio, and the play icon is shown again.
            applyPlayState(PlayState.PAUSE)
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
            binding.firstIcon.visibility = View.VISIBLE
        }

        override fun onStartMusicPlay() {
            Logger.debug(TAG, "onStartMusicPlay")
            mediaPlayer?.apply {
                // needSeek starts true, so only the first start seeks to startTime. Later starts
                // continue from the current audio position.
                if (needSeek) {
                    needSeek = false
                    seekTo(startTime)
                }
                start()
            }
            applyPlayState(
                if (playState == PlayState.NONE) {
                    PlayState.START
                } else {
                    PlayState.RESUME
                }
            )
            binding.firstIcon.visibility = View.GONE
        }

        override fun onMusicClipConfirmed(audioInfo: BeatMusicItem?) {
            Logger.debug(TAG, "onMusicClipConfirmed. startTime=${audioInfo?.startTime}")
            val resultIntent = Intent().apply {
                // The result is the original item with path and startTime copied from the
                // callback. A null audioInfo gives a null path and a startTime of 0.
                putExtra("audioInfo", musicItem?.apply {
                    path = audioInfo?.path
                    startTime = audioInfo?.startTime ?: 0
                })
            }
            setResult(RESULT_OK, resultIntent)
            finish()
        }

        override fun canOperate(): Boolean {
            // The clip view is blocked from acting while the slide player is rewinding.
            return !seeking
        }

        override fun showNormalLoading(showLoading: Boolean) {
            Logger.debug(TAG, "showNormalLoading $showLoading")
            loadingDialog?.apply {
                if (showLoading) {
                    show()
                } else {
                    dismiss()
                }
            }
        }

        // Stops both players, seeks the audio to the new offset and stores it. The slide player is
        // then rewound to 0 on a background coroutine.
        override fun onStartTimeChanged(startTime: Long) {
            Logger.debug(TAG, "onStartTimeChanged. startTime=$startTime")
            mediaPlayer?.apply {
                onStopMusicPlay()
                //seek to target time.
                Logger.debug(TAG, "Seek to $startTime!")
                seekTo(startTime)
                this@CombineClipActivity.startTime = startTime
            }
            playerManager?.let {
                // GlobalScope.launch runs on Dispatchers.Default. This is why seeking is volatile:
                // it is written there and read on the main thread by canOperate and onBackPressed.
                GlobalScope.launch {
                    seeking = true
                    val current = System.currentTimeMillis()
                    // The seek to 0 is wrapped in holdSeek(true) and holdSeek(false). The elapsed
                    // time is logged.
                    it.holdSeek(true)
                    it.seekTo(0f)
                    it.holdSeek(false)
                    Logger.debug(TAG, "Player seek to 0 elapse=${System.currentTimeMillis() - current}ms")
                    seeking = false
                }
            }
        }
    }
}
