package com.calnonex.text.component.model

/** The way a clip or background animator opens. */
enum class AnimationDirectionType {
    TOP_TO_BOTTOM, BOTTOM_TO_TOP, LEFT_TO_RIGHT, RIGHT_TO_LEFT, CENTER_TO_LEFT_AND_RIGHT
}
