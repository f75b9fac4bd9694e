package com.calnonex.component.staticedit.bean

import android.content.Context
import com.calnonex.component.base.component.static_edit.ProcessMode

/**
 * What the static edit component is set up with: the template's folder (compose.json, its layers'
 * pictures) and id, the size of the view that shows it, how its effects run, and the user and
 * service key that sign its cloud effects.
 */
class StaticEditConfig(
    val context: Context,
    val rootPath: String,
    val isFromMyStory: Boolean,
    val resId: Int,
    val cellEmptyIcon: String?,
    val editable: Boolean,
    val viewWidth: Float,
    val viewHeight: Float,
    val autoProcess: Boolean,
    val processMode: ProcessMode,
    val constraint: Any?,
    val templateCategory: Int = 0,
    val level: Int = 0,
    val aiGCOutputAudio: Boolean = false,
    val aigcLandscapeExportWidth: Int = 0,
    val aigcLandscapeExportHeight: Int = 0,
    val connectTimeout: Int = 0,
    val enableCache: Boolean = true,
    val userId: String = "",
    val sign: String = "",
) {
    var userLevel: Int = 0
        private set
    var maskColor: Int = 0
        private set

    fun setUserLevel(level: Int) {
        userLevel = level
    }

    fun setMaskColor(color: Int) {
        maskColor = color
    }
}
