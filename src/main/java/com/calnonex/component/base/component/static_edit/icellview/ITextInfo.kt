package com.calnonex.component.base.component.static_edit.icellview

/**
 * A dynamic text layer's text_info in compose.json: its placeholder text, font, size (a part of the
 * parent's width), alignment, colour, line and letter spacing, angle and its logo (path in the
 * template, location beside the text, scale to the text size).
 */
interface ITextInfo {
    val place_holder: String
    val font_name: String?
    val font_size: Float
    val text_alignment: String?
    val text_color: String?
    val line_spacing: Float
    val text_spacing: Float
    val angle: Float
    val logo_path: String?
    val logo_location: String?
    val logo_scale: Float
}
