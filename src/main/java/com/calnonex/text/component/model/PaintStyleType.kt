package com.calnonex.text.component.model

/**
 * How a dynamic text's letters are painted besides plain filling: with an outline, or outline only.
 */
enum class PaintStyleType(val typeValue: String) {
    OUTLINE_FILL("outline_fill"),
    OUT_FILL("out_fill")
}
