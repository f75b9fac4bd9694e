/*
 * Stand-in for the stroke engine, which draws an outline around a layer's mask (native, not in
 * the tree). It draws no outline: a stroke of a mask is the mask as it is.
 */
package com.calnonex.component.stroke

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import com.calnonex.component.base.component.edit.param.StrokeEditParam
import com.calnonex.component.base.component.stroke.IStrokeCallback
import com.calnonex.component.base.component.stroke.IStrokeComponent
import com.calnonex.component.base.component.stroke.IStrokeConfig
import com.calnonex.component.base.component.stroke.StrokeType

/**
 * Keeps only the last mask it was given, from the config or a call, and returns it unchanged. The
 * parameter-based stroke calls back only when a mask is held, and the paint, colour, width, type,
 * texture and callback settings are ignored.
 */
class StrokeComponent : IStrokeComponent {
    private var result: Bitmap? = null

    override fun setStrokeConfig(config: IStrokeConfig) {
        result = config.maskBitmap
    }

    override fun getStrokeWithoutUI(maskBitmap: Bitmap, context: Context, rootPath: String, outlinePath: String, finishBlock: (Bitmap) -> Unit?) {
        result = maskBitmap
        finishBlock(maskBitmap)
    }

    override fun getStrokeWithoutUI(strokeEditParam: StrokeEditParam, finishBlock: (Bitmap) -> Unit?) {
        result?.let { finishBlock(it) }
    }

    override fun getStrokeResult(): Bitmap? = result

    override fun strokeWithNewMask(maskBitmap: Bitmap) {
        result = maskBitmap
    }

    override fun clearRes() {
        result = null
    }

    override fun setStrokeCallback(callback: IStrokeCallback?) = Unit
    override fun strokeWithNewPaint(paint: Paint) = Unit
    override fun strokeWithNewColor(strokeColor: Int) = Unit
    override fun strokeWithNewStrokeWidth(strokeWidth: Float) = Unit
    override fun strokeWithNewType(strokeType: StrokeType) = Unit
    override fun strokeWithTexture(texture: Bitmap) = Unit
    override fun strokeWithTexture(context: Context, texturePath: String) = Unit
}
