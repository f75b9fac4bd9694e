/*
 * Plays a video through a FaceTask, preferring the H265 URL and falling back to the H264 one.
 * start creates the FaceTask if needed, loads whichever URL is set and not already loaded, then
 * resumes or only seeks, according to the saved playWhenReady and position. ListenerWrapper
 * intercepts errors while H265 is playing and an H264 URL exists, and switches streams instead of
 * forwarding the error. stop, getCurrentPosition and isPlaying record position and playWhenReady
 * for a later start.
 */
package ai.template.player

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.Logger
import app.player.FaceTask
import app.player.PlayerCallback

class ExoPlayerManager(
    private var position: Long = 0L,
    private var playWhenReady: Boolean = true
) {
    private var h264Url: String? = null
    private var h265Url: String? = null
    private var player: FaceTask? = null
    private val pendingUrls = ArrayList<String>(2)

    private var listener: PlayerCallback? = null
    private val codecH264 = 0
    /**
     * currentCodec records which URL was last given to playPath; the error wrapper reads it to
     * decide whether to fall back.
     */
    private val codecH265 = 1
    private var currentCodec = codecH264


    inner class ListenerWrapper(private val delegate: PlayerCallback) : PlayerCallback {
        override fun onEvents(player: Player, events: Player.Events) {
            delegate.onEvents(player, events)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            delegate.onIsPlayingChanged(isPlaying)
        }

        override fun onPlayerError(error: PlaybackException) {
            // Example: H265 fails while h264Url is set, so the caller's onPlayerError is not
            // called and playback switches streams. If h264Url is null or empty, the error is
            // forwarded.
            if (currentCodec == codecH265 && !h264Url.isNullOrEmpty()) {
                FirebaseCrashlytics.getInstance().recordException(RuntimeException("play h265 Occur Exception : ${error.message}, Url : $h265Url"))
                Logger.debug("ExoPlayerManager", " Play h265 with Error : ${error.message}")
                Logger.debug("ExoPlayerManager", " downGradePlayH264")
                downgradeToH264()
            } else {
                if (currentCodec == codecH265) {
                    Logger.debug("ExoPlayerManager", " Play h265 with Error : ${error.message}")
                } else if (currentCodec == codecH264) {
                    Logger.debug("ExoPlayerManager", " Play h264 with Error : ${error.message}")
                }
                delegate.onPlayerError(error)
            }
        }

        override fun onPrepared() {
            delegate.onPrepared()
        }

        override fun onRenderedFirstFrame() {
            delegate.onRenderedFirstFrame()
        }

        override fun onSurfaceSizeChanged(width: Int, height: Int) {
            delegate.onSurfaceSizeChanged(width, height)
        }
    }

    private fun downgradeToH264() {
        // restart true resets position to 0 and forces playWhenReady on the player, so the H264
        // stream starts from its beginning. The 1.0 volume applies only if a new FaceTask is
        // created here.
        ensurePlayer(true, 1.0f)
        h264Url?.takeIf { it.isNotEmpty() }?.let { h264 ->
            if (h264 != player?.getPath()) {
                Logger.debug("ExoPlayerManager", "downGradePlayH264 with ---> $h264")
                currentCodec = codecH264
                player?.playPath(h264, true)
            }
        }

        // 根据之前的播放进度自动播放
        if (playWhenReady) {
            player?.resume()
            player?.seekTo(position)
        } else {
            player?.seekTo(position)
        }
    }

    fun getPlayer() = player

    /**
     * Reports the inner player's playWhenReady flag, not whether frames are advancing. Returns
     * false when no player exists.
     */
    fun isPlaying() = (player?.getPlayer()?.playWhenReady == true).apply {
        playWhenReady = this
    }

    fun getCurrentPosition() = (player?.getPosition() ?: 0L).apply {
        position = this
    }

    fun isBuffering() = player?.getPlaybackState() == Player.STATE_BUFFERING

    fun isReady() = player?.getPlaybackState() == Player.STATE_READY

    private fun ensurePlayer(restart: Boolean, volume: Float) {
        if (player == null) {
            // Volume and listener are applied only when the FaceTask is created, so setListener or
            // setWrappedListener must be called before start to reach it.
            player = FaceTask(AppContext.getContext()).apply {
                setRepeating(true)
                setVolume(volume)
                setPlayerListener(listener)
            }
        }
        // restart forces playback to begin even if the saved flag is false.
        player?.setPlayWhenReady(playWhenReady || restart)

        if (restart) {
            // With restart true, the seek at the end of start goes to 0 rather than to the saved
            // position.
            position = 0L
        }
    }

    fun pause() {
        player?.pause()
    }

    fun resume() {
        player?.resume()
    }

    fun setH264Url(uri: String) {
        h264Url = uri
    }

    fun setH265Url(uri: String?) {
        h265Url = uri
    }

    fun setListener(listener: PlayerCallback) {
        this.listener = listener
    }

    fun setWrappedListener(listener: PlayerCallback, wrap: Boolean) {
        this.listener = if (wrap) ListenerWrapper(listener) else listener
    }

    fun start(restart: Boolean, volume: Float = 1.0f) {
        Logger.debug("ExoPlayerManager", "start -- restart: $restart -- $player ")
        ensurePlayer(restart, volume)

        var playH265Occurred = false
        h265Url?.takeIf { it.isNotEmpty() }?.let { h265 ->
            if (h265 != player?.getPath()) {
                Logger.debug("ExoPlayerManager", "play H265 Video with ---> $h265Url")
                // 播放 H265 视频
                currentCodec = codecH265
                player?.playPath(h265, true)
                playH265Occurred = true
            }
        }

        // H264 is considered only when no H265 stream was just loaded, for example when h265Url is
        // null or empty.
        if (!playH265Occurred) {
            h264Url?.takeIf { it.isNotEmpty() }?.let { h264 ->
                if (h264 != player?.getPath()) {
                    Logger.debug("ExoPlayerManager", "play H264 Video with ---> $h264Url")
                    // 播放 H264 视频
                    currentCodec = codecH264
                    player?.playPath(h264, true)
                }
            }
        }

        // 根据之前的播放进度自动播放
        if (playWhenReady) {
            // Uses the stored field, not restart; the player's own playWhenReady flag was already
            // set by ensurePlayer.
            player?.resume()
            player?.seekTo(position)
        } else {
            player?.seekTo(position)
        }
    }

    fun stop() {
        player?.let {
            Logger.debug("ExoPlayerManager", "stop $it")
            // The values are recorded before release. Because player is then set to null, the next
            // start creates a fresh FaceTask.
            position = it.getPosition() ?: 0L
            playWhenReady = it.getPlayer()?.playWhenReady == true
            it.release()
            player = null
        }
    }
}
