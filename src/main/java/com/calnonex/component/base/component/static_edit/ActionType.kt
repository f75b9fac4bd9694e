package com.calnonex.component.base.component.static_edit

/**
 * The effect actions a template layer can run. type is the action's name in the template
 * (compose.json's action type and a style's name), the enum's name in lower case, as "aigc" is.
 * A layer's steps run in priority order: the cut-out first, then background, style, split
 * colours, bokeh, blur, multi exposure, filter and the outline last. Actions outside those steps
 * keep no edit state of their own (isNotParamAction).
 */
enum class ActionType {
    NONE, SEGMENT, ROI_SEGMENT, ROI_SEGMENT_FACE, SEGMENT_FACE, SEGMENT_SKY, SEGMENT_CLOTHES,
    VIDEO_SEGMENT, CUTOUT, FACE, BODY, SKY, SKY_FILTER, FILTER, FILTER_BUILT_IN, STYLE_TRANSFORM,
    GAN_STYLE, BOKEH, BLUR, OUTLINE, MULTIEXP, BG, SPLITCOLORS, CARTOON_3D, GENDER_CHANGE,
    AGE_CHANGE, FACE_CARTOON_PIC, BARBIE, BIG_HEAD, DISNEY, NARUTO, FACE_SWAP, FACE_EFFECT, SIMPSON,
    CARICATURE, ARCANE, BABYBOSS, WHOLE_CARTOON, CLOUDALGO, TENCENT_FACE_DRIVEN,
    TENCENT_FACE_FUSION, AIVIDEO_LTX;

    val type: String get() = name.lowercase()

    val priority: Int
        get() = when (this) {
            NONE, SEGMENT, ROI_SEGMENT, ROI_SEGMENT_FACE, SEGMENT_FACE, SEGMENT_SKY, SEGMENT_CLOTHES, VIDEO_SEGMENT -> 0
            BG -> 1
            SPLITCOLORS -> 3
            BOKEH -> 4
            BLUR -> 5
            MULTIEXP -> 6
            FILTER -> 7
            OUTLINE -> 8
            else -> if (STYLE_TYPES.contains(this)) 2 else 9
        }

    val isNotParamAction: Boolean get() = priority == 9 || this == NONE

    companion object {
        /** The style transforms (cloud styles) of a layer. */
        val STYLE_TYPES = setOf(
            STYLE_TRANSFORM, GAN_STYLE, CARTOON_3D, GENDER_CHANGE, AGE_CHANGE, FACE_CARTOON_PIC,
            BARBIE, BIG_HEAD, DISNEY, NARUTO, SIMPSON, CARICATURE, ARCANE, BABYBOSS, WHOLE_CARTOON
        )
    }
}
