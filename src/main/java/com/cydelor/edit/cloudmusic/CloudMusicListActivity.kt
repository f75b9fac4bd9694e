/*
 * Shows cloud music categories in two linked pagers, lets the user preview tracks and hands the
 * chosen track back to the calling screen as a result. Category data comes from a JSON cache in
 * SpHelper or, when that is empty, from a server request; both paths fill cateList, sort it and
 * call refreshViews. refreshViews then builds one bean per group for the top pager and a
 * group-to-beans map for the bottom pager. Preview playback goes through one lazily created
 * FaceTask, guarded by the local preparing flag and the shared PlayStateHolder.isPlaying flag. A
 * selection may be held back by the pager's dialog until an ad reward or a subscription result
 * lets returnSelectedMusic finish the activity.
 */
package com.cydelor.edit.cloudmusic

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import ads.AdCallback
import ads.AdManager
import app.billing.BlockKeyProvider
import app.tracking2.EventTracker
import com.google.android.exoplayer2.PlaybackException
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.AppInfoManager
import com.cydelor.base.AppPreferences
import com.cydelor.base.bean.MusicCateBean
import com.cydelor.base.bean.ResourceRepo
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.other.MusicSortUtil
import com.cydelor.base.util.RouteNavigator
import com.cydelor.bzmedia.utils.BZAssetsFileManager
import com.cydelor.codecsdk.util.GxMediaUtil
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.JsonUtils
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.SpHelper
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.edit.R
import com.cydelor.edit.adjust.AdjustDialog
import com.cydelor.edit.dialog.UnlockConfirmDialog
import com.cydelor.edit.music.bean.BeatAudioInfo
import app.player.FaceTask
import app.player.PlayerCallback
import ui.binding.MusicPanelBinding
import toast.ToastUtil
import java.io.File
import kotlin.math.abs

/**
 * Acts as its own click listener, as the listener for the bottom pager and the unlock dialog, and
 * as a BlockKeyProvider whose key is returned by getKey.
 */
