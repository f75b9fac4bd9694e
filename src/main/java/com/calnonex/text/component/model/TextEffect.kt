package com.calnonex.text.component.model

/**
 * A dynamic text's effect file (data.json in its text layer's folder) as it is read. The tree
 * describes the file nowhere but through what the animator draws, so it holds MediaTextInfo's
 * values under their names (the text comes from the text's config); the animators' enum values are
 * their names and an interpolator is named (see MediaTextInfo.from).
 */
class TextEffect {
    var textFont: String? = null
    var textSize = 0f
    var textLetterSpacing = 0f
    var lineHeightMultiple = 1f
    var textGravity: String? = null
    var firstColor: String? = null
    var secondColor: String? = null
    var paintStyle: String? = null
    var outlineWidth = 0f
    var shadowOffset = 0f
    var defaultAlpha = 1f
    var backgroundLineColor: String? = null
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
