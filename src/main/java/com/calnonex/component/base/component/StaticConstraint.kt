package com.calnonex.component.base.component

import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail
import kotlinx.parcelize.Parcelize

@Parcelize
class StaticConstraint(
    override var left: IStaticConstraintDetail? = null,
    override var right: IStaticConstraintDetail? = null,
    override var top: IStaticConstraintDetail? = null,
    override var bottom: IStaticConstraintDetail? = null

) : IStaticConstraint {

    /**
     * This is a plain class rather than a data class, so this override is what prints the four
     * sides.
     */
    override fun toString(): String {
        return "StaticConstraint(left=$left, right=$right, top=$top, bottom=$bottom)"
    }
}
