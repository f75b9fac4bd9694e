package com.cydelor.ai.util

import java.io.File

/** File checks of the AI tasks. */
object FileUtils {

    /** [file] is an existing, non-empty file. */
    fun exists(file: File?): Boolean = file != null && file.isFile && file.length() > 0
}
