package com.calnonex.text.component.model

/** The kinds of a dynamic text's animators, by the type value an animator names. */
enum class AnimatorType(val typeValue: String) {
    FADE("fade"),
    SCALE("scale"),
    SCALE_X("scale_x"),
    SCALE_Y("scale_y"),
    TRANSLATE("translate"),
    TRANSLATE_X("translate_x"),
    TRANSLATE_Y("translate_y"),
    MOVE_TO_X("move_to_x"),
    MOVE_TO_Y("move_to_y"),
    KERNING("kerning"),
    CLIP("clip"),
    ROTATE("rotate"),
    ELEVATION("elevation"),
    RADIUS("radius"),
    BLINK("blink")
}
