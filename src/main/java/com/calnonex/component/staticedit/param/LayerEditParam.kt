package com.calnonex.component.staticedit.param

import android.graphics.Bitmap
import com.calnonex.component.base.component.edit.param.IBaseEditParam
import com.calnonex.component.base.component.edit.param.ICutoutEditParam
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.stroke.StrokeType

/**
 * The edit state of one static edit layer (kept as JSON with paths only). actionP2_1Paths holds
 * the cut-out each effect step wrote, by the step's type; the segment step's is p2_1Path.
 */
data class LayerEditParam(
    override var inputBmpPath: String = "",
    override var p2Path: String = "",
    override var p2_1Path: String = "",
    override var bgPath: String = "",
    override var maskPath: String = "",
    override var strokeBmpPath: String = "",
    override var strokeType: StrokeType = StrokeType.NONE,
    override var stName: String = "",
    override var videoSegmentP2_1Path: String = "",
    var actionP2_1Paths: HashMap<String, String> = HashMap(),
    override var orgmaskPath: String = "",
    override var ksizeLevel: KSizeLevel = KSizeLevel.NONE,
) : IBaseEditParam, ICutoutEditParam {
    @Transient override var p2: Bitmap? = null
    @Transient override var p2_1: Bitmap? = null
    @Transient override var uiP2_1: Bitmap? = null
    @Transient override var bgBmp: Bitmap? = null
    @Transient override var maskBmp: Bitmap? = null
    @Transient override var strokeBmp: Bitmap? = null

    /** The cut-out that the given step made: the segment's for SEGMENT or a step that wrote none. */
    fun getP2_1Path(action: ActionType): String =
        actionP2_1Paths[action.type]?.takeIf { it.isNotEmpty() }
            ?: if (action == ActionType.VIDEO_SEGMENT && videoSegmentP2_1Path.isNotEmpty()) videoSegmentP2_1Path else p2_1Path

    override fun releaseBmp() {
        p2 = null
        p2_1 = null
        uiP2_1 = null
        bgBmp = null
        maskBmp = null
        strokeBmp = null
    }
}
