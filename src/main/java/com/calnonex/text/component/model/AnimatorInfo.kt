package com.calnonex.text.component.model

/**
 * One animator of a dynamic text: its type value, what it moves, its values from start to end, its
 * timing (start, stagger delay per item, duration, blinks) and interpolator.
 */
class AnimatorInfo {
    var animatorType: String? = null
    var contentType: AnimatorContentType? = null
    var direction: AnimationDirectionType? = null
    var startValue = 0f
    var endValue = 0f
    var startTime = 0L
    var delay = 0L
    var duration = 0L
    var blinks = 1
    var includeParentDelay = 0
    var interpolator: Any? = null
}
