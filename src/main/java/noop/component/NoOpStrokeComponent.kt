/*
 * Implements the stroke interface without drawing outlines: the two getStrokeWithoutUI overloads
 * never call finishBlock, and the strokeWith setters store nothing, so setting a mask, paint,
 * color, width, type or texture before asking for a result has no effect.
 */
package noop.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import com.calnonex.component.base.component.edit.param.StrokeEditParam
import com.calnonex.component.base.component.stroke.IStrokeCallback
import com.calnonex.component.base.component.stroke.IStrokeComponent
import com.calnonex.component.base.component.stroke.IStrokeConfig
import com.calnonex.component.base.component.stroke.StrokeType

/**
 * 描边组件 No-Op 实现
 */
class NoOpStrokeComponent : IStrokeComponent {

    override fun setStrokeConfig(config: IStrokeConfig) { }

    override fun setStrokeCallback(callback: IStrokeCallback?) { }

    override fun getStrokeWithoutUI(maskBitmap: Bitmap, context: Context, rootPath: String, outlinePath: String, finishBlock: (Bitmap) -> Unit?) { }

    override fun getStrokeWithoutUI(strokeEditParam: StrokeEditParam, finishBlock: (Bitmap) -> Unit?) { }

    /**
     * Null even after getStrokeWithoutUI or any strokeWith call, since no result is kept.
     */
    override fun getStrokeResult(): Bitmap? = null

    override fun clearRes() { }

    override fun strokeWithNewMask(maskBitmap: Bitmap) { }

    override fun strokeWithNewPaint(paint: Paint) { }

    override fun strokeWithNewColor(strokeColor: Int) { }

    override fun strokeWithNewStrokeWidth(strokeWidth: Float) { }

    override fun strokeWithNewType(strokeType: StrokeType) { }

    override fun strokeWithTexture(texture: Bitmap) { }

    override fun strokeWithTexture(context: Context, texturePath: String) { }
}