class CloudMusicListActivity : BaseEditActivity(), View.OnClickListener, MusicListViewPager.Listener,
    UnlockConfirmDialog.Listener, BlockKeyProvider {
    private lateinit var binding: MusicPanelBinding
    /**
     * The touch-down position and time are recorded on ACTION_DOWN and compared against ACTION_UP
     * to detect a short tap.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var touchDownTime: Long = 0
    private var loadingDialog: AdjustDialog? = null
    private lateinit var clickAnimation: ScaleAnimation
    /**
     * serverList keeps the list loaded from cache, originals plus hot copies. cateList is what the
     * views are built from.
     */
    private val serverList: MutableList<MusicCateBean> = ArrayList()
    private val cateList: MutableList<MusicCateBean> = ArrayList()
    /**
     * Remembered so the ad-reward and subscription paths can return this bean after the unlock
     * completes.
     */
    private var selectedBean: MusicCateBean? = null
    private var musicPlayer: FaceTask? = null
    /**
     * Set while a track is starting so a second playMusic call returns early. It is cleared by
     * onPrepared, onPlayerError, a thrown exception, stopMusic and onPause.
     */
    private var preparing = false

    // Forwards touches to the top pager and turns taps on the left/right edges into page switches
    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = View.OnTouchListener { view, event ->
        binding.topViewpager.dispatchTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                touchDownY = event.y
                touchDownTime = event.downTime
            }

            MotionEvent.ACTION_UP -> {
                // A tap must move less than 30 raw pixels on each axis and last under 300 ms.
                // Longer or moved gestures are left entirely to the pager, which already received
                // them above.
                if (abs(event.x - touchDownX) < 30 && abs(event.y - touchDownY) < 30) {
                    if (event.eventTime - touchDownTime < 300) {
                        // Edge zones are 74dp wide. On a 3x-density screen that is 222 px, so a
                        // tap starting at x=100 goes to the previous page. A tap within 222 px of
                        // the right edge goes to the next page, and taps in between do nothing
                        // here.
                        if (touchDownX < DensityUtils.dpToPx(getApplicationContext(), 74f)) {
                            binding.topViewpager.scrollToPrevious()
                        } else if (touchDownX > DensityUtils.getScreenWidth(this@CloudMusicListActivity) - DensityUtils.dpToPx(
                                getApplicationContext(),
                                74f
                            )
                        ) {
                            binding.topViewpager.scrollToNext()
                        }
                    }
                }
            }
        }
        // Returning true consumes every event on relative2, so the pager only sees them through
        // the explicit dispatch at the top.
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MusicPanelBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        initViews()
        // Posted rather than called inline. refreshViews wraps its view work in runOnUiThread, so
        // it works whichever thread ThreadUtils runs this on.
        ThreadUtils.runDelayed({ loadCachedResources() }, 0)
    }

    private fun initViews() {
        binding.relative2.setOnTouchListener(touchListener)
        // The two pagers are given references to each other, and the activity receives the bottom
        // pager's callbacks.
        binding.topViewpager.bindMusicPager(binding.pager2)
        binding.pager2.bind(this, binding.topViewpager)
        binding.pager2.setListener(this)
        loadingDialog = AdjustDialog(this).also {
            it.setCanceledOnTouchOutside(false)
            it.setCancelable(false)
        }
        // The image tab starts selected, matching position 0 in onTabSelected.
        binding.image2.isSelected = true
        binding.image2.setOnClickListener(this)
        binding.text.isSelected = false
        binding.text.setOnClickListener(this)
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        // Scales from 0 to 1.3 around an absolute pivot of (26dp, 12dp) in the view's own pixels.
        // It is played on image2 by playButtonAnimation.
        clickAnimation = ScaleAnimation(
            0f, 1.3f, 0f, 1.3f,
            DensityUtils.dpToPx(getApplicationContext(), 26f).toFloat(),
            DensityUtils.dpToPx(getApplicationContext(), 12f).toFloat()
        )
        clickAnimation.duration = 300 // 设置动画持续时间
        clickAnimation.fillAfter = false // 设置动画结束后是否保持最终状态
    }

    private fun loadCachedResources() {
        // An empty default means no cache, so parsing is skipped and the server is asked instead.
        val resourceJson = SpHelper.get(getApplicationContext(), SPKEY_MUSIC_RESOURCE, "") as String
        if (!TextUtils.isEmpty(resourceJson)) {
            val resBody: ResourceRepo.Body? = JsonUtils.fromJson(resourceJson, ResourceRepo.Body::class.java)
            if (resBody != null) {
                val serverResources: List<MusicCateBean> = resBody.list
                // Whatever getHotCopies returns is appended after the originals, so a bean can
                // appear in the list twice.
                val repeatedResources: List<MusicCateBean> = MusicSortUtil.getHotCopies(serverResources)
                serverList.clear()
                serverList.addAll(serverResources)
                serverList.addAll(repeatedResources)
                if (serverList.isNotEmpty()) {
                    cateList.clear()
                    cateList.addAll(serverList)
                }
            }
        }
        // With no usable cache, views are still refreshed right away with an empty list, so the
        // top pager shows only the Favorites entry until the request returns.
        if (cateList.isNotEmpty()) {
            MusicSortUtil.sortByGroupPriority(cateList, true)
        } else {
            requestResources()
        }
        refreshViews()
    }

    private fun requestResources() {

        // On failure the loading animation is hidden and a network toast is shown. On success,
        // work happens only for a non-empty list.
        ServerRequestManager.getInstance().requestResourceList(
            getApplicationContext(), 3, AppInfoManager.getInstance().getUserId(),
            { t ->
                hideLoading()
                ToastUtil.show(getApplicationContext(), R.string.networkDown)
                Log.e(
                    "YunMusicListActivity",
                    "enqueue music Templates failure: ${t.message}"
                )
            },
            { dataList, body ->
                if (dataList != null && dataList.isNotEmpty()) {
                    ThreadUtils.runDelayed({
                        Log.d("YunMusicListActivity", "enqueue music Templates success: ${dataList.size}")

                        // Same composition as the cached path: server items first, then their hot
                        // copies, then sorted by group priority.
                        val sortedData: MutableList<MusicCateBean> = ArrayList()
                        val repeatedData = MusicSortUtil.getHotCopies(dataList)
                        sortedData.clear()
                        sortedData.addAll(dataList)
                        sortedData.addAll(repeatedData)
                        cateList.clear()
                        cateList.addAll(sortedData)
                        MusicSortUtil.sortByGroupPriority(cateList, true)
                        refreshViews()
                        // Receives the list loaded from cache, which is empty if there was none,
                        // and the fresh list.
                        MusicSortUtil.deleteOutdatedLocalResources(getApplicationContext(), serverList, sortedData)
                        // The raw response body is cached for the next launch, where
                        // loadCachedResources parses it back.
                        SpHelper.put(getApplicationContext(), SPKEY_MUSIC_RESOURCE, JsonUtils.toJson(body))
                    }, 0)
                }
                // Runs for empty results too, so the spinner never stays up after a reply.
                hideLoading()
            }
        )
    }

    private fun refreshViews() {
        runOnUiThread {
            // The top pager gets one bean per group, and the bottom pager gets the beans of each
            // group.
            binding.topViewpager.setGroups(buildCateGroups())
            binding.pager2.setData(groupByDefaultGroup())
            hideLoading()
        }
    }

    private fun buildCateGroups(): List<MusicCateBean> {
        // Insertion order is kept, so Favorites comes first, then each group in the order its
        // first bean appears in the sorted cateList. For groups A, B, A the result is [favorites,
        // first A, first B]. Favorites is keyed "Favorites", not by its group name "COLLECTION".
        val cateMap: MutableMap<String?, MusicCateBean> = LinkedHashMap()
        val favoritesBean = MusicCateBean()
        favoritesBean.id = "favorites"
        favoritesBean.defaultGroupName = "COLLECTION"
        favoritesBean.iconUrl = ""
        cateMap["Favorites"] = favoritesBean
        for (bean in cateList) {
            if (bean == null) {
                continue
            }
            if (!TextUtils.isEmpty(bean.defaultGroupName) && !cateMap.containsKey(bean.defaultGroupName)) {
                cateMap[bean.defaultGroupName] = bean
            }
        }
        return ArrayList(cateMap.values)
    }

    /**
     * Builds the group-to-beans map in cateList order; for A, B, A it gives {A: [a1, a2], B:
     * [b1]}. Beans without a group name are dropped, and no Favorites entry is added here.
     */
    private fun groupByDefaultGroup(): HashMap<String?, MutableList<MusicCateBean?>?> {
        val cateMap: LinkedHashMap<String?, MutableList<MusicCateBean?>?> = LinkedHashMap()
        for (bean in cateList) {
            if (bean == null || TextUtils.isEmpty(bean.defaultGroupName)) {
                continue
            }
            if (!cateMap.containsKey(bean.defaultGroupName)) {
                val itemList: MutableList<MusicCateBean?> = ArrayList()
                itemList.add(bean)
                cateMap[bean.defaultGroupName] = itemList
            } else {
                cateMap.get(bean.defaultGroupName)!!.add(bean)
            }
        }
        return cateMap
    }

    private fun showLoading() {
        binding.lottieView.setVisibility(View.VISIBLE)
        binding.lottieView.playAnimation()
    }

    private fun hideLoading() {
        binding.lottieView.cancelAnimation()
        binding.lottieView.setVisibility(View.GONE)
    }

    override fun onPlayRequested(audioPath: String?) {
        // call player
        Logger.debug(
            "YunMusicListActivity",
            "Play music: music = " + audioPath + ", main " + Thread.currentThread().name
        )
        // Playback is moved to the UI thread whatever thread the pager calls from.
        runOnUiThread { playMusic(audioPath) }
    }

    override fun onStopRequested() {
        Logger.debug(
            "YunMusicListActivity",
            "Stop music: music = " + PlayStateHolder.currentMusic() + ", main " + Thread.currentThread().name
        )
        runOnUiThread { stopMusic() }
    }

    /**
     * Synchronized on the activity. It runs from runOnUiThread and is the only entry point that
     * starts a player.
     */
    @Synchronized
    fun playMusic(audioPath: String?) {
        Logger.debug("YunMusicListActivity", "Start music player $audioPath.  $preparing")
        if (audioPath.isNullOrEmpty() || preparing) {
            return
        }
        if (TextUtils.isEmpty(audioPath)) {
            return
        }
        // Set before any player work, so overlapping requests return early until preparation ends
        // or fails.
        preparing = true
        try {
            // The player is created once and reused. If the shared flag says something is playing,
            // it is stopped before the new track starts.
            if (musicPlayer == null) {
                musicPlayer = FaceTask(getApplicationContext())
            } else if (PlayStateHolder.isPlaying) {
                stopPlayer()
            }
            musicPlayer?.let { player ->
                player.setRepeating(true)
                player.setPlayWhenReady(true)
                // The stored path is resolved through BZAssetsFileManager.getFinalPath before
                // being handed to the player.
                player.play(BZAssetsFileManager.getFinalPath(getApplicationContext(), audioPath))
                player.setVolume(1.0f)
                player.setPlayerListener(object : PlayerCallback {
                    override fun onPlayerError(error: PlaybackException) {
                        Log.d("YunMusicListActivity", "Player error occurred. " + error.message)
                        preparing = false
                        PlayStateHolder.isPlaying = false
                    }

                    override fun onPrepared() {
                        preparing = false
                        Logger.debug(
                            "YunMusicListActivity",
                            "Music " + audioPath + " prepared! duration=" + player.duration
                        )
                    }
                })
                // Marked playing as soon as play is issued, before onPrepared. onPlayerError puts
                // the flag back.
                PlayStateHolder.isPlaying = true
            }
        } catch (exception: Exception) {
            Log.d("YunMusicListActivity", "Player error occurred. " + exception.message)
            exception.printStackTrace()
            preparing = false
        }
    }

    override fun onMusicSelected(cateBean: MusicCateBean?) {
        if (cateBean == null) {
            return
        }
        selectedBean = cateBean
        // When binding.dialog.showFor reports true, the dialog takes over and the result waits.
        // The stored selectedBean lets the ad or subscription path finish it later.
        if (binding.dialog.showFor(cateBean)) return
        returnSelectedMusic(cateBean)
    }

    private fun returnSelectedMusic(cateBean: MusicCateBean) {
        val audioInfo = BeatAudioInfo()
        audioInfo.fileName = cateBean.fileName
        // With rootPath "/a/b" and findAudioFile returning "x.mp3", the path becomes "/a/b/x.mp3";
        // the duration is then read from that file.
        val audioPath =
            cateBean.rootPath + File.separator + FileUtils.findAudioFile(cateBean.rootPath)
        audioInfo.filePath = audioPath
        val duration = GxMediaUtil.getMediaInfo(audioPath).duration
        audioInfo.duration = duration
        Logger.debug(
            "YunMusicListActivity",
            "Selected music: " + audioInfo.filePath + " , duration: " + duration
        )
        val resultIntent = Intent()
        resultIntent.putExtra("audioInfo", audioInfo)
        // The caller receives RESULT_OK with a BeatAudioInfo under the "audioInfo" extra, and this
        // screen closes.
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun stopMusic() {
        // If nothing is playing or preparing, only the shared flag is cleared.
        if (musicPlayer != null && (musicPlayer!!.isPlaybackActive() || preparing)) {
            stopPlayer()
            // Cleared so the next playMusic call is not blocked by a preparation that was cut off.
            preparing = false
        } else {
            PlayStateHolder.isPlaying = false
        }
    }

    /**
     * Pauses only when playback is active, but always calls stop and clears the shared flag. Used
     * by playMusic, stopMusic and onPause.
     */
    private fun stopPlayer() {
        Logger.debug("YunMusicListActivity", "Stop music player.")
        musicPlayer?.takeIf { it.isPlaybackActive() }?.pause()
        musicPlayer?.stop()
        PlayStateHolder.isPlaying = false
    }

    override fun onRefreshRequested() {
        // The spinner is shown on the UI thread; both request callbacks hide it again.
        runOnUiThread { showLoading() }
        requestResources()
    }

    override fun playButtonAnimation() {
        binding.image2.startAnimation(clickAnimation)
    }

    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    override fun openSubscribe() {
        // Opens the subscribe route tagged with where it was opened from. Its result returns
        // through onActivityResult under REQUEST_SUBSCRIBE.
        val card = ArouterHolder.getInstance().build("/other/subscribe")
            .withString("open_from", "cloud_music")
        RouteNavigator.navigateForResult(card, this, REQUEST_SUBSCRIBE)
    }

    override fun onTabSelected(position: Int) {
        // Position 0 selects the image tab; every other position selects the text tab.
        if (position == 0) {
            binding.image2.isSelected = true
            binding.text.isSelected = false
        } else {
            binding.image2.isSelected = false
            binding.text.isSelected = true
        }
    }

    override fun onUnlockClicked() {
        // VIP or debug users return here without an ad. Otherwise the ad is shown if ready, and a
        // network toast is shown if not.
        if (AppPreferences.isVipOrDebug(false)) {
            return
        }
        if (AdManager.isReady("48")) {
            AdManager.show("48", actionCallback)
        } else {
            ToastUtil.show(this, R.string.networkDown)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.debug(
            "YunMusicListActivity",
            "onActivityResult requestCode = $requestCode, resultCode = $resultCode"
        )
        // Music is returned only when the subscribe screen reports success and the VIP check now
        // passes.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SUBSCRIBE) {
            if (AppPreferences.isVipOrDebug(false)) selectedBean?.let { returnSelectedMusic(it) }
        }
    }

    override fun onBackPressed() {
        // Back is only handled when ClickUtils.canClick allows the tap. Otherwise the press is ignored.
        if (!ClickUtils.canClick()) {
            return
        }
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        // Repeated taps are dropped by the throttle. A tab that is already selected does nothing,
        // and each pager only moves when it has enough children for the target page.
        if (!ClickUtils.canClick()) {
            return
        }
        if (v.id == R.id.music_image_2) {
            if (!binding.image2.isSelected) {
                binding.image2.isSelected = true
                binding.text.isSelected = false
                if (binding.topViewpager.childCount > 0) {
                    binding.topViewpager.setCurrentItem(0)
                }
                if (binding.pager2.childCount > 0) {
                    binding.pager2.setCurrentItem(0)
                }
            }
        } else if (v.id == R.id.music_text) {
            if (!binding.text.isSelected) {
                binding.image2.isSelected = false
                binding.text.isSelected = true
                if (binding.topViewpager.childCount > 1) {
                    binding.topViewpager.setCurrentItem(1)
                }
                if (binding.pager2.childCount > 1) {
                    binding.pager2.setCurrentItem(1)
                }
            }
        } else if (v.id == R.id.image_back) {
            finish()
        }
    }

    /**
     * anyRewarded records whether a reward arrived during the current ad. On close, the selected
     * music is returned only in that case, and the flag is reset for the next ad.
     */
    private val actionCallback: AdCallback = object : AdCallback {
        private var anyRewarded = false

        override fun onAdShown() {
            // The loading dialog, if showing, is dismissed both when the ad appears and when it
            // fails to show.
            loadingDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }

        override fun onReward() {
            anyRewarded = true
        }

        override fun onAdClosed() {
            if (anyRewarded) {
                returnSelectedMusic(selectedBean!!)
            }
            anyRewarded = false
        }

        override fun onAdShowFailed() {
            loadingDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
            EventTracker.whitelistedEvents
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending handler callbacks are dropped, the player is stopped and released, the pagers
        // are released, and the shared play state is reset so a later instance starts clean.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        musicPlayer?.let {
            it.stop()
            it.release()
        }
        musicPlayer = null
        binding.topViewpager.release()
        binding.pager2.release()
        PlayStateHolder.reset()
    }

    override fun onPause() {
        super.onPause()
        // Preview stops when the screen leaves the foreground, and preparing is cleared so
        // playback can start again after resume.
        stopPlayer()
        preparing = false
        binding.pager2.onHostPause()
    }

    override fun onResume() {
        super.onResume()
        binding.pager2.onHostResume()
        EventTracker.logEvent("main_show")
    }

    override fun onStop() {
        super.onStop()
        binding.pager2.onHostStop()
    }

    /**
     * Route key this screen reports as a BlockKeyProvider.
     */
    override fun getKey(): String {
        return "/edit/combinecloudmusic"
    }

    companion object {
        /**
         * SpHelper key under which the last server response body is cached.
         */
        private const val SPKEY_MUSIC_RESOURCE = "sp_key_beat_yun_music_resource"
        /**
         * Request code matched in onActivityResult for the subscribe screen.
         */
        private const val REQUEST_SUBSCRIBE = 257
    }
}
