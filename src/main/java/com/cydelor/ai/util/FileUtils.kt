package com.cydelor.ai.util

import java.io.File

/** File checks of the AI tasks. */
object FileUtils {

    /** [file] is there. */
    fun exists(file: File?): Boolean = file != null && file.exists()
}
