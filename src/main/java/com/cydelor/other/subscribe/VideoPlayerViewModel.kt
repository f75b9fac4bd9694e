/*
 * Holds one FaceTask player in an AndroidViewModel and turns its callbacks into LiveData flags.
 * initPlayer must run first, because every other call acts only while a player exists. Pausing
 * saves the playback position, resuming seeks back to it, and releasing clears both the player and
 * the position.
 */
package com.cydelor.other.subscribe

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.player.FaceTask
import app.player.PlayerCallback
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import java.io.File

class VideoPlayerViewModel(application: Application) : AndroidViewModel(application) {

    private val _isPlaying = MutableLiveData<Boolean>()
    private val _firstFrame = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<Boolean>()
    private val _ended = MutableLiveData<Boolean>()

    private var player: FaceTask? = null
    /**
     * Set by pausePlayer; a value of 0 means there is nothing to restore.
     */
    private var position = 0L

    fun getContext(): Context {
        return getApplication()
    }
    val firstFrame: LiveData<Boolean>
        get() = _firstFrame

    /**
     * mute maps to volume 0 or 1. The defaults give a silent, looping player that starts as soon
     * as media is ready.
     */
    fun initPlayer(mute: Boolean = true, loop: Boolean = true, autoStart: Boolean = true) {
        player = FaceTask(getContext()).apply {
            setVolume(if (mute) 0f else 1f)
            setRepeating(loop)
            setPlayWhenReady(autoStart)

            setCacheListener { f, s, i ->
                onFileEvent(f, s, i)
            }

            setPlayerListener(object : PlayerCallback {
                override fun onPrepared() {}


                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    _isPlaying.value = isPlaying
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        _ended.value = true
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    _error.value = true
                }

                override fun onRenderedFirstFrame() {
                    // The guard sets the flag only once, so observers are not notified again on
                    // later first-frame events.
                    if (_firstFrame.value != true)
                        _firstFrame.value = true
                }

            })
        }
    }

    private fun onFileEvent(f: File?, s: String, i: Int) {
    }

    fun pausePlayer() {
        player?.also {
            it.pause()
            position = it.position
        }
    }

    fun resumePlayer() {
        player?.also {
            // A saved position of 0 is taken as no saved position, so playback resumes without
            // seeking.
            if (position != 0L)
                it.seekTo(position)
            it.resume()
        }
    }

    fun releasePlayer() {
        player?.also {
            it.stop()
            it.release()
        }
        player = null
        // Reset so that a player built later does not seek to a stale position.
        position = 0
    }

    override fun onCleared() {
        releasePlayer()
        super.onCleared()
    }

    fun getPlayer() = player

    /**
     * Does nothing before initPlayer or after releasePlayer.
     */
    fun prepareMedia(uri: String, autoPlay: Boolean) {
        // uri to play
        player?.playPath(uri, autoPlay)
    }
}
