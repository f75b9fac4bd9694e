package app.device

/**
 * Device facts gathered by DeviceUtil2.getDeviceBean; platform 1 is Android.
 */
data class DeviceBean(
    var resolution: String = "",
    var memory: Int = 0,
    var model: String = "",
    var osVersion: String = "",
    var platform: Int = 0,
    var versionCode: String = ""
)
