package com.calnonex.component.base.component.music

import android.content.Context

/** Plays one audio file for a preview; the list pages drive it with their own lifecycle. */
interface IAudioPlayer {
    fun play(context: Context, path: String?)

    fun onPause()

    fun onResume()

    fun onDestroy()
}
