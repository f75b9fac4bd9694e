package com.calnonex.component.base.component.static_edit.icellview

/**
 * One layer of a template's compose.json: its id, type, the effect actions that run on it, the
 * layers it refers to (refs, e.g. a floating layer's scale) and its rotation in degrees; an AE
 * text layer has its text's property, and start is where the layer begins in the slide (ms).
 */
interface ILayer {
    val id: String
    val type: String?
    val actions: List<IAction>?
    val refs: List<IRef>
    val rotation: Float
    val property: LayerProperty?
    val start: Long
}

/** A layer's reference to a property of another layer, by its type (e.g. "floating_scale_x"). */
interface IRef {
    val type: String?
}
