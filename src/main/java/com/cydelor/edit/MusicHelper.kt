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
import databinding.ActivityCombineEditBinding

/**
 * The editor's music panel: the template's own music (musicPath null), no music ("None"), or a
 * track from the music library or the device (their pages open for a result, the player released
 * before and restarted after; the device page hands its track back as "audioInfo"). The editor
 * hands musicPath to the slide player in onMusicChanged. The slide's length and play state are kept
 * for the music clip step.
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
        if (requestCode != REQUEST_CLOUD && requestCode != REQUEST_LOCAL) return false
        val path = (data?.getParcelableExtra<Parcelable>("audioInfo") as? IAudioInfo)?.path
        if (resultCode == Activity.RESULT_OK && !path.isNullOrEmpty()) {
            musicPath.value = path
            listener?.onMusicChanged()
        }
        binding.musicPanel.visibility = View.GONE
        listener?.onEnterEditPage(resultCode, false)
        return true
    }

    private fun choose(path: String?) {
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

    private fun setPanelVisible(visible: Boolean) {
        binding.musicPanel.visibility = if (visible) View.VISIBLE else View.GONE
        listener?.onMusicPanelVisibilityChanged(visible)
    }

    private companion object {
        const val REQUEST_CLOUD = 571
        const val REQUEST_LOCAL = 572
    }
}
