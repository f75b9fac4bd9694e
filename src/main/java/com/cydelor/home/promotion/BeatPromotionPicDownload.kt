/*
 * Fetches a promotion's picture bundle as a ZIP, unpacks it under the app's files directory and
 * gives the picture folder path to a DownloadListener. startDownLoad runs on an IO coroutine and
 * takes one of three routes: reuse a leftover temp ZIP, reuse pictures already unpacked, or
 * download from the server. The leftover-ZIP and download routes both end in unZipFile, which
 * unpacks, rewrites the PNGs and then calls the listener.
 */
package com.cydelor.home.promotion

import android.content.Context
import com.cydelor.base.manager.ResourceDownloader
import com.cydelor.base.manager.ResourceStateManager
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.other.ResourceState
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Every launch uses this scope, including the one after a server response, so cancelling it stops
 * any pending step.
 */
class BeatPromotionPicDownload(private val scope: CoroutineScope) {

    companion object {
        private const val TAG = "BeatPromotionPicDownload"
    }

    /**
     * Handles only the top-level PNGs in the picture folder. Each file goes through
     * FileUtils.copyFile into temp.png beside it, and that copy is then renamed back to the
     * original name.
     */
    private fun decryptPngFiles(promotionId: String) {
        val pictureDir = getPictureDir(promotionId)
        val pngFiles = listPngFiles(File(pictureDir))
        
        Logger.debug(TAG, "Found ${pngFiles.size} PNG files to decrypt")
        
        for (file in pngFiles) {
            val parent = file.parent
            // The temp name is fixed for each folder, so the loop must handle one file at a time.
            val tempFile = File("$parent/temp.png")
            FileUtils.copyFile(file, tempFile)
            tempFile.renameTo(file)
            Logger.debug(TAG, "Decrypted file: ${file.name}")
        }
        
        Logger.debug(TAG, "All PNG files decrypted successfully")
    }

    /**
     * For the id "p1" this is filesDir/promotion/temp_p1. If the file exists, startDownLoad skips
     * the network.
     */
    private fun getTempZipFile(promotionId: String): File {
        val appContext = AppContext.get().filesDir.absolutePath + "/promotion/"
        val zipFile = File(appContext, "temp_$promotionId")
        Logger.info("dev","zipPath = ${zipFile.path}")
        return zipFile
    }


    private fun getUnzipDir(promotionId: String): File {
        val appContext = AppContext.get().filesDir.absolutePath + "/promotion/"
        return File(appContext, promotionId)
    }

    /**
     * For the id "p1" this is filesDir/promotion/p1/picture, a folder inside the unzip folder.
     */
    private fun getPictureDir(promotionId: String): String {
        val appContext = AppContext.get().filesDir.absolutePath + "/promotion/"
        return appContext + promotionId + "/" + "picture"
    }

    /**
     * onSuccess is called only after the unzip and the PNG pass have finished. Any unzip failure
     * ends in onFailed.
     */
    private fun unZipFile(promotionId: String, listener: DownloadListener) {
        val unZipDir = getUnzipDir(promotionId)
        ResourceDownloader.get().unzip(promotionId, getTempZipFile(promotionId), unZipDir, {
            decryptPngFiles(promotionId)
            listener.onSuccess(getPictureDir(promotionId))
        }, {
            listener.onFailed()
        })
    }

    /**
     * Not recursive and case-sensitive, so "a.PNG" is skipped. A missing path or a failed listing
     * gives an empty list.
     */
    fun listPngFiles(dir: File): List<File> {
        val result = mutableListOf<File>()
        if (dir.isDirectory) {
            dir.listFiles()?.forEach { file ->
                if (file.isFile && file.name.endsWith(".png")) {
                    result.add(file)
                }
            }
        }
        return result
    }

    fun startDownLoad(
        context: Context, promotionId: String, zipUrl: String, listener: DownloadListener
    ) {
        scope.launch(Dispatchers.IO) {
            // A leftover ZIP is checked before existing pictures, so it gets unpacked again.
            if (getTempZipFile(promotionId).exists()) {
                Logger.debug(TAG, "Local ZIP file exists, proceeding to unzip")
                unZipFile(promotionId, listener)
                return@launch
            }
            val unzippedPath = getPictureDir(promotionId)
            val unzippedDirExists = FileUtils.dirHasFiles(unzippedPath)
            if (unzippedDirExists) {
                Logger.debug(TAG, "Unzipped files already exist at: $unzippedPath")
                listener.onSuccess(unzippedPath)
            } else {

                Logger.debug(TAG, "Starting server download for promotion: $promotionId")
                // The error callback ignores resId, state and errorInfo.
                ServerRequestManager.instance.downloadZip(
                    context, promotionId, zipUrl, { resId, state, errorInfo ->
                        listener.onFailed()
                    }, { response ->
                        scope.launch(Dispatchers.IO) {
                            // A null result or a state other than UN_ZIP leads to onFailed.
                            var filePath: File? = ResourceDownloader.get()
                                .downloadZip(promotionId, response, getUnzipDir(promotionId).absolutePath, null)
                            // Only keep the result once the resource has reached the unzip state
                            filePath = filePath?.takeIf { ResourceStateManager.instance.getState(promotionId) == ResourceState.UN_ZIP }
                            if (filePath != null) {
                                unZipFile(promotionId, listener)
                            } else {
                                listener.onFailed()
                            }
                        }

                    })
            }
        }
    }


    interface DownloadListener {
        fun onSuccess(picDir: String)


        fun onFailed()
    }
}
