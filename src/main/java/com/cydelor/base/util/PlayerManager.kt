package com.cydelor.base.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * Pauses and resumes the template previews that play on a page: every player view in its window.
 */
object PlayerManager {

    fun pauseAll(activity: Activity) {
        forEachPlayer(activity.window.decorView) { it.pause() }
    }

    fun resumeAll(activity: Activity) {
        forEachPlayer(activity.window.decorView) { it.play() }
    }

    private fun forEachPlayer(view: View, action: (com.google.android.exoplayer2.Player) -> Unit) {
        when (view) {
            is StyledPlayerView -> view.player?.let(action)
            is PlayerView -> view.player?.let(action)
            is ViewGroup -> for (i in 0 until view.childCount) forEachPlayer(view.getChildAt(i), action)
        }
    }
}
