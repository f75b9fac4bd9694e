package com.calnonex.text.component.model

/** What one animator moves: each line, word or letter, the whole text or the lines' background. */
enum class AnimatorContentType {
    LINE, WORD, ALPHABET, WHOLE_TEXT, BACKGROUND
}
