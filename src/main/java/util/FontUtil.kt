package util

import android.content.Context
import android.graphics.Typeface
import java.io.File

/** A text's font by name: the system's font family of that name (its default family where none). */
object FontUtil {
    @JvmStatic
    fun getTypeface(context: Context, name: String?): Typeface = Typeface.create(name, Typeface.NORMAL)

    /** The system's file of that font, or "" where it has none. */
    @JvmStatic
    fun getFontPath(name: String): String = File("/system/fonts/$name.ttf").takeIf { it.isFile }?.path ?: ""
}
