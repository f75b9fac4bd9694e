package com.calnonex.text.component.model

/**
 * The enter or exit animation of a dynamic text: its animators per content kind, with each kind's
 * delay, and whether the letters' delays go in a shuffled order.
 */
class OneDynamicAnimation {
    var wholeAnimators: List<AnimatorInfo>? = null
    var wholeDelay = 0L
    var lineAnimators: List<AnimatorInfo>? = null
    var lineDelay = 0L
    var wordAnimators: List<AnimatorInfo>? = null
    var wordDelay = 0L
    var alphaAnimators: List<AnimatorInfo>? = null
    var alphabetDelay = 0L
    var backgroundAnimators: List<AnimatorInfo>? = null
    var backgroundDelay = 0L
    var isShuffleCharsDelays = false
}
