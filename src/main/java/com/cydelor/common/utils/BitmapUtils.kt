package com.cydelor.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object BitmapUtils {
    /** Draws a view that is in no window into a bitmap at its wrap-content size; null when it has no size. */
    @JvmStatic
    fun viewToBitmap(view: android.view.View): Bitmap? {
        val unspecified = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
        view.measure(unspecified, unspecified)
        if (view.measuredWidth <= 0 || view.measuredHeight <= 0) return null
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        return bitmap
    }

    /** The file is missing, empty or no picture that can be decoded. */
    @JvmStatic
    fun isInvalid(path: String?): Boolean {
        if (path.isNullOrEmpty() || !File(path).isFile) return true
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        return bounds.outWidth <= 0 || bounds.outHeight <= 0
    }

    /**
     * Decodes the picture at [path], halved as often as it stays at least [reqWidth] x [reqHeight];
     * null when the file is no picture that can be decoded.
     */
    @JvmStatic
    fun decodeFile(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqHeight) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /** Writes [bitmap] as a JPEG of [quality] to [path]; false when there is none or writing fails. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, path: String, quality: Int): Boolean = bitmap != null &&
        runCatching { File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) } }.getOrDefault(false)

    /** Frees [bitmap]'s pixels unless it is null or freed already. */
    @JvmStatic
    fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
    }

    /** The bitmap turned by [degrees] clockwise (a new bitmap; the same one for 0). */
    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        if (degrees % 360 == 0) return bitmap
        val matrix = android.graphics.Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
