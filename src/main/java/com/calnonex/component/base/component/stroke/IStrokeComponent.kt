/*
 * Strokes come from setting a config and a callback, or from either getStrokeWithoutUI overload,
 * which hands the bitmap to finishBlock. Each strokeWith method supplies one new input, and
 * getStrokeResult returns a nullable bitmap.
 */
package com.calnonex.component.base.component.stroke

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import com.calnonex.component.base.component.edit.param.StrokeEditParam

/** The stroke engine's component: draws an outline around a layer's mask. */
interface IStrokeComponent {
    fun setStrokeConfig(config: IStrokeConfig)
    fun setStrokeCallback(callback: IStrokeCallback?)
    fun getStrokeWithoutUI(maskBitmap: Bitmap, context: Context, rootPath: String, outlinePath: String, finishBlock: (Bitmap) -> Unit?)
    /**
     * Takes its inputs from one StrokeEditParam instead of the separate mask, context and path
     * arguments of the overload above.
     */
    fun getStrokeWithoutUI(strokeEditParam: StrokeEditParam, finishBlock: (Bitmap) -> Unit?)
    fun getStrokeResult(): Bitmap?
    fun clearRes()
    fun strokeWithNewMask(maskBitmap: Bitmap)
    fun strokeWithNewPaint(paint: Paint)
    fun strokeWithNewColor(strokeColor: Int)
    fun strokeWithNewStrokeWidth(strokeWidth: Float)
    fun strokeWithNewType(strokeType: StrokeType)
    fun strokeWithTexture(texture: Bitmap)
    fun strokeWithTexture(context: Context, texturePath: String)
}
