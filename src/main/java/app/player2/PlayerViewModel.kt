/*
 * Owns a FaceTask player scoped to this ViewModel, routes its playback callbacks into LiveData
 * fields, and remembers the playback position across pause and resume. initPlayer must run first,
 * because pausing, resuming, releasing and loading all do nothing while player is null. Calling
 * pausePlayer and then resumePlayer restores the saved position, and releasePlayer drops the
 * player and that position together.
 */
package app.player2

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.player.FaceTask
import app.player.PlayerCallback
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    var player: FaceTask? = null
        private set

    /**
     * Set only by pausePlayer and reset to 0 by releasePlayer; 0 doubles as nothing saved, so
     * resumePlayer skips the seek for it.
     */
    private var playbackPosition: Long = 0L

    private val isPlayingLiveData = MutableLiveData<Boolean>()

    private val firstFrameLiveData = MutableLiveData<Boolean>()

    private val playerErrorLiveData = MutableLiveData<Boolean>()

    private val endedLiveData = MutableLiveData<Boolean>()

    /**
     * Uses the Application instead of an Activity context, so the player's context lives as long
     * as this ViewModel.
     */
    val appContext: Context
        get() = getApplication<Application>()

    /**
     * Read-only view of firstFrameLiveData, which is only ever assigned true.
     */
    val firstFrame: LiveData<Boolean>
        get() = firstFrameLiveData

    fun initPlayer(mute: Boolean = true, repeating: Boolean = true, playWhenReady: Boolean = true) {
        player = FaceTask(appContext).apply {
            // Muting sets volume 0; otherwise volume is full at 1.
            setVolume(if (mute) 0f else 1f)
            setRepeating(repeating)
            setPlayWhenReady(playWhenReady)
            setCacheListener { _, _, _ -> }

            setPlayerListener(object : PlayerCallback {
                override fun onPrepared() {}

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    super.onIsPlayingChanged(isPlaying)
                    // These callbacks assign value, which LiveData permits only on the main
                    // thread, so they rely on the player delivering them there.
                    isPlayingLiveData.value = isPlaying
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)
                    // Only STATE_ENDED is acted on; every other playback state is ignored.
                    when (playbackState) {
                        Player.STATE_ENDED -> {
                            endedLiveData.value = true
                        }
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    playerErrorLiveData.value = true
                }

                override fun onRenderedFirstFrame() {
                    super.onRenderedFirstFrame()
                    // Skips repeat assignments, so observers see true once instead of on every
                    // later onRenderedFirstFrame call.
                    if (firstFrameLiveData.value != true) {
                        firstFrameLiveData.value = true
                    }
                }
            })
        }
    }


    fun pausePlayer() {
        player?.let {
            it.pause()
            // Reads the position after pausing so the stored value matches where playback stopped;
            // for example, pausing at 12000 ms stores 12000 for the next resume.
            playbackPosition = it.position
        }
    }

    fun resumePlayer() {
        player?.let {
            // A pause at exactly 0 ms is treated like no pause, so resuming then does not seek.
            if (playbackPosition != 0L) {
                it.seekTo(playbackPosition)
            }
            it.resume()
        }
    }

    /**
     * Stops before releasing, then clears the reference even if it was already null, so later
     * calls do nothing until initPlayer runs again.
     */
    fun releasePlayer() {
        player?.let {
            it.stop()
            it.release()
        }
        player = null
        // Clearing the saved position keeps a new player from seeking to the old player's pause
        // point.
        playbackPosition = 0L
    }

    override fun onCleared() {
        releasePlayer()
        super.onCleared()
    }

    fun loadMedia(path: String?, repeating: Boolean) {
        // Does nothing if no player exists; path may be null and is passed to playPath unchecked.
        player?.playPath(path, repeating)
    }
}
