package com.cydelor.common.utils

import android.graphics.BitmapFactory
import java.io.File

object BitmapUtils {
    /** The file is missing, empty or no picture that can be decoded. */
    @JvmStatic
    fun isInvalid(path: String?): Boolean {
        if (path.isNullOrEmpty() || !File(path).isFile) return true
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        return bounds.outWidth <= 0 || bounds.outHeight <= 0
    }
}
