package com.cydelor.base

import android.app.Application
import android.content.Context
import android.content.Intent
import com.cydelor.common.utils.DebugUtils
import com.cydelor.moblie.universal_track.UniversalConfig
import com.cydelor.moblie.universal_track.service.EventProcessService
import com.cydelor.moblie.universal_track.trackchannel.FireBaseTrackChannel
import com.cydelor.moblie.universal_track.trackchannel.config.ITrackConfig

/**
 * The tracker set-up of this app. Only the Firebase channel is configured.
 */
object UniversalTrackerConfig {

    /**
     * isMultiProcess sends events through the ":event" process.
     */
    fun create(context: Context, isMultiProcess: Boolean): UniversalConfig {
        val app = context.applicationContext as Application
        return UniversalConfig().apply {
            this.isMultiProcess = isMultiProcess
            application = app
            appId = app.packageName
            appName = app.applicationInfo.loadLabel(app.packageManager).toString()
            isDebugMode = !DebugUtils.isRelease()
            channelInitConfig = mapOf("FireBase" to ITrackConfig { FireBaseTrackChannel(app) })
        }
    }

    /**
     * The config remote config chooses: isOpenTracking (the event_process switch on a device of
     * the required level) sends events through the ":event" process, else the app's own process.
     */
    fun getConfig(context: Context, isOpenTracking: Boolean): UniversalConfig = create(context, isOpenTracking)

    /**
     * Tracking in the app's own process: the ":event" process is not used, so its service is
     * stopped if a run before started it.
     */
    fun setup(context: Context) {
        context.stopService(Intent(context, EventProcessService::class.java))
    }
}
