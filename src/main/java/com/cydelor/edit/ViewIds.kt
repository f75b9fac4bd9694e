package com.cydelor.edit

/** The view ids the edit pages' bindings look up, under the names the bindings use. */
object ViewIds {
    @JvmField val toolbar = R.id.toolbar
    @JvmField val videoView = R.id.videoView
    @JvmField val timeRangeSeekBar = R.id.timeRangeSeekBar
    @JvmField val cropLayout = R.id.cropLayout
    @JvmField val divider = R.id.divider
    @JvmField val recyclerView = R.id.recyclerView
}
