package com.calnonex.component.base

import kotlin.math.abs

object FloatUtils {

    /** The current template's width / height (set when its layers are read). */
    @JvmStatic
    var aspectRatio: Float = 9f / 16f

    /**
     * True when two ratios differ by less than 0.01, so 720/1280 matches 9:16 (0.5625) and
     * 1080/1920 matches 16:9.
     */
    @JvmStatic
    fun isNearRatio(ratio: Float, target: Float): Boolean {
        return abs(ratio - target) < 0.01f
    }
}
