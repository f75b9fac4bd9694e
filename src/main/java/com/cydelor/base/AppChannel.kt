package com.cydelor.base

/**
 * The look this build of the app ships with. This app is the new-style build: its home title bar
 * has the template search entry (not My Story) and no title background, and its pages keep the
 * light status bar. An old-style build (or a test of one) sets NEW_STYLE false: My Story instead.
 */
object AppChannel {
    @JvmField var NEW_STYLE = true

    fun isNewStyle(): Boolean = NEW_STYLE

    /** Old-style builds draw their pages under a dark status bar. */
    fun useDeepStatusBar(): Boolean = !NEW_STYLE
}
