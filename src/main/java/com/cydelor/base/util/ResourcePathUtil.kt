package com.cydelor.base.util

import android.content.Context
import java.io.File

/** Where downloaded resource packages are unpacked, one folder per package (its fileName). */
object ResourcePathUtil {
    @JvmStatic
    fun getLocalResourceDir(context: Context): String =
        File(context.applicationContext.filesDir, "resource").absolutePath
}
