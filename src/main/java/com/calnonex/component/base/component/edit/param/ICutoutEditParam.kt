package com.calnonex.component.base.component.edit.param

import com.calnonex.component.base.component.segment.KSizeLevel

/** A layer's cut-out state: its mask, the mask as the segmenter first made it, and its smoothing. */
interface ICutoutEditParam {
    var maskPath: String
    var orgmaskPath: String
    var ksizeLevel: KSizeLevel
}
