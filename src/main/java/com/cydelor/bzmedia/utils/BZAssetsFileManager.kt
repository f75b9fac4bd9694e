package com.cydelor.bzmedia.utils

import android.content.Context
import java.io.File

/**
 * Media paths for the players: a path under "assets/" names a file of the app's assets, which is
 * copied once into the cache (players read files); any other path is used as it stands.
 */
object BZAssetsFileManager {
    private const val ASSETS = "assets/"

    @JvmStatic
    fun getFinalPath(context: Context, path: String): String {
        if (!path.startsWith(ASSETS)) return path
        val file = File(context.cacheDir, path)
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            val tmp = File(file.path + ".tmp")
            context.assets.open(path.substring(ASSETS.length)).use { input ->
                tmp.outputStream().use { input.copyTo(it) }
            }
            tmp.renameTo(file)
        }
        return file.absolutePath
    }
}
