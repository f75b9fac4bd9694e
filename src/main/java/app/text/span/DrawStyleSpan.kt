/*
 * Applies a Compose DrawStyle to Android text paint, so spanned text is either filled or outlined.
 * The text layout calls updateDrawState for each styled run. Fill only switches the paint style,
 * while Stroke copies width, miter, join, cap and path effect, using two private mappers to
 * translate Compose cap and join values into Paint enums.
 */
package app.text.span

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPathEffect
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke

internal class DrawStyleSpan(private val drawStyle: DrawStyle) : CharacterStyle(), UpdateAppearance {

    /**
     * Any unrecognised cap falls back to BUTT, and any unrecognised join below falls back to
     * MITER; these are the Paint defaults.
     */
    private fun StrokeCap.toStrokeCap(): Paint.Cap {
        return when (this) {
            StrokeCap.Butt -> Paint.Cap.BUTT
            StrokeCap.Round -> Paint.Cap.ROUND
            StrokeCap.Square -> Paint.Cap.SQUARE
            else -> Paint.Cap.BUTT
        }
    }

    private fun StrokeJoin.toStrokeJoin(): Paint.Join {
        return when (this) {
            StrokeJoin.Miter -> Paint.Join.MITER
            StrokeJoin.Round -> Paint.Join.ROUND
            StrokeJoin.Bevel -> Paint.Join.BEVEL
            else -> Paint.Join.MITER
        }
    }

    override fun updateDrawState(paint: TextPaint?) {
        paint?.let {
            when (val ds = drawStyle) {
                is Fill -> {
                    // Only the style changes here; stroke settings left over from an earlier run
                    // stay on the paint but have no effect in FILL mode.
                    paint.style = Paint.Style.FILL
                }

                is Stroke -> {
                    paint.style = Paint.Style.STROKE
                    paint.strokeWidth = ds.width
                    paint.strokeMiter = ds.miter
                    paint.strokeJoin = ds.join.toStrokeJoin()
                    paint.strokeCap = ds.cap.toStrokeCap()
                    // A null path effect clears any effect already set on the paint.
                    paint.pathEffect = ds.pathEffect?.let { it.asAndroidPathEffect() }
                }
            }
        }
    }
}
