package com.calnonex.text.component.model

import com.calnonex.component.base.component.text.ITextModifiedConfig

/** Which of a text's settings the user changed; none until set. */
data class TextModifiedConfig(
    override var textFont: Boolean = false,
    override var textSize: Boolean = false,
    override var textLetterSpace: Boolean = false,
    override var textColor: Boolean = false,
    override var textAlignment: Boolean = false,
    override var textLineSpace: Boolean = false
) : ITextModifiedConfig
