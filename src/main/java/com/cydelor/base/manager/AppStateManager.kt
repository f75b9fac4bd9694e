package com.cydelor.base.manager

/**
 * State of the current launch that the start pages share.
 */
object AppStateManager {

    /** Set when the splash hands the user to the subscribe page instead of home. */
    var isLocalVisionGroup = false

    private var fromSplash = false

    /** Starts a launch: nothing has come from the splash loading page yet. */
    fun init() {
        fromSplash = false
    }

    fun setFromSplash(value: Boolean) {
        fromSplash = value
    }

    /** The user left the last page with back; the page's name is kept (setLastPage). */
    var isBackPressed = false
        private set
    var lastPage: String? = null
        private set

    fun setBackPressed(value: Boolean) {
        isBackPressed = value
    }

    fun setLastPage(page: String) {
        lastPage = page
    }
}
