package com.calnonex.text.component.model

import android.graphics.PointF
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.text.IDynamicTextConfig

/**
 * A dynamic text's config as the module makes and exports it; besides IDynamicTextConfig it keeps
 * what the export adds of the effect: its paint style (textGradient), outline width and shadow,
 * and the size as a part of the view's own width (viewTextSize).
 */
data class TextElement(
    override var effectPath: String? = null,
    override var effectName: String? = null,
    override var text: String? = null,
    override var textFont: String? = null,
    override var textAlignment: String = "center",
    override var textSize: Float = 0f,
    override var textLineSpacing: Float = 1f,
    override var textLetterSpacing: Float = 0f,
    override var textColor: String? = null,
    override var texture: String? = null,
    var textGradient: String? = null,
    var strokeWidth: Float = 0f,
    var shadowColor: String? = null,
    var shadowOffsetX: Float = 0f,
    var shadowOffsetY: Float = 0f,
    var shadowRadius: Float = 0f,
    override var textRotation: Float = 0f,
    override var parentWidth: Int = 0,
    override var parentHeight: Int = 0,
    override var textWidth: Int = 0,
    override var textMatrixValue: FloatArray = FloatArray(9).apply { this[0] = 1f; this[4] = 1f; this[8] = 1f },
    override var startTime: Long = 0L,
    override var duration: Long = 0L,
    override var isFromEditor: Boolean = false,
    override var needDecrypt: Boolean = false,
    override var useEffectInfo: Boolean = false,
    override var type: String? = null,
    override var logoLocation: String? = null,
    override var logoPath: String? = null,
    override var logoScale: Float = 1.5f,
    override var layerId: String? = null,
    override var rootPath: String? = null,
    override var resPath: String? = null,
    override var constraints: IStaticConstraint? = null,
    override var logoJsonPath: String? = null,
    override var logoEnginePath: String? = null,
    override var centerPointF: PointF = PointF(0f, 0f),
    override var boxSize: PointF? = PointF(0f, 0f),
    override var path: String? = null,
    override var textFontPath: String = "",
    override var textGroupIndex: String = "1",
    override var logoGroupIndex: String = "2",
    var viewTextSize: Float = 0f,
    override var isNeedUpdateMediaInfo: Boolean = false,
    override var isOldMyStory: Boolean = false,
) : IDynamicTextConfig {

    /** A copy that shares no matrix or point with this one. */
    override fun clone(): IDynamicTextConfig = copy(
        textMatrixValue = textMatrixValue.copyOf(),
        centerPointF = PointF(centerPointF.x, centerPointF.y),
        boxSize = boxSize?.let { PointF(it.x, it.y) }
    )
}
