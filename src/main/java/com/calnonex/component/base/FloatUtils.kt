package com.calnonex.component.base

import kotlin.math.abs

object FloatUtils {

    /**
     * True when two ratios differ by less than 0.01, so 720/1280 matches 9:16 (0.5625) and
     * 1080/1920 matches 16:9.
     */
    @JvmStatic
    fun isNearRatio(ratio: Float, target: Float): Boolean {
        return abs(ratio - target) < 0.01f
    }
}
