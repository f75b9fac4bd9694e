package com.calnonex.component.base.component.segment

import android.content.Context

/**
 * The segment engine's settings: the brush, mask and eraser colours, the largest brush radius, the
 * segment server's host, the mask's smoothing (KSizeLevel id) and the route the engine takes.
 */
class SegmentConfig(
    val context: Context,
    val paintColor: Int,
    val maskColor: Int,
    val deleteColor: Int,
    val maxPaintSize: Float,
    val server: String,
    val ksize: Int
) {
    var route = 0
        private set

    fun setRoute(route: Int) {
        this.route = route
    }
}
