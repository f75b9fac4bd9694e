package com.calnonex.component.base.component.static_edit

import com.calnonex.component.base.component.static_edit.icellview.ILayer

/** The view of one layer of the static edit view. */
interface IStaticCellView {
    val layer: ILayer
}
