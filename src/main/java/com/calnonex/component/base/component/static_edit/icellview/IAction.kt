package com.calnonex.component.base.component.static_edit.icellview

/** One effect action of a layer; synchronize marks an action that runs beside the others. */
interface IAction {
    val type: String?
    val synchronize: Boolean?
}
