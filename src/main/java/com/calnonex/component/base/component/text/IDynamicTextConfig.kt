package com.calnonex.component.base.component.text

import com.calnonex.component.base.component.static_edit.IStaticConstraint

/**
 * The setting of one dynamic text that the player draws: its type ("text" or "dyText"), where it
 * sits (constraints, or the matrix of an absolute placement).
 */
interface IDynamicTextConfig {
    val type: String?
    val constraints: IStaticConstraint?
    val textMatrixValue: FloatArray
}
