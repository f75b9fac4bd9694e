/*
 * Groups nullable left, right, top and bottom constraint details into one Parcelable object; each
 * edge starts as null.
 */
package com.calnonex.component.base.component

import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
class StaticConstraint(
    override var left: @RawValue IStaticConstraintDetail? = null,
    override var right: @RawValue IStaticConstraintDetail? = null,
    override var top: @RawValue IStaticConstraintDetail? = null,
    override var bottom: @RawValue IStaticConstraintDetail? = null

) : IStaticConstraint, Parcelable {

    override fun toString(): String {
        return "StaticConstraint(left=$left, right=$right, top=$top, bottom=$bottom)"
    }
}
