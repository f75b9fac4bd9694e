package com.calnonex.component.base.component.static_edit.icellview

/**
 * One layer of a template's compose.json: its id, type, the effect actions that run on it, the
 * layers it refers to (refs, e.g. a floating layer's scale) and its rotation in degrees; an AE
 * text layer has its text's property, and start is where the layer begins in the slide (ms) and
 * duration how long it lasts; a dynamic text layer has its folder (path) and its text_info;
 * constraints are its sides as parts of the view (top, left, bottom, right), none when fewer.
 */
interface ILayer {
    val id: String
    val type: String?
    val actions: List<IAction>?
    val refs: List<IRef>
    val rotation: Float
    val property: LayerProperty?
    val start: Long
    val duration: Long
    val constraints: FloatArray
    val path: String? get() = null
    val text_info: ITextInfo? get() = null
    val isConstraintsIsEmpty: Boolean get() = constraints.size < 4
}

/** A layer's reference to a property of another layer, by its type (e.g. "floating_scale_x"). */
interface IRef {
    val type: String?
}
