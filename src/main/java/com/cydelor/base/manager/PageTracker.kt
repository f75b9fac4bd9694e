package com.cydelor.base.manager

/**
 * Which page the user left last and whether the app is paused on it; pages set both in onPause.
 */
object PageTracker {

    var isPaused = false
        private set

    var currentPage: String? = null
        private set

    fun setPaused(value: Boolean) {
        isPaused = value
    }

    fun setCurrentPage(page: String) {
        currentPage = page
    }
}
