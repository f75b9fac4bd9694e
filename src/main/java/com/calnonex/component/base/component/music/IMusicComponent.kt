/*
 * Declares a music component that creates or accepts an IMusicConfig and lets the user pick a
 * track from a FragmentActivity page. It plays the track with seek, pause, resume, mute and loop
 * controls. It can clip a file between two millisecond bounds and export the config. Loading and
 * playback events reach the host through the two callbacks, and release frees the player.
 */
package com.calnonex.component.base.component.music

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.bitmap.BitmapPool
import com.calnonex.component.base.IBaseComponent

interface IMusicComponent: IBaseComponent {

    fun newMusicConfig(): IMusicConfig?

    fun setMusicConfig(config: IMusicConfig)

    fun setMusicLoadCallback(musicLoadCB: IMusicLoadCallback?)

    /**
     * 通过activity打开获取音乐页面，返回一个音乐路径
     */
    fun queryMusicList(activity: FragmentActivity)

    fun getAudioPlayer(): IAudioPlayer?

    fun startPlay(context: Context)

    fun seekTo(value: Long)

    fun pausePlay()

    fun resumePlay()

    fun setMute(isMute: Boolean)

    fun setMusicCallback(musicCallback: IMusicCallback?)

    fun setLoop(isLoop: Boolean)

    fun setClipSuffix(suffix: String)
    /**
     * 参数都是毫秒
     */
    fun clipMusic(context: Context, musicPath: String, startDuration: Long, endDuration: Long)

    fun release()

    fun getMediaDuration(musicPath: String): Long

    fun exportConfig(): IMusicConfig?

    override var bmpPool: BitmapPool
        get() = super.bmpPool
        set(value) {
            super.bmpPool = value
        }
}
