package com.cydelor.base.manager

/** What a page leaves for home: where the user came home from, and that home's lists want a refresh. */
object StateManager {

    var homeSource = 0
        private set

    var needRefresh = false
        private set

    fun setHomeSource(source: Int) {
        homeSource = source
    }

    fun setNeedRefresh(value: Boolean) {
        needRefresh = value
    }
}
