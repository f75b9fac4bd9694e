package com.cydelor.base

import app.tracking2.EventTracker
import com.calnonex.component.base.ComponentFactory
import com.cydelor.slideplayer.module.music.MusicComponent

/**
 * Launch timing: the application records when it started, and each launch step reports how long
 * after that it was reached, while the app is still starting.
 */
class LaunchHelper private constructor() {

    private var openAdShow = false

    fun setOpenAdShow(show: Boolean) {
        openAdShow = show
    }

    fun logTime(step: String) {
        if (!appStarting) {
            return
        }
        EventTracker.logEventWithParam(step, "time", (System.currentTimeMillis() - appStartTime).toString())
    }

    /** Registers the music module's component before a template is set up, once. */
    fun registerMusicComponent() {
        val factory = ComponentFactory.getInstance()
        if (factory.getMusicComponent() == null) factory.setMusicComponent(MusicComponent())
    }

    companion object {
        private val instance = LaunchHelper()
        private var appStarting = false
        private var appStartTime = 0L

        fun getInstance(): LaunchHelper? = instance

        fun setAppStarting(starting: Boolean) {
            appStarting = starting
        }

        fun setAppStartTime(time: Long) {
            appStartTime = time
        }
    }
}
