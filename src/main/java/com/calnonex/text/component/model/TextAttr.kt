package com.calnonex.text.component.model

/**
 * One line, word or letter of a dynamic text as its animators move it: where it is drawn (x, y)
 * and started (startX, startY), its box, alpha (fade), scale and the line and word it is in.
 */
data class TextAttr(
    var x: Float,
    var y: Float,
    val charText: String,
    var indexOfWord: Int,
    var lineIndex: Int,
    var flag: Boolean,
    var startX: Float,
    var startY: Float,
    val contentType: AnimatorContentType
) {
    var left = 0f
    var top = 0f
    var right = 0f
    var bottom = 0f
    val width: Float get() = right - left
    val height: Float get() = bottom - top
    var fade = 255
    var baseLine = 0f
    var textGravity = 0
    var scaleX = 1f
    var scaleY = 1f
    var scalePointX = 0f
    var scalePointY = 0f
}
