package croputil

import android.content.Context
import android.graphics.Color
import android.graphics.Paint

/** The paints of the crop views. */
object CropPaints {

    /** The crop frame's border: a 2 dp white line. */
    @JvmStatic
    fun borderPaint(context: Context): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * context.resources.displayMetrics.density
        color = Color.WHITE
    }
}
