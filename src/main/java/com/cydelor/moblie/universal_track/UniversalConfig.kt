/*
 * Holds the settings that UniversalTracker.init checks and reads: identity, the logging and
 * multi-process switches, callbacks, and configs for each channel.
 */
package com.cydelor.moblie.universal_track

import android.app.Application
import com.cydelor.moblie.universal_track.trackchannel.config.ITrackConfig

class UniversalConfig {
    // 日志打印开关
    var isDebugMode: Boolean = false

    //事件上报跨进程模式开关，默认关闭
    var isMultiProcess = false

    var application: Application? = null

    var appId: String? = null

    var appName: String? = null

    //降级回调
    var downGradeListener: ((Throwable) -> Unit)? = null

    //多进程模式初始化回调
    var initCallback: (() -> Unit)? = null

    /**
     * Must hold at least one entry, or init fails validation.
     */
    var channelInitConfig: Map<String, ITrackConfig?>? = null

}
