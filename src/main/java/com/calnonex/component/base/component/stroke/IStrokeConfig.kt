package com.calnonex.component.base.component.stroke

import android.graphics.Bitmap
import android.graphics.Paint

/** A stroke around a mask: its kind, colour or texture, width and scale. */
interface IStrokeConfig {
    var maskBitmap: Bitmap
    var strokeType: StrokeType
    var strokeColor: Int?
    var strokeTexture: Bitmap?
    var strokeWidth: Float
    var scale: Float
    var outWidth: Float?
    var paint: Paint?

    /** Collects a config's values over a mask; a new builder draws no stroke. */
    abstract class Builder(maskBitmap: Bitmap) {
        var strokeType: StrokeType = StrokeType.NONE
        var strokeColor: Int? = null
        var strokeTexture: Bitmap? = null
        var strokeWidth: Float = 0F
        var scale: Float = 1F
        var outWidth: Float? = null
        var paint: Paint? = null

        abstract fun build(): IStrokeConfig
    }
}
