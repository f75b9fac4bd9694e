package com.calnonex.text.component.model

/**
 * A dynamic text's effect as the animator draws it: the text, font, size, spacing and alignment,
 * colours, paint style, shadow and outline, the lines' background, rotation, the enter and exit
 * animations and how the text loops. The effect file's reading into it (from a TextEffect) is not
 * in the build.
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
}
