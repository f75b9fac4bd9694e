package com.calnonex.text.component.model

/**
 * A text resource's group.json: its layers, each with its index, type ("text", "image") and
 * data file; an image layer has its scale.
 */
class DyTextGroup {
    var version: String? = null
    var direct: String? = null
    var loop: String? = null
    var layers: List<Layer>? = null

    class Layer {
        var idx: Int = 0
        var type: String = ""
        var path: String? = null
        var scale: Float = 0f
    }
}
