/*
 * Compresses, caches and uploads the images for an image-to-video job, then either starts the
 * upload or creates the PixVerse task directly. start walks pathList through three passes. First
 * it swaps each local file for a cached or freshly compressed JPEG. Next the listener may
 * substitute preprocessed paths. Last, each entry is resolved to an uploaded URL from cache or
 * queued for upload. Results collect in task.uploadedImages in pathList order. Task state moves to
 * 1, then to 2 when anything must be uploaded, or to 3 when every URL is already known.
 */
package com.cydelor.ai.image2video

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.BaseModel.CacheCompressData
import com.cydelor.ai.base.BaseModel.CacheData
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.util.FileUtils
import com.cydelor.common.utils.Logger
import okhttp3.MultipartBody
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import sign.CacheUtils

/**
 * PixVerse Upload Task
 * 处理 PixVerse 的图片压缩、上传与任务创建
 */
internal class PixVerseUploadTask(
    private val files: List<String>,
    private val pathList: CopyOnWriteArrayList<String>,
    private val task: Image2VideoTask,
    private val model: String,
    private val duration: Int?,
    private val style: String?,
    private val enhance: Boolean?,
    private val width: Int,
    private val height: Int,
    private val maxSize: Long
) {
    /**
     * Must run inside a coroutine; every early exit either returns silently after the maxCount
     * check or reports through task.finishWithError with a code and message.
     */
    suspend fun start() {
        // 文件上传 ------------------------------------------------------
        val partsInfo = mutableListOf<Pair<String, String>>()
        // Entries are appended, so files[i] is read below as the original of pathList[i]; this
        // matches only when pathList starts empty.
        pathList.addAll(files)
        task.setState(1)
        task.progressListener?.invoke(task.maxCount, task)

        task.listener?.onStart()

        if (task.maxCount == 8) {
            return
        }

        // 获取缓存，如果有，则不需要重新压缩
        for (i in 0..pathList.size - 1) {
            val path = pathList[i]
            val file = File(path)
            if (file.isFile) {
                if (!FileUtils.isValid(file)) {
                    task.finishWithError(31600, "file does not exist!")
                    return
                }
                // The compression cache is keyed by the MD5 of the original path string, not of
                // the file contents, so the same path reuses the same compressed output unless the
                // file was modified after that output was saved.
                val comData = CacheUtils.load(
                    task.context,
                    CacheUtils.md5(files[i]),
                    CacheCompressData::class.java
                )
                if (comData != null) {
                    Logger.debug("Image2VideoTask", " compress has cache:" + comData.path + ",md5:" + CacheUtils.md5(files[i]))
                    val exists = File(comData.path).exists()
                    if (exists) {
                        Logger.debug("Image2VideoTask", " compress file is exists：${comData.path}")
                    } else {
                        Logger.debug("Image2VideoTask", " compress file not found：${comData.path}")
                    }
                } else {
                    Logger.debug("Image2VideoTask", " compress no cache:,md5:" + CacheUtils.md5(files[i]))
                }

                var isFindCache = false
                // A cached copy counts only if it is younger than 12 hours (43,200,000 ms), has a
                // non-empty path and still exists on disk; one saved 13 hours ago fails and is
                // recompressed.
                if (comData != null && System.currentTimeMillis() - comData.t < (12 * 3600 * 1000) && !TextUtils.isEmpty(
                        comData.path
                    ) && File(comData.path).exists() && file.lastModified() <= comData.t
                ) {
                    //文件是否存在
                    Logger.debug("Image2VideoTask", "find compress image")
                    pathList[i] = comData.path
                    isFindCache = true
                }
                if (!isFindCache) {
                    // A stale or broken record is removed before the new one is saved under the
                    // same key.
                    if (comData != null) {
                        Logger.debug("Image2VideoTask", "expire,delete compress file")
                        CacheUtils.remove(task.context, CacheUtils.md5(files[i]))
                    }

                    // Output is bounded by width and height, encoded as JPEG and held to maxSize;
                    // the compressed path then replaces the original in pathList.
                    val compressedFile = Compressor.compress(
                        task.context, File(pathList[i])
                    ) {
                        addResolution(width, height)
                        addFormat(Bitmap.CompressFormat.JPEG)
                        addSize(maxSize)
                    }
                    pathList[i] = compressedFile.absolutePath

                    val key = CacheUtils.md5(files[i])
                    CacheUtils.save(
                        task.context,
                        key,
                        CacheCompressData(
                            compressedFile.absolutePath,
                            key,
                            System.currentTimeMillis()
                        )
                    )
                    Logger.debug(
                        "Image2VideoTask",
                        " compress add image path:" + compressedFile.absolutePath + ",md5:" + key
                    )
                }
            }
        }

        if (task.maxCount == 8) return

        // 预处理
        val processedImages = task.listener?.processImages(pathList.toList())
        if (processedImages != null) {
            //如果有新地址，重新赋值
            for (i in processedImages.indices) {
                if (!TextUtils.isEmpty(processedImages[i])) {
                    val path: String = processedImages[i]
                    val file = File(path)
                    if (file.exists()) {
                        pathList[i] = file.absolutePath
                    }
                }
            }
        }

        // 文件 MD5 计算 & 本地缓存查询 -------------------------------------------------------
        for (pathIt in pathList) {
            val file = File(pathIt)
            if (!file.isFile) {
                // 可能是URL
                val urlKey = CacheUtils.md5(pathIt)
                task.uploadedImages.add(Pair(urlKey, pathIt))
                continue
            }
            // fusion 区分 key
            val decryptKey = CacheUtils.fileMd5(file) + "_fusion"
            val cacheData = CacheUtils.load(task.context, decryptKey, CacheData::class.java)
            // 缓存未过期则使用缓存
            if (cacheData != null &&
                System.currentTimeMillis() - cacheData.t < 12 * 3600 * 1000 &&
                !TextUtils.isEmpty(cacheData.url)
            ) {
                task.uploadedImages.add(Pair(decryptKey, cacheData.url))
                continue
            } else if (cacheData != null) {
                // 清除过期缓存
                CacheUtils.remove(task.context, decryptKey)
            }
            // 待上传
            partsInfo.add(Pair(decryptKey, pathIt))
            // 先占个位置
            task.uploadedImages.add(Pair(decryptKey, ""))
        }

        // 图片上传 + AI 创建任务 ------------------------------------------------------------
        task.setSessionTag(null)

        if (partsInfo.size > 0) {
            task.uploadedMasks.clear()
            val parts = mutableListOf<MultipartBody.Part>()
            // A part whose creation throws NullPointerException ends the job with error 31700.
            for ((key, value) in partsInfo) {
                try {
                    parts += CacheUtils.createPart(value, "files", key)
                } catch (e: NullPointerException) {
                    Log.e("Image2VideoTask", "Image2VideoTask::Error! create part failed, finish", e)
                    task.finishWithError(31700, "internal error!")
                    return
                }
            }

            // If every part failed there is nothing to send and the job ends with error 31700.
            if (parts.isEmpty()) {
                Log.e("Image2VideoTask", "Image2VideoTask::Error! fun->requestAIGC params error, finish")
                task.finishWithError(31700, "internal error!")
                return
            }

            task.setState(2)
            task.progressListener?.invoke(task.maxCount, task)
            task.listener?.onUpload(files, pathList.toList())
            task.listener?.showLoadingPage("AIface_loadingPage_upload")
            // 文件上传
            task.service.uploadFiles(task.context, task.cacheKey, task.content, parts)
        } else {
            task.setState(3)
            task.progressListener?.invoke(task.maxCount, task)
            // All images already have URLs, so the task is created from them in pathList order.
            val allUrls = task.uploadedImages.map { it.second }
            task.listener?.onSubmitFiles(files, pathList.toList(), allUrls)

            // 尝试复用已有的 mask 数据
            val maskUrls = task.uploadedMasks.map { it.second }
            task.uploadedMasks.clear()
            val maskUrl = if (maskUrls.isNotEmpty()) maskUrls[0] else null
            Logger.debug("Image2VideoTask", "mask used to create task directly= $maskUrl")
            // Only a non-empty mask URL is added to the request headers.
            maskUrl?.also { if (it.isNotEmpty()) task.headers["maskUrl"] = it }

            // Only AiVideoPixVerse creates a task; other types end start without a request.
            when (task.p2Type) {
                P2Type.AiVideoPixVerse -> {
                    task.service.createAiPhotoTaskV3(
                        task.context,
                        task.cacheKey,
                        task.content,
                        allUrls,
                        task.retryCount,
                        model,
                        task.traceId,
                        task.isTest,
                        duration,
                        style,
                        enhance,
                        task.extParams,
                    )
                }
                else -> {}
            }
        }
    }
}
