package com.cydelor.base.manager

/** Which page last handed the subscription offer over, and whether the offer may be shown from there. */
object SubscribeManager {
    private var enabledFlag = false
    private var page = ""

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        enabledFlag = enabled
    }

    @JvmStatic
    fun isEnabled(): Boolean = enabledFlag

    @JvmStatic
    fun setPageName(name: String) {
        page = name
    }

    @JvmStatic
    fun getPageName(): String = page
}
