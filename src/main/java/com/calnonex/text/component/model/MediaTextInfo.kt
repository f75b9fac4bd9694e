package com.calnonex.text.component.model

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

/**
 * A dynamic text's effect as the animator draws it: the text, font, size, spacing and alignment,
 * colours, paint style, shadow and outline, the lines' background, rotation, the enter and exit
 * animations and how the text loops, as read from an effect file (from).
 */
class MediaTextInfo {
    var text: String = ""
    var textFont: String? = null
    var textSize = 0f
    var textLetterSpacing = 0f
    var lineHeightMultiple = 0f
    lateinit var textGravity: String
    lateinit var firstColor: String
    lateinit var secondColor: String
    var paintStyle: String? = null
    var outlineWidth = 0f
    var shadowOffset = 0f
    var defaultAlpha = 0f
    lateinit var backgroundLineColor: String
    var backgroundMarginLeft = 0f
    var backgroundMarginTop = 0f
    var backgroundMarginRight = 0f
    var backgroundMarginBottom = 0f
    var rotation = 0f
    var inAnimators: OneDynamicAnimation? = null
    var outAnimators: OneDynamicAnimation? = null
    var loopMode: LOOPMODE? = null
    var remainDuration = 0L

    companion object {
        /**
         * The effect as the animator draws it: what the file leaves out is black text on no
         * background, centred, fully opaque; an animator's interpolator named in the file
         * ("accelerate", "decelerate", "accelerate_decelerate", else linear) becomes the one it
         * names.
         */
        fun from(effect: TextEffect): MediaTextInfo = MediaTextInfo().apply {
            textFont = effect.textFont
            textSize = effect.textSize
            textLetterSpacing = effect.textLetterSpacing
            lineHeightMultiple = effect.lineHeightMultiple
            textGravity = effect.textGravity ?: "center"
            firstColor = effect.firstColor ?: "#000000"
            secondColor = effect.secondColor ?: firstColor
            paintStyle = effect.paintStyle
            outlineWidth = effect.outlineWidth
            shadowOffset = effect.shadowOffset
            defaultAlpha = effect.defaultAlpha
            backgroundLineColor = effect.backgroundLineColor ?: "#00000000"
            backgroundMarginLeft = effect.backgroundMarginLeft
            backgroundMarginTop = effect.backgroundMarginTop
            backgroundMarginRight = effect.backgroundMarginRight
            backgroundMarginBottom = effect.backgroundMarginBottom
            rotation = effect.rotation
            inAnimators = effect.inAnimators
            outAnimators = effect.outAnimators
            loopMode = effect.loopMode
            remainDuration = effect.remainDuration
            listOfNotNull(inAnimators, outAnimators).forEach {
                listOfNotNull(it.wholeAnimators, it.lineAnimators, it.wordAnimators, it.alphaAnimators,
                    it.backgroundAnimators).flatten().forEach { info ->
                    info.interpolator = when (info.interpolator) {
                        "accelerate" -> AccelerateInterpolator()
                        "decelerate" -> DecelerateInterpolator()
                        "accelerate_decelerate" -> AccelerateDecelerateInterpolator()
                        else -> LinearInterpolator()
                    }
                }
            }
        }
    }
}
