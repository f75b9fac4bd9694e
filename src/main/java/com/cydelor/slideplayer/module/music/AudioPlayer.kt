/*
 * Loops one audio file for a preview over a MediaPlayer. Each play replaces the earlier player,
 * and a paused flag shared by play, onPause and onResume controls when playback starts, including
 * while the file is still being prepared.
 */
package com.cydelor.slideplayer.module.music

import android.content.Context
import android.media.MediaPlayer
import com.calnonex.component.base.component.music.IAudioPlayer
import com.cydelor.common.utils.Logger

/** Plays one audio file in a loop for a preview, over the platform's MediaPlayer. */
class AudioPlayer : IAudioPlayer {
    private var player: MediaPlayer? = null
    private var paused = false

    override fun play(context: Context, path: String?) {
        onDestroy()
        if (path.isNullOrEmpty()) return
        player = MediaPlayer().apply {
            try {
                setDataSource(path)
                isLooping = true
                // Preparation ends after play returns, so a pause that comes first keeps the clip
                // silent until onResume starts it.
                setOnPreparedListener { if (!paused) it.start() }
                prepareAsync()
            } catch (e: Exception) {
                Logger.error("AudioPlayer", "cannot play $path: ${e.message}")
            }
        }
    }

    override fun onPause() {
        paused = true
        player?.takeIf { it.isPlaying }?.pause()
    }

    override fun onResume() {
        if (paused) {
            paused = false
            runCatching { player?.start() }
        }
    }

    override fun onDestroy() {
        player?.release()
        player = null
    }
}
