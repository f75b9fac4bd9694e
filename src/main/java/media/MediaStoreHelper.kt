package media

import java.io.File
import java.io.IOException

/** Puts files into the shared media folders where the app may still write them as files (before scoped storage). */
object MediaStoreHelper {
    /** Copies [srcPath] to [dstPath], making its folder and replacing a file there; false when the copy failed. */
    @JvmStatic
    fun copy(srcPath: String, dstPath: String): Boolean = try {
        File(srcPath).copyTo(File(dstPath), overwrite = true)
        true
    } catch (e: IOException) {
        false
    }
}
