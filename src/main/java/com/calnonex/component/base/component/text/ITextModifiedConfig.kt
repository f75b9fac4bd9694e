package com.calnonex.component.base.component.text

/**
 * Which of a text's settings the user changed: with the animation first, these keep the user's
 * value over the effect's.
 */
interface ITextModifiedConfig {
    val textFont: Boolean
    val textSize: Boolean
    val textLetterSpace: Boolean
    val textColor: Boolean
    val textAlignment: Boolean
    val textLineSpace: Boolean
}
