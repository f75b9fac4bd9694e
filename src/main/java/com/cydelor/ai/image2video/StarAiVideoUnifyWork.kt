/*
 * Prepares a task's input images, then either uploads them or, when every image already has a
 * cached upload URL, starts the unified video request directly. start copies the original paths
 * into the shared compressedPaths list and compresses each real file, reusing a compressed copy
 * cached for 12 hours. It then lets the listener swap paths and checks a per-file upload cache.
 * The task's state moves from 1 (started) to 2 (uploading) or 3 (upload skipped), and
 * progressListener is told at each step. task.uploadedImages ends up in the same order as
 * compressedPaths.
 */
package com.cydelor.ai.image2video

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.util.FileUtils
import com.cydelor.common.utils.Logger
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MultipartBody
import sign.CacheUtils

/**
 * 用这个来“保存”参数，然后按 type 对应不同的service去start
 */
internal class StarAiVideoUnifyWork(
    private val originalPaths: List<String>,
    private val compressedPaths: CopyOnWriteArrayList<String>,
    private val task: Image2VideoTask,
    private val type:P2Type,//区分service
    private val arg1: String,
    private val arg2:String,
    private val arg3:String,
    private val arg4:String,
    private val width: Int,
    private val height: Int,
    private val maxBytes: Long
){
    /**
     * Originals are appended, not copied over, so the indices of compressedPaths match
     * originalPaths only when the list starts empty.
     */
    suspend fun start(){
        for (i in originalPaths.indices) {
            compressedPaths.add(originalPaths[i])
        }

        task.state = 1

        // progressListener is called with task.maxCount and the task after every state change.
        task.progressListener?.invoke(task.maxCount, task)

        task.listener?.onStart()

        // With maxCount 8, start ends right after onStart: nothing is compressed, uploaded or
        // requested.
        if(task.maxCount == 8) {
            return
        }
        for (i in compressedPaths.indices) {
            val imageFile = File(compressedPaths[i])
            // Entries that are not regular files are left untouched here and later passed on as
            // ready values without upload.
            if (!imageFile.isFile) {
                continue
            }
            // One invalid regular file fails the whole task with code 31600 and stops every later
            // image.
            if (!FileUtils.isValidFile(imageFile)) {
                task.failTask(
                    31600, "file does not exist!"
                )
                return
            }
            // The compression cache is keyed by the MD5 of the original path string, not of the
            // file contents.
            val cacheComp = CacheUtils.getCache(
                task.context,
                CacheUtils.md5(originalPaths[i]),
                BaseModel.CacheCompressData::class.java
            )
            if (cacheComp != null) {
                Logger.d(
                    "Image2VideoTask",
                    " compress has cache:" + cacheComp.path + ",md5:" + CacheUtils.md5(
                        originalPaths[i]
                    )
                )
                if(File(cacheComp.path).exists()){
                    Logger.d(
                        "Image2VideoTask",
                        " compress file is exists：" + cacheComp.path
                    )
                }else{
                    Logger.d(
                        "Image2VideoTask",
                        " compress file not found：" + cacheComp.path
                    )
                }
            } else {
                Logger.d(
                    "Image2VideoTask",
                    " compress no cache:,md5:" + CacheUtils.md5(originalPaths[i])
                )
            }
            // 缓存有效期 12 小时
            if (cacheComp != null && System.currentTimeMillis() - cacheComp.t < 43200000L) {
                // A fresh entry is reused only if its path is non-empty, that file still exists
                // and the original was not modified after it was made; otherwise control falls
                // through to removal and recompression.
                if (!TextUtils.isEmpty(cacheComp.path) && File(cacheComp.path).exists()
                    && File(originalPaths[i]).lastModified() <= cacheComp.t) {
                    Logger.d(
                        "Image2VideoTask",
                        "find compress image"
                    )
                    compressedPaths[i] = cacheComp.path
                    continue
                }
            }
            // Reached by every entry not reused above. Expired entries land here, for example one
            // 13 hours old (46,800,000 ms is over 43,200,000). So do fresh entries whose
            // compressed file is gone.
            if (cacheComp != null) {
                //文件过期 直接删除
                Logger.d(
                    "Image2VideoTask",
                    "expire,delete compress file"
                )
                CacheUtils.removeCache(task.context, CacheUtils.md5(originalPaths[i]))
            }

            // The entry still holds the original path at this point; the constraints are the
            // constructor's width, height and maxBytes, with JPEG output.
            val compressFile =
                Compressor.compress(
                    task.context,
                    File(
                        compressedPaths[i]
                    )
                ) {
                    addResolution(
                        width,
                        height
                    )
                    addFormat(Bitmap.CompressFormat.JPEG)
                    addSize(maxBytes)
                }
            // The result replaces the entry in place and is cached with the current time, so its
            // 12-hour window starts now.
            compressedPaths[i] = compressFile.absolutePath
            val md5 = CacheUtils.md5(originalPaths[i])
            CacheUtils.saveCompressCache(
                task.context,
                md5, BaseModel.CacheCompressData(compressFile.absolutePath, md5,System.currentTimeMillis())
            )
            Logger.d(
                "Image2VideoTask",
                " compress add image path:" + compressFile.absolutePath + "," + "md5:" + md5
            )
        }
        if(task.maxCount == 8) {
            return
        }
        // The listener may return replacement paths by index. A path replaces entry i only if it
        // is non-empty and the file exists; null, empty or missing values keep the compressed
        // path.
        val newPaths = task.listener?.processPaths(compressedPaths.toList())
        if (newPaths != null) {
            for (i in newPaths.indices) {
                if (!TextUtils.isEmpty(
                        newPaths[i]
                    )
                ) {
                    val imageFile = File(
                        newPaths[i]
                    )
                    if (imageFile.exists()) {
                        compressedPaths[i] = imageFile.absolutePath
                    }
                }
            }
        }
        // Collects (cache key, path) pairs for the files that still have to be uploaded.
        val paths: MutableList<Pair<String, String>> = ArrayList()
        for (path in compressedPaths) {
            val imageFile = File(path)
            val md5: String
            // Non-file entries use the MD5 of the path string as key and the path itself as their
            // value.
            if (!imageFile.isFile) {
                md5 = CacheUtils.md5(path)
                task.uploadedImages.add(Pair(md5, path))
                continue
            }
            // Upload cache keys use the file-content MD5 plus "_fusion", separate from compression
            // keys, so identical content at different paths shares one cached URL.
            md5 = CacheUtils.fileMd5(imageFile) + "_fusion"
            val cacheData = CacheUtils.getCache(
                task.context,
                md5,
                BaseModel.CacheData::class.java
            )
            // A fresh, non-empty URL is used as is. Anything else drops any stale entry and queues
            // the file, with an empty placeholder that keeps its slot in uploadedImages.
            if (cacheData != null && System.currentTimeMillis() - cacheData.t < 43200000L) {
                if (!TextUtils.isEmpty(cacheData.url)) {
                    task.uploadedImages.add(Pair(md5, cacheData.url))
                    continue
                }
            }
            if (cacheData != null) {
                CacheUtils.removeCache(task.context, md5)
            }
            paths.add(Pair(md5, path))
            task.uploadedImages.add(Pair(md5, ""))
        }

        task.sessionTag = null

        if (paths.size > 0) {
            task.uploadedMasks.clear()
            val fileParts: MutableList<MultipartBody.Part> =
                ArrayList()
            for (pair in paths) {
                // A part that throws NullPointerException is dropped silently; the task fails with
                // 31700 only when no part could be built at all.
                try {
                    fileParts.add(
                        CacheUtils.createPart(
                            pair.second,
                            "files",
                            pair.first
                        )
                    )
                } catch (ex: NullPointerException) {
                    //ignore
                }
            }
            if (fileParts.isEmpty()) {
                Log.e(
                    "Image2VideoTask",
                    "Image2VideoTask::Error! fun->requestAIGC params error, finish"
                )
                task.failTask(
                    31700,
                    "internal error!"
                )
                return
            }

            // onCompressed receives the paths after processPaths replacements. Here the work only
            // sends the upload; it does not create the generation task itself.
            task.state = 2
            task.progressListener?.invoke(task.maxCount, task)
            task.listener?.onCompressed(originalPaths, compressedPaths.toList())

            task.listener?.showLoading("AIface_loadingPage_upload")


            //创建一个上传请求
            task.service.uploadFiles(
                task.context, task.cacheKey, task.content, fileParts
            )

        } else {
            //如果都缓存过了 这里所有的上传都跳过 直接开始生成
            task.state = 3
            // Every image was either a non-file entry or had a fresh cached URL, so the URLs go to
            // onSkipUpload in order.
            task.progressListener?.invoke(task.maxCount, task)
            task.listener?.onSkipUpload(
                originalPaths, compressedPaths.toList(),
                task.uploadedImages.map { pair ->
                    pair.second
                })

            val maskStringArrayList = task.uploadedMasks.map { pair ->
                pair.second
            }
            task.uploadedMasks.clear()
            val mask: String? = maskStringArrayList.getOrNull(0)
            Logger.d(
                "Image2VideoTask", "mask used to create task directly= $mask"
            )
            if (!TextUtils.isEmpty(
                    mask
                )
            ) {
                task.headers["maskUrl"] = mask!!
            }

            // Only AiVideoUnify starts a request: it passes the URLs in order, arg1 to arg4, and
            // the task's retryCount, traceId and extParams. Other types do nothing here.
            when(type){
                P2Type.AiVideoUnify -> {
                    task.service.createAiVideoUnifiedTask(
                        task.context, task.cacheKey, task.content, task.retryCount,
                        task.traceId, task.uploadedImages.map{ pair->
                            pair.second
                        }, arg1,arg2,arg3,arg4, extParams = task.extParams
                    )
                }
                else ->{}
            }
        }
    }
}
