/*
 * Decodes the view model's source file into a mutable ARGB_8888 bitmap, adds a watermark to it,
 * writes it as a JPEG at quality 100 to a new processed path, and stores saveImage's result for
 * that path in the caller's holder before returning the bitmap.
 */
package com.lanbetec.facefusion

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cydelor.base.util.ImageFileUtils
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.Logger
import kotlin.jvm.internal.Ref

fun PreviewFusionActivity.decodeExportBitmap(
    output: Ref.ObjectRef<String?>
): Bitmap? {
    val originBitmap = Ref.ObjectRef<Bitmap?>()
    getViewModelOf()?.run {
        sourcePath?.let {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = false
                inMutable = true
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            // Stays null when there is no view model or source path, or when decoding fails, and
            // every later step is then skipped.
            originBitmap.element = BitmapFactory.decodeFile(it, options)
        }
    }
    originBitmap.element?.also { bmp ->
        Logger.debug(
            TAG,
            "Source bitmap size=${bmp.width} x ${bmp.height}"
        )
        addWatermark(bmp)
        ImageFileUtils.createProcessedPath(this).also { pathJpeg ->
            BitmapUtils.saveBitmap(bmp, pathJpeg, 100)
            output.element = saveImage(pathJpeg)
        }
    }
    return originBitmap.element
}
