package com.calnonex.text.component.model

/** The stage of a dynamic text's animation: editing, none, the enter animators or the exit ones. */
enum class AnimatorStageType {
    NONE, EDIT, ENTER, OUT
}
