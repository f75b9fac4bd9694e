package com.cydelor.base.util

import java.io.File

/** Checks on the media paths that the gallery hands on. */
object PathUtils {
    /** True for no path or a path that names no file. */
    @JvmStatic
    fun isInvalidPath(path: String?): Boolean = path.isNullOrEmpty() || !File(path).isFile
}
