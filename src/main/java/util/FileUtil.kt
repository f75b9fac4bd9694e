package util

import android.content.Context
import java.io.File

/**
 * Reads a template's text files (a dynamic text's effect and group.json). The tree holds no
 * decrypting read of template files (the content stand-in's templates are plain), so a read with
 * needDec reads the file as it is.
 */
object FileUtil {
    /** The file's text, or null where there is no such file. */
    @JvmStatic
    fun readText(context: Context, path: String, needDec: Boolean): String? =
        File(path).takeIf { it.isFile }?.readText()

    @JvmStatic
    fun readFile(context: Context, path: String, needDec: Boolean): String = readText(context, path, needDec).orEmpty()
}
