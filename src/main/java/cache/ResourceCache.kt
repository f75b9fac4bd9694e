package cache

import android.content.Context
import java.io.File

/** Where downloaded resources (fonts and the like) are kept: files/res/NAME. */
class ResourceCache private constructor() {

    /** The resource's local path, or null where it has not been downloaded. */
    fun getLocalPath(context: Context, resName: String): String? =
        File(File(context.filesDir, "res"), resName).takeIf { it.exists() }?.path

    companion object {
        @JvmField
        val instance = ResourceCache()
    }
}
