/*
 * Holds the settings for drawing a stroke around a mask bitmap as mutable IStrokeConfig
 * properties: type, colour or texture, width, scale, outer width and paint. The nested builder
 * gathers these through the base IStrokeConfig.Builder, and each build call copies the builder's
 * current values into a new StrokeConfig.
 */
package com.calnonex.component.stroke

import android.graphics.Bitmap
import android.graphics.Paint
import com.calnonex.component.base.component.stroke.IStrokeConfig
import com.calnonex.component.base.component.stroke.StrokeType

class StrokeConfig(
    override var maskBitmap: Bitmap,
    override var strokeType: StrokeType,
    override var strokeColor: Int?,
    override var strokeTexture: Bitmap?,
    override var strokeWidth: Float,
    override var scale: Float,
    override var outWidth: Float?,
    override var paint: Paint?,
) : IStrokeConfig {

    /**
     * Builder for [StrokeConfig].
     */
    class StrokeConfigBuilder(maskBitmap: Bitmap) : IStrokeConfig.Builder(maskBitmap) {

        private val maskBitmap = maskBitmap


        override fun build(): StrokeConfig {
            return StrokeConfig(
                maskBitmap,
                strokeType,
                strokeColor,
                strokeTexture,
                strokeWidth,
                scale,
                outWidth,
                paint
            )
        }

    }


}
