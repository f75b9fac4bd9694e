package com.calnonex.component.base.component.static_edit

/** Where a layer sits in the template's view: each side's distance as a part of the view (0 to 1). */
interface IStaticConstraint {
    var left: IStaticConstraintDetail?
    var right: IStaticConstraintDetail?
    var top: IStaticConstraintDetail?
    var bottom: IStaticConstraintDetail?
}

/** One side of a constraint: its part of the view and a constant. */
interface IStaticConstraintDetail {
    var constant: Float
    var percentage: Float
}
