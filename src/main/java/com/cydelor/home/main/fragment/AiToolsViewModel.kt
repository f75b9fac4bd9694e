package com.cydelor.home.main.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by AiPhotoHomeActivity and its two tab fragments: the measured bar heights, the app bar
 * offset of the templates list, the preset group from the style pick, and whether the home's
 * start dialogs are still pending (refreshing stays true until MainPageDialogManager is done).
 */
class AiToolsViewModel : ViewModel() {
    val offsetLiveData = MutableLiveData(0)

    var statusBarHeight: Int = 0
        private set

    /** Height of the whole home page; the detail page is laid out to it. */
    var detailHeight: Int = 0
        private set

    var presetGroupName: String? = null
        private set

    /** The category of a deep link the list scrolls to once its data is ready. */
    var pendingAppLinkId: String? = null

    private var refreshing = true
    private val dismissActions = mutableListOf<() -> Unit>()

    fun appBarOffset(): LiveData<Int> = offsetLiveData

    fun setStatusBarHeight(height: Int) {
        statusBarHeight = height
    }

    fun statusBarHeight(): Int = statusBarHeight

    fun setTopBarHeight(height: Int) {
        detailHeight = height
    }

    fun detailHeight(): Int = detailHeight

    fun setPresetGroupName(name: String?) {
        presetGroupName = name
        if (!name.isNullOrEmpty()) pendingAppLinkId = name
    }

    /** false once the start dialogs are done; the actions waiting for that then run once each. */
    fun setRefreshing(value: Boolean) {
        refreshing = value
        if (!value) {
            val actions = dismissActions.toList()
            dismissActions.clear()
            actions.forEach { it() }
        }
    }

    fun isDialogPending(): Boolean = refreshing

    fun onDialogDismissed(action: () -> Unit) {
        if (!refreshing) action() else dismissActions.add(action)
    }
}
