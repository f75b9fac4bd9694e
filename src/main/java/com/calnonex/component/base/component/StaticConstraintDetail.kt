/*
 * A Parcelable constraint detail pairing a constant with a percentage, defaulting to zero and one.
 */
package com.calnonex.component.base.component

import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class StaticConstraintDetail(
    override var constant: Float = 0F,
    override var percentage: Float = 1F,
) : IStaticConstraintDetail, Parcelable
