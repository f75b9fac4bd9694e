/*
 * Owns the page's guide-video player. prepare() creates it once; loadVideo, resume and pause drive
 * it; release() or clearing the ViewModel frees it.
 */
package com.cydelor.other.subscribe

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.player.FaceTask
import app.player.PlayerCallback

/**
 * The paywall's muted guide video: one FaceTask made by prepare(); videoReady turns true once the
 * first frame is drawn, so the page can hide the preview image.
 */
class VibeSubscribeViewModel(application: Application) : AndroidViewModel(application) {

    private var faceTask: FaceTask? = null
    private val _videoReady = MutableLiveData<Boolean>()

    val videoReady: LiveData<Boolean>
        get() = _videoReady

    fun prepare() {
        // Repeat calls keep the existing player, so the listener and volume are set only once.
        if (faceTask != null) return
        faceTask = FaceTask(getApplication()).apply {
            setVolume(0f)
            setPlayerListener(object : PlayerCallback {
                override fun onPrepared() {}

                override fun onRenderedFirstFrame() {
                    // Only the first rendered frame posts true; later frames, such as after a new
                    // playPath, do not notify observers again.
                    if (_videoReady.value != true) _videoReady.value = true
                }
            })
        }
    }

    fun getFaceTask(): FaceTask? = faceTask

    fun loadVideo(path: String, isRepeat: Boolean) {
        // This does nothing before prepare() or after release().
        faceTask?.apply {
            setRepeating(isRepeat)
            playPath(path, false)
        }
    }

    fun resume() {
        faceTask?.resume()
    }

    fun pause() {
        faceTask?.pause()
    }

    fun release() {
        faceTask?.release()
        // Nulling the player lets a later prepare() build a fresh one.
        faceTask = null
    }

    override fun onCleared() {
        release()
    }
}
