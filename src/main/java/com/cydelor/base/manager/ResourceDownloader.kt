package com.cydelor.base.manager

import com.cydelor.base.net.writeTo
import com.cydelor.base.other.ResourceState
import com.cydelor.common.utils.Logger
import okhttp3.Response
import java.io.File
import java.util.zip.ZipInputStream

/**
 * Saves a downloaded resource zip and unpacks it. The zip of resource id X that unpacks into a
 * folder D is kept beside D as "temp_X" until it is unpacked. Each step records the resource's
 * state in ResourceStateManager. Both calls block: run them off the main thread.
 */
class ResourceDownloader private constructor() {

    /**
     * Writes the body of [response] to the zip of [resId] beside [unzipDir] and returns that file,
     * or null when the reply failed or could not be written. [progress] gets the percent written
     * when the reply names its length.
     */
    fun downloadZip(resId: String, response: Response, unzipDir: String, progress: ((Int) -> Unit)?): File? {
        val stateManager = ResourceStateManager.getInstance()
        stateManager.setState(resId, ResourceState.DOWNLOADING)
        val zipFile = zipFileOf(resId, File(unzipDir))
        val partFile = File(zipFile.path + ".part")
        try {
            response.use { reply ->
                val body = reply.body
                if (!reply.isSuccessful || body == null) {
                    throw IllegalStateException("HTTP ${reply.code}")
                }
                zipFile.parentFile?.mkdirs()
                body.writeTo(partFile, progress)
            }
            zipFile.delete()
            if (!partFile.renameTo(zipFile)) {
                throw IllegalStateException("cannot move ${partFile.path}")
            }
        } catch (e: Exception) {
            Logger.error(TAG, "downloadZip $resId: ${e.message}")
            partFile.delete()
            stateManager.setState(resId, ResourceState.FAILED)
            return null
        }
        stateManager.setState(resId, ResourceState.UN_ZIP)
        return zipFile
    }

    /**
     * Unpacks [zipFile] into [destDir] and deletes the zip, then runs [success]; on any failure
     * (also an entry that would land outside [destDir]) runs [fail].
     */
    fun unzip(resId: String, zipFile: File, destDir: File, success: () -> Unit, fail: () -> Unit) {
        val stateManager = ResourceStateManager.getInstance()
        try {
            val root = destDir.canonicalFile
            root.mkdirs()
            ZipInputStream(zipFile.inputStream().buffered()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val out = File(root, entry.name).canonicalFile
                    if (!out.path.startsWith(root.path + File.separator)) {
                        throw IllegalStateException("entry outside the folder: ${entry.name}")
                    }
                    if (entry.isDirectory) {
                        out.mkdirs()
                    } else {
                        out.parentFile?.mkdirs()
                        out.outputStream().use { zip.copyTo(it) }
                    }
                }
            }
            zipFile.delete()
        } catch (e: Exception) {
            Logger.error(TAG, "unzip $resId: ${e.message}")
            stateManager.setState(resId, ResourceState.FAILED)
            fail()
            return
        }
        stateManager.setState(resId, ResourceState.SUCCESS)
        success()
    }

    companion object {
        private const val TAG = "ResourceDownloader"
        private val instance = ResourceDownloader()

        @JvmStatic
        fun get(): ResourceDownloader = instance

        /** The zip of [resId] that unpacks into [unzipDir]: "temp_<resId>" in the same parent. */
        fun zipFileOf(resId: String, unzipDir: File): File = File(unzipDir.absoluteFile.parentFile, "temp_$resId")
    }
}
