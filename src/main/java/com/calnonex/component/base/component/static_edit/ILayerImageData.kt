package com.calnonex.component.base.component.static_edit

/**
 * A layer of a template as the editor lists it: its id, its cell kind (CellTypeEnum's view type),
 * whether the user's media can be put into it, and where its video runs in the slide (ms).
 */
interface ILayerImageData {
    val id: String
    val type: String?
    val videoStart: Long
    val videoDuration: Long
    fun canReplace(): Boolean
}
