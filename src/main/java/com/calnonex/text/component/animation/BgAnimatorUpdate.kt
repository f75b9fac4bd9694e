/*
 * Per-frame callback that grows a highlight rectangle behind one text unit as the animation
 * fraction moves from 0 to 1. The full bounds are the TextAttr box widened by the manager's four
 * margins, and the direction decides which edge stays fixed while the opposite edge sweeps. A new
 * Rect is built on every frame, and only the ENTER stage publishes it into manager.highlightRects
 * at this unit's index.
 */
package com.calnonex.text.component.animation

import android.graphics.Rect
import com.calnonex.text.component.model.AnimationDirectionType
import com.calnonex.text.component.model.AnimatorInfo
import com.calnonex.text.component.model.AnimatorStageType
import com.calnonex.text.component.model.TextAttr

internal class BgAnimatorUpdate(
    private val stageType: AnimatorStageType,
    private val manager: DynamicAnimatorManager,
    private val index: Int,
    private val info: AnimatorInfo,
    private val attr: TextAttr
) : (Float) -> Unit {

    override fun invoke(fraction: Float) {
        val rect = Rect(0, 0, 0, 0)
        // The Rect is stored before its edges are set; the branches below fill in that same
        // object, so the stored entry ends up with the computed bounds.
        if (stageType == AnimatorStageType.ENTER) {
            manager.highlightRects[index] = rect
        }
        when (info.direction) {
            AnimationDirectionType.RIGHT_TO_LEFT -> {
                rect.run {
                    bottom = (attr.bottom + manager.marginBottom).toInt()
                    top = (attr.top - manager.marginTop).toInt()
                    right = (attr.right + manager.marginRight).toInt()
                    // Example: width 100 with left and right margins of 10 each at fraction 0.5
                    // gives 60, so left sits 60 px before the fixed right edge.
                    val lineWidth =
                        (attr.width + manager.marginRight + manager.marginLeft) * fraction
                    left = right - lineWidth.toInt()
                }
            }
            AnimationDirectionType.LEFT_TO_RIGHT -> {
                rect.run {
                    bottom = (attr.bottom + manager.marginBottom).toInt()
                    top = (attr.top - manager.marginTop).toInt()
                    left = (attr.left - manager.marginLeft).toInt()
                    val lineWidth =
                        (attr.width + manager.marginRight + manager.marginLeft) * fraction
                    right = left + lineWidth.toInt()
                }
            }

            AnimationDirectionType.CENTER_TO_LEFT_AND_RIGHT -> {
                val lineWidth =
                    ((attr.width + manager.marginRight + manager.marginLeft) * fraction).toInt()
                // The center is chosen by gravity: "center" uses half the layout width, "right"
                // uses the middle of this unit, and anything else uses half the padded width
                // measured from zero.
                if (manager.mediaInfo.textGravity == "center") {
                    rect.left = (manager.staticLayout.width * 0.5f).toInt()
                } else if (manager.mediaInfo.textGravity == "right") {
                    rect.left = (attr.left + attr.width * 0.5f).toInt()
                } else {
                    rect.left =
                        ((attr.width + manager.marginRight + manager.marginLeft) * 0.5f).toInt()
                }
                // rect.left holds the center here; spread half the width to each side
                val centerX = rect.left
                // Example: a center of 200 with lineWidth 120 gives halfWidth 60, so the rectangle
                // spans 140 to 260.
                val halfWidth = lineWidth * 0.5f
                rect.left = (centerX - halfWidth).toInt()
                rect.right = (centerX + halfWidth).toInt()
                rect.bottom = (attr.bottom + manager.marginBottom).toInt()
                rect.top = (attr.top - manager.marginTop).toInt()
            }
            // Grows upward from the fixed bottom edge, using the height plus both vertical margins
            // as its full extent.
            AnimationDirectionType.BOTTOM_TO_TOP -> {
                rect.right = (attr.right + manager.marginRight).toInt()
                rect.bottom = (attr.bottom + manager.marginBottom).toInt()
                rect.left = (attr.left - manager.marginLeft).toInt()
                val lineHeight =
                    (attr.height + manager.marginBottom + manager.marginTop) * fraction
                rect.top = rect.bottom - lineHeight.toInt()
            }
            else -> {
                // Any other direction throws on the first frame.
                throw IllegalArgumentException("scale_x 不支持${info.direction}方向变化")
            }
        }
    }
}
