package com.calnonex.component.base.component.text

import android.graphics.PointF
import com.calnonex.component.base.component.static_edit.IStaticConstraint

/**
 * The setting of one dynamic text that the player draws: its type ("text" or "dyText"), where it
 * sits (constraints, or the matrix of an absolute placement), its text and how it is painted (size
 * as a part of the parent's width), its effect file, its logo, its time in the slide (ms) and the
 * text layer of the template it came from.
 */
interface IDynamicTextConfig {
    var type: String?
    var constraints: IStaticConstraint?
    var textMatrixValue: FloatArray
    var text: String?
    var textFont: String?
    var textFontPath: String
    var textSize: Float
    var textLetterSpacing: Float
    var textColor: String?
    var texture: String?
    var textAlignment: String
    var textLineSpacing: Float
    var textRotation: Float
    var textWidth: Int
    var parentWidth: Int
    var parentHeight: Int
    /** The box's centre and size as parts of the view. */
    var centerPointF: PointF
    var boxSize: PointF?
    var effectPath: String?
    var effectName: String?
    var needDecrypt: Boolean
    var useEffectInfo: Boolean
    var isNeedUpdateMediaInfo: Boolean
    var isFromEditor: Boolean
    var isOldMyStory: Boolean
    var startTime: Long
    var duration: Long
    var logoLocation: String?
    var logoPath: String?
    var logoEnginePath: String?
    var logoJsonPath: String?
    var logoScale: Float
    var layerId: String?
    var rootPath: String?
    var resPath: String?
    var path: String?
    /** The text's and the logo's layer index in the text resource's group.json. */
    var textGroupIndex: String
    var logoGroupIndex: String

    fun clone(): IDynamicTextConfig
}
