package com.cydelor.base.manager

/**
 * Whether the subscribe page was opened at the end of the first-launch guide.
 */
object GuideSubscribeManager {
    @Volatile
    private var fromGuide = false

    @JvmStatic
    fun setFromGuide(fromGuide: Boolean) {
        this.fromGuide = fromGuide
    }

    @JvmStatic
    fun isFromGuide(): Boolean = fromGuide
}
