package com.calnonex.res.component

import android.content.Context
import com.calnonex.component.base.component.res.ResourceDownloadState
import java.util.concurrent.ConcurrentHashMap

/**
 * The resource module's record of each resource's last download state, by resource name.
 */
class ResourceStateManager private constructor() {

    private val states = ConcurrentHashMap<String, ResourceDownloadState>()

    fun setResDownloadState(context: Context, resName: String, state: ResourceDownloadState) {
        states[resName] = state
    }

    companion object {
        private val instance = ResourceStateManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
