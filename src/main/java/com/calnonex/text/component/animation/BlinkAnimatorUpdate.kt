/*
 * On each frame, sets one text unit's fade from the fraction through the manager's toAlpha
 * mapping.
 */
package com.calnonex.text.component.animation

import com.calnonex.text.component.model.TextAttr

internal class BlinkAnimatorUpdate(private val attr: TextAttr, private val manager: DynamicAnimatorManager) : (Float) -> Unit {

    override fun invoke(fraction: Float) {
        attr.fade = manager.toAlpha(fraction)
    }
}
