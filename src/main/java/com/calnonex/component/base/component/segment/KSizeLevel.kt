package com.calnonex.component.base.component.segment

/** How much a layer's cut-out mask is smoothed; its id goes to the segment engine's config. */
enum class KSizeLevel(val id: Int) {
    NONE(0)
}
