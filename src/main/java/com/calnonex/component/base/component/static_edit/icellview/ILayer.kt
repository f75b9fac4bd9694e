package com.calnonex.component.base.component.static_edit.icellview

/** One layer of a template's compose.json: its id, type and the effect actions that run on it. */
interface ILayer {
    val id: String
    val type: String?
    val actions: List<IAction>?
}
