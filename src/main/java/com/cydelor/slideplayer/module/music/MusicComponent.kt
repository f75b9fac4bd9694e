/*
 * Backs the music module: it lists device audio for the picker, hands out one preview player and
 * plays the configured background music. queryMusicList reads the media store on its own thread
 * and posts progress and the list to the load callback on the main thread. startPlay takes the
 * path and start time from the current MusicConfig, so setMusicConfig or clipMusic must come
 * first, and it applies the loop flag that setLoop keeps.
 */
package com.cydelor.slideplayer.module.music

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.calnonex.component.base.component.music.IAudioInfo
import com.calnonex.component.base.component.music.IAudioPlayer
import com.calnonex.component.base.component.music.IMusicCallback
import com.calnonex.component.base.component.music.IMusicComponent
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.music.IMusicLoadCallback
import java.io.File
import kotlin.concurrent.thread

/**
 * The music module's component: lists the device's audio files from the media store, previews
 * one, and plays the template's background music (the config's file, from its start time) over the
 * platform's MediaPlayer. Without a codec a clip is not cut: [clipMusic] keeps the whole file and
 * reports it.
 */
class MusicComponent : IMusicComponent {
    private val main = Handler(Looper.getMainLooper())
    private var loadCallback: IMusicLoadCallback? = null
    private var audioPlayer: IAudioPlayer? = null
    private var config: IMusicConfig = MusicConfig()
    private var player: MediaPlayer? = null
    private var loop = false
    private var musicCallback: IMusicCallback? = null

    override fun newMusicConfig(): IMusicConfig = MusicConfig()

    override fun setMusicConfig(config: IMusicConfig) {
        this.config = config
    }

    override fun exportConfig(): IMusicConfig = config

    override fun setMusicLoadCallback(musicLoadCB: IMusicLoadCallback?) {
        loadCallback = musicLoadCB
    }

    /** Reads the media store's audio rows off the main thread; progress and the list come back on it. */
    override fun queryMusicList(activity: FragmentActivity) {
        val resolver = activity.applicationContext.contentResolver
        thread(name = "music-query") {
            val found = ArrayList<IAudioInfo>()
            val columns = arrayOf(MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION)
            resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC")?.use { cursor ->
                val total = cursor.count.coerceAtLeast(1)
                while (cursor.moveToNext()) {
                    val path = cursor.getString(0)
                    // Rows whose path is null or not a regular file are skipped, but they still
                    // count toward progress.
                    if (path != null && File(path).isFile) found.add(AudioInfo(path, cursor.getString(1), cursor.getLong(2)))
                    // position is zero-based, so with 4 rows progress goes 0.25, 0.5, 0.75, 1.0;
                    // an empty cursor posts no progress, and total is at least 1.
                    val progress = (cursor.position + 1).toFloat() / total
                    main.post { loadCallback?.onLoadProgressChange(progress) }
                }
            }
            // Posted even when the query gives no cursor, in which case the list is empty.
            main.post { loadCallback?.onLoadFinish(found) }
        }
    }

    /**
     * Created on the first call and returned on every later one.
     */
    override fun getAudioPlayer(): IAudioPlayer? = audioPlayer ?: AudioPlayer().also { audioPlayer = it }

    override fun startPlay(context: Context) {
        // Drops any earlier player first, so a call with no path also stops the music.
        release()
        val path = (config as? MusicConfig)?.filePath
        if (path.isNullOrEmpty()) return
        val created = MediaPlayer()
        // prepare blocks the caller's thread; a failure in setup, prepare, seek or start releases
        // the new player and leaves player null.
        player = runCatching {
            created.apply {
                setDataSource(path)
                isLooping = loop
                prepare()
                // The path came from a MusicConfig, so this cast holds; startTime is in
                // milliseconds and is narrowed to Int.
                seekTo((config as MusicConfig).startTime.toInt())
                start()
            }
        }.onFailure { created.release() }.getOrNull()
    }

    override fun seekTo(value: Long) {
        player?.seekTo(value.toInt())
    }

    override fun pausePlay() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    override fun resumePlay() {
        player?.start()
    }

    override fun setMute(isMute: Boolean) {
        val volume = if (isMute) 0f else 1f
        player?.setVolume(volume, volume)
    }

    override fun setMusicCallback(musicCallback: IMusicCallback?) {
        this.musicCallback = musicCallback
    }

    override fun setLoop(isLoop: Boolean) {
        loop = isLoop
        player?.isLooping = isLoop
    }

    override fun setClipSuffix(suffix: String) = Unit

    override fun clipMusic(context: Context, musicPath: String, startDuration: Long, endDuration: Long) {
        (config as? MusicConfig)?.filePath = musicPath
        // The whole file stands as the clip, so the callback receives musicPath itself, on the
        // main thread.
        main.post { musicCallback?.onMusicClipped(musicPath) }
    }

    override fun release() {
        player?.release()
        player = null
    }

    override fun getMediaDuration(musicPath: String): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(musicPath)
            // The platform gives the duration as a millisecond string; a missing value, an
            // unparsable value or an unreadable file yields 0.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            runCatching { retriever.release() }
        }
    }
}
