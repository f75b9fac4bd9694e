package com.cydelor.base.bean

/**
 * The kinds of template (TemplateItem.category). 105 is the two-face fusion that AlbumNavigator
 * opens the gallery for with two photos; 110 and 1800 are the picture results that
 * PreviewFusionActivity reports as "picture".
 */
enum class CategoryType(val value: Int) {
    MV(1),
    FACEFUSION(104),
    FACEMULTIFUSION(105),
    FACEDRIVEN(106),
    FACEDRIVEN_ALG(107),
    LIVEPORTRAIT(108),
    AIPHOTOGRAPH(110),
    AIGC(1800),
}
