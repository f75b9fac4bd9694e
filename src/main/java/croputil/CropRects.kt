package croputil

import android.graphics.Bitmap
import android.graphics.RectF
import crop.CropImageView

/** Where things lie in a crop view. */
object CropRects {

    /**
     * Where [bitmap] is shown in [view], in view pixels (empty before layout). The border of
     * [borderWidth] is drawn over the picture and does not move it.
     */
    @JvmStatic
    fun bitmapRect(bitmap: Bitmap, view: CropImageView?, borderWidth: Float): RectF {
        if (view == null || view.width == 0 || view.height == 0) return RectF()
        val scale = minOf(view.width.toFloat() / bitmap.width, view.height.toFloat() / bitmap.height)
        val w = bitmap.width * scale
        val h = bitmap.height * scale
        return RectF((view.width - w) / 2f, (view.height - h) / 2f, (view.width + w) / 2f, (view.height + h) / 2f)
    }
}
