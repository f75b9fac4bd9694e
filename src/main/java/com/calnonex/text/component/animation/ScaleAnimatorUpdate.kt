/*
 * On each frame, interpolates linearly from startValue to endValue and writes the result to the x
 * scale, the y scale or both, according to animatorType.
 */
package com.calnonex.text.component.animation

import com.calnonex.text.component.model.AnimatorInfo
import com.calnonex.text.component.model.AnimatorType
import com.calnonex.text.component.model.TextAttr

internal class ScaleAnimatorUpdate(private val info: AnimatorInfo, private val attr: TextAttr) : (Float) -> Unit {

    override fun invoke(fraction: Float) {
        // Example: start 0.5, end 1.5 and fraction 0.25 give a scale of 0.75.
        val scale = info.startValue + (info.endValue - info.startValue) * fraction
        when (info.animatorType) {
            AnimatorType.SCALE.typeValue -> {
                attr.scaleX = scale
                attr.scaleY = scale
            }
            AnimatorType.SCALE_X.typeValue -> attr.scaleX = scale
            AnimatorType.SCALE_Y.typeValue -> attr.scaleY = scale
        }
    }
}
