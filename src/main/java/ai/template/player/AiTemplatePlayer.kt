/*
 * Plays an H264 URL into a caller-supplied PlayerView through one ExoPlayerManager made at
 * construction. play stores the callback and URL, restarts the manager and attaches its inner
 * player to the view. stop releases that player and detaches it, so a later play builds a fresh
 * one.
 */
package ai.template.player

import android.content.Context
import android.view.View
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.ui.PlayerView
import com.cydelor.common.utils.Logger
import app.player.PlayerCallback

class AiTemplatePlayer(private val context: Context) {

    private var savedPosition = 0L
    private var playWhenReady = false
    private var playerManager = createManager()
    private lateinit var playerView: PlayerView

    // 播放出错标志
    private var hasError = false

    private var currentUrl: String? = null
    private var firstFrameCallback: (() -> Unit)? = null

    init {
        playWhenReady = true
    }

    /**
     * The listener is wrapped, so errors arrive here only when the manager does not switch from
     * H265 to H264.
     */
    private fun createManager(): ExoPlayerManager = ExoPlayerManager(savedPosition, playWhenReady = playWhenReady).apply {
        setWrappedListener(object : PlayerCallback {
            override fun onPlayerError(error: PlaybackException) {
                hasError = true
                // Both getters also cache their results in the manager's own position and
                // playWhenReady fields.
                savedPosition = playerManager.getCurrentPosition()
                this@AiTemplatePlayer.playWhenReady = playerManager.isPlaying()
                Logger.error("AiTemplatePlayer", "On player error. $error")
            }

            override fun onPrepared() {
            }

            override fun onRenderedFirstFrame() {
                Logger.debug("AiTemplatePlayer", "Rendered first frame.")
                firstFrameCallback?.invoke()
            }
        }, true)
    }

    private fun bindPlayer(url: String, volume: Float) {
        playerManager.setH264Url(url)
        playerManager.start(true, volume)
        // Attached only after start, because the manager creates its player inside start.
        playerView.player = playerManager.getPlayer()?.getPlayer()
    }

    private fun releasePlayer() {
        playerManager.stop()
        // stop can run before play has ever assigned the view.
        if (::playerView.isInitialized) {
            playerView.player = null
        }
    }

    fun play(videoView: View, url: String, volume: Float, onFirstFrame: (() -> Unit)?): Boolean {
        Logger.debug("AiTemplatePlayer", "startPlay -- play : $url")

        // Throws ClassCastException if the view is not a PlayerView.
        playerView = videoView as PlayerView

        firstFrameCallback = onFirstFrame
        currentUrl = url
        bindPlayer(url, volume)
        return true
    }

    fun stop() {
        Logger.debug("AiTemplatePlayer", "stopPlay")
        releasePlayer()
    }
}
