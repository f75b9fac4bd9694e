/*
 * On each frame, sets the paint's letter spacing, rebuilds the line, char and word attrs from it,
 * and resets every char to fade 255.
 */
package com.calnonex.text.component.animation

internal class KerningAnimatorUpdate(private val letterSpacing: Float, private val manager: DynamicAnimatorManager) : (Float) -> Unit {

    override fun invoke(fraction: Float) {
        // Positive spacing grows from 0 to letterSpacing; negative spacing runs from its absolute
        // value down to 0.
        val kerning = if (letterSpacing > 0) fraction * letterSpacing else (fraction - 1) * letterSpacing
        manager.textPaint.letterSpacing = kerning
        manager.lineAttrs = manager.buildLineAttrs()
        manager.charAttrs = manager.buildCharAttrs()
        manager.wordAttrs = manager.buildWordAttrs()
        for (charAttr in manager.charAttrs) {
            charAttr.fade = 255
        }
    }
}
