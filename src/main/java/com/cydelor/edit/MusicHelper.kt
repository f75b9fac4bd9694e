package com.cydelor.edit

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.MutableLiveData
import app.router.PostcardBuilder
import com.cydelor.base.ArouterHolder
import com.cydelor.base.util.RouteNavigator
import com.calnonex.component.base.component.music.IAudioInfo
import com.cydelor.edit.music.bean.BeatMusicItem
import databinding.ActivityCombineEditBinding

/**
 * The editor's music panel: the template's own music (musicPath null), no music ("None"), or a
 * track from the music library or the device (their pages open for a result, the player released
 * before and restarted after; both hand their track back as "audioInfo"). A picked track goes on to
 * the clip page "/edit/combineclip", where the user chooses where the music starts; its result is
 * the track's file and start. The editor hands musicPath and startTime to the slide player in
 * onMusicChanged. The slide's length and play state are kept for the music clip step.
 */
class MusicHelper(private val activity: Activity, private val binding: ActivityCombineEditBinding) {

    interface Listener {
        fun onMusicPanelVisibilityChanged(visible: Boolean)
        fun onEnterEditPage(resultCode: Int, rapidly: Boolean)
        fun onMusicChanged()
        fun onPrepareIntent(intent: PostcardBuilder, requestCode: Int)
        fun onPlayerRelease(requestCode: Int)
    }

    val musicPath = MutableLiveData<String?>(null)

    /** Where the chosen track starts (ms), from the clip page. */
    var startTime = 0L
        private set
    private var listener: Listener? = null
    private var duration = 0L
    private var playing = false

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun init() {
        binding.musicOriginal.setOnClickListener { choose(null) }
        binding.musicNone.setOnClickListener { choose("None") }
        binding.musicCloud.setOnClickListener { openMusicPage("/edit/combinecloudmusic", REQUEST_CLOUD) }
        binding.musicLocal.setOnClickListener { openMusicPage("/edit/combinelocalmusic", REQUEST_LOCAL) }
    }

    /** The slide's length in ms. */
    fun setDuration(duration: Long) {
        this.duration = duration
    }

    /** The slide (and with it the background music) paused. */
    fun pause() {
        playing = false
    }

    fun resume() {
        playing = true
    }

    fun isPanelShowing(): Boolean = binding.musicPanel.visibility == View.VISIBLE

    fun showPanel() = setPanelVisible(true)

    /** Closes an open panel; true when the back press was taken. */
    fun onBackPressed(): Boolean {
        if (!isPanelShowing()) return false
        setPanelVisible(false)
        return true
    }

    /** Takes the music pages' results; true when [requestCode] was one of them. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == REQUEST_CLIP) {
            val item = data?.getSerializableExtra("audioInfo") as? BeatMusicItem
            if (resultCode == Activity.RESULT_OK && !item?.path.isNullOrEmpty()) {
                startTime = item!!.startTime
                musicPath.value = item.path
                listener?.onMusicChanged()
            }
            binding.musicPanel.visibility = View.GONE
            listener?.onEnterEditPage(resultCode, false)
            return true
        }
        if (requestCode != REQUEST_CLOUD && requestCode != REQUEST_LOCAL) return false
        val info = data?.getParcelableExtra<Parcelable>("audioInfo") as? IAudioInfo
        if (resultCode == Activity.RESULT_OK && !info?.path.isNullOrEmpty()) {
            openClipPage(info!!)
            return true
        }
        binding.musicPanel.visibility = View.GONE
        listener?.onEnterEditPage(resultCode, false)
        return true
    }

    private fun choose(path: String?) {
        startTime = 0L
        if (musicPath.value != path) {
            musicPath.value = path
            listener?.onMusicChanged()
        }
        setPanelVisible(false)
    }

    private fun openMusicPage(route: String, requestCode: Int) {
        listener?.onPlayerRelease(requestCode)
        val postcard = ArouterHolder.getInstance().build(route)
        listener?.onPrepareIntent(postcard, requestCode)
        RouteNavigator.navigateForResult(postcard, activity, requestCode)
    }

    /** The clip page for [info], from its start. */
    private fun openClipPage(info: IAudioInfo) {
        val item = BeatMusicItem().apply {
            name = info.title
            path = info.path
            originalPath = info.path
            duration = info.duration
        }
        val postcard = ArouterHolder.getInstance().build("/edit/combineclip").withSerializable("audioInfo", item)
        listener?.onPrepareIntent(postcard, REQUEST_CLIP)
        RouteNavigator.navigateForResult(postcard, activity, REQUEST_CLIP)
    }

    private fun setPanelVisible(visible: Boolean) {
        binding.musicPanel.visibility = if (visible) View.VISIBLE else View.GONE
        listener?.onMusicPanelVisibilityChanged(visible)
    }

    private companion object {
        const val REQUEST_CLOUD = 571
        const val REQUEST_LOCAL = 572
        const val REQUEST_CLIP = 573
    }
}
