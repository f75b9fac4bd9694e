/*
 * Plays a looping preview video onto textureView with a FaceTask player and keeps coverView
 * visible until the first frame renders. play builds a fresh player each time. pause and resume
 * only toggle the current player while a path is set, and release tears everything down and
 * restores the cover. A playback error is retried once, and a second error drops the player and
 * shows a toast.
 */
package com.cydelor.home.main.recommend

import android.view.TextureView
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.video.VideoSize
import com.cydelor.common.utils.Logger
import com.cydelor.home.R
import app.player.FaceTask
import app.player.PlayerCallback
import toast.ToastUtil

abstract class RecommendVideoHolder(val root: View) : RecyclerView.ViewHolder(root) {
    abstract val tag: String
    abstract val textureView: TextureView
    abstract val coverView: ImageView

    /**
     * retried, paused and playPath are reset by play and release, so each video starts with fresh
     * state.
     */
    private var retried = false
    private var paused = false
    private var playPath: String? = null
    private var player: FaceTask? = null

    val isPlaying
        get() = player?.isPlaybackActive ?: false

    fun pause() {
        Logger.debug(tag, "pause called! $paused , holder=$this")
        if (playPath.isNullOrEmpty()) return
        if (player != null && isPlaying) {
            coverView.visibility = View.VISIBLE
            player?.pause()
            paused = true
        }
    }

    fun play(path: String?) {
        Logger.debug(tag, "play called($path)! $paused , holder=$this")
        if (path.isNullOrEmpty()) return
        // Calling play again with the current path while it plays does nothing, but a paused or
        // failed player for the same path is rebuilt.
        if (path == playPath && isPlaying) {
            Logger.debug(tag, "Same path($path), is playing, return.")
            return
        }
        coverView.visibility = View.VISIBLE
        retried = false
        paused = false
        playPath = path
        // The previous player is released before a new one replaces it, so one holder drives at
        // most one player.
        player?.release()
        player = FaceTask(root.context).apply { setRepeating(true) }
        player?.setPlayWhenReady(true)
        player?.setPlayerListener(object : PlayerCallback {
            override fun onPrepared() = Unit

            override fun onPlaybackStateChanged(state: Int) {
                super.onPlaybackStateChanged(state)
                Logger.debug(tag, "onPlaybackStateChanged,state:$state, holder=${this@RecommendVideoHolder}")
            }

            override fun onPlayerError(error: PlaybackException) {
                Logger.debug(tag, "onPlayerError,errorType:${error.errorCodeName},errorMessage:${error.message}")
                // The first error retries the same path on the same player. The next error gives
                // up and clears playPath, so pause and resume then return early.
                if (!retried) {
                    // 重试
                    player?.playPath(path, true)
                    retried = true
                } else {
                    player?.release()
                    player = null
                    playPath = null
                    ToastUtil.show(
                        root.context,
                        root.context.getString(R.string.home_recommend_load_failed)
                    )
                }
            }

            override fun onRenderedFirstFrame() {
                Logger.debug(tag, "onRenderedFirstFrame, holder=${this@RecommendVideoHolder}")
                // The cover stays up until real video is drawn, so the row never shows a blank
                // texture.
                coverView.visibility = View.INVISIBLE
            }

            override fun onVideoSizeChanged(videoSize: VideoSize) = Unit
        })
        player?.setTextureView(textureView)
        player?.playPath(path, true)
    }

    fun release() {
        Logger.debug(tag, "release. holder=$this")
        playPath = null
        paused = false
        retried = false
        coverView.visibility = View.VISIBLE
        player?.release()
        player = null
    }

    fun resume() {
        Logger.debug(tag, "resume called! $paused , holder=$this")
        if (playPath.isNullOrEmpty()) return
        // Only a holder paused through pause resumes here, so a video that never started, or one
        // that is already playing, is left alone.
        if (player != null && !isPlaying && paused) {
            player?.resume()
            coverView.visibility = View.INVISIBLE
            paused = false
        }
    }
}
