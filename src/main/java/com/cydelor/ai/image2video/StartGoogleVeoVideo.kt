/*
 * Prepares an image-to-video request on an Image2VideoTask, then either uploads the images or
 * creates the generation task straight away. The input urls are appended to imagePaths. Each local
 * file is swapped for a cached or freshly compressed copy, and the listener may then replace
 * paths. Every path is checked against an upload cache, and uploadedImages is filled in imagePaths
 * order with either a cached URL or an empty placeholder. If any file still needs sending, a
 * multipart upload goes through mService; otherwise a create-task call is chosen by type, using
 * the task's shared state, listeners, headers and lists.
 */
package com.cydelor.ai.image2video

import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.util.FileUtils
import com.cydelor.common.utils.Logger
import okhttp3.MultipartBody
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import sign.CacheUtils

internal suspend fun Image2VideoTask.startGoogleVeoVideo(
    urls: List<String>,
    imagePaths: CopyOnWriteArrayList<String>,
    type: P2Type,
    model: String,
    resolution: String?,
    duration: Int?,
    enhance: Boolean,
    width: Int,
    height: Int,
    maxSizeBytes: Long
) {
    // ==========================================
    // Step 1: 本地图片压缩 (Compression)
    // ==========================================
    val shouldUploadImages = ArrayList<Pair<String, String>>()
    // The compression loop builds its cache key from urls[i] at the same index, so each position
    // in imagePaths is paired with the url at that position.
    imagePaths.addAll(urls)

    // 通知进度：正在准备（状态 1）
    state = 1
    // The progress listener receives state 1 and the task itself before any file work starts.
    progressListener?.invoke(state, this)
    listener?.onProcessing()

    // 状态 8 时不再继续
    if (state == 8) return

    for (i in imagePaths.indices) {
        val f = File(imagePaths[i])
        // Only existing regular files are compressed; remote URLs and other non-file entries pass
        // through unchanged.
        if (f.isFile) {
            // One unavailable file aborts the whole task with code 31600 before anything is
            // uploaded.
            if (!FileUtils.isAvailable(f)) {
                // 文件不可用，直接失败返回
                failTask(31600, "file does not exist!")
                return
            }

            // 尝试从缓存获取压缩图
            val data = CacheUtils.getCache(
                context,
                CacheUtils.getMd5(urls[i]),
                BaseModel.CacheCompressData::class.java
            )

            // These branches only log; whether the cache is reused is decided by the combined
            // check below.
            if (data != null) {
                Logger.debug(
                    "Image2VideoTask",
                    " compress has cache:" + data.path + ",md5:" + CacheUtils.getMd5(urls[i])
                )
                if (File(data.path).exists()) {
                    Logger.debug("Image2VideoTask", " compress file is exists：" + data.path)
                } else {
                    Logger.debug("Image2VideoTask", " compress file not found：" + data.path)
                }
            } else {
                Logger.debug("Image2VideoTask", " compress no cache:,md5:" + CacheUtils.getMd5(urls[i]))
            }

            // 检查缓存是否有效（12 小时内） 且 文件是否存在
            if (data != null
                && (System.currentTimeMillis() - data.t < 43200000L)
                && !TextUtils.isEmpty(data.path)
                && File(data.path).exists()
                && File(urls[i]).lastModified() <= data.t
            ) {
                // 命中缓存，替换路径
                Logger.debug("Image2VideoTask", "find compress image")
                // A hit needs all five conditions, the last being that the source was not modified
                // after the copy was made. With 43200000 ms as the window, data saved at time t is
                // still reused at t+43199999 and is treated as expired from t+43200000.
                imagePaths[i] = data.path
            } else {
                // 缓存无效或过期，执行清理
                if (data != null) {
                    Logger.debug("Image2VideoTask", "expire,delete compress file")
                    // The stale or broken entry is removed first, so the putCache below writes a
                    // fresh record under the same md5 key.
                    CacheUtils.removeCache(context, CacheUtils.getMd5(urls[i]))
                }

                // CompressedImageOptions applies the width, height, JPEG format and byte cap to
                // the compressor's constraint set.
                val compress = Compressor.compress(context, File(imagePaths[i])) {
                    CompressedImageOptions(width, height, maxSizeBytes)(this)
                }

                // 将压缩后的路径赋值给列表
                imagePaths[i] = compress.absolutePath
                // The key is the md5 of the original url string, not of the compressed output, so
                // the same source maps back to its compressed copy next time.
                val md5 = CacheUtils.getMd5(urls[i])
                val timeStamp = System.currentTimeMillis()

                // 写入新的缓存
                CacheUtils.putCache(
                    context,
                    md5,
                    BaseModel.CacheCompressData(
                        compress.absolutePath,
                        md5,
                        timeStamp
                    )
                )
                Logger.debug("Image2VideoTask", " compress add image path:" + compress.absolutePath + ",md5:" + md5)
            }
        }
    }

    // ==========================================
    // Step 2: 本地图片预处理 (Hook: processImages)
    // ==========================================
    if (state == 8) return

    // 回调给监听者，返回的非空且存在的路径替换原路径
    val newRemoteList = listener?.processImages(imagePaths.toList())
    // Index i of the returned list overwrites imagePaths[i] only when that entry is non-empty and
    // names an existing file; other positions keep their current path.
    if (newRemoteList != null) {
        for (i in newRemoteList.indices) {
            if (!TextUtils.isEmpty(newRemoteList[i])) {
                val file = File(newRemoteList[i])
                if (file.exists()) {
                    imagePaths[i] = file.absolutePath
                }
            }
        }
    }

    // ==========================================
    // Step 3: 检查上传缓存 (Upload Check)
    // ==========================================
    for (path in imagePaths) {
        val f = File(path)
        // Non-file entries go straight into uploadedImages, with the path itself as the URL and
        // its md5 as the key, and never join the upload list.
        if (!f.isFile) {
            // 非文件（可能是 URL），直接添加
            val md5 = CacheUtils.getMd5(path)
            uploadedImages.add(Pair(md5, path))
            continue
        }

        // 检查是否已有 AI 侧的上传缓存 (Fusion Cache)
        val md5: String = CacheUtils.getFileKey(f) + "_fusion"
        val data = CacheUtils.getCache(
            context,
            md5,
            BaseModel.CacheData::class.java
        )

        // The same 12-hour window applies, and a hit also needs a non-empty URL.
        if (data != null
            && (System.currentTimeMillis() - data.t < 43200000L)
            && !TextUtils.isEmpty(data.url)
        ) {
            // 命中缓存
            uploadedImages.add(Pair(md5, data.url))
        } else {
            if (data != null) {
                CacheUtils.removeCache(context, md5)
            }
            shouldUploadImages.add(Pair(md5, path))
            // The empty placeholder keeps one uploadedImages entry per path, in imagePaths order,
            // while shouldUploadImages holds only the files still to send.
            uploadedImages.add(Pair(md5, ""))
        }
    }

    // ==========================================
    // Step 4: 执行上传 (Upload Execution)
    // ==========================================
    sessionTag = null
    // The tag is reset before branching; masks are cleared before an upload, or after they are
    // read when the task is created directly.

    if (shouldUploadImages.size > 0) {
        uploadedMasks.clear()
        val imageParts: MutableList<MultipartBody.Part> = ArrayList()
        for (image in shouldUploadImages) {
            // A NullPointerException while building a part drops only that image; the task fails
            // below only if every part failed.
            try {
                // 创建 Multipart Part
                imageParts.add(
                    CacheUtils.createFilePart(
                        image.second,
                        "files",
                        image.first
                    )
                )
            } catch (_: NullPointerException) {
            }
        }

        if (imageParts.isEmpty()) {
            Log.e("Image2VideoTask", "Image2VideoTask::Error! fun->requestAIGC params error, finish")
            failTask(31700, "internal error!")
            return
        }

        // 更新状态为上传中（状态 2）
        state = 2
        // State 2 is reported before the listener callbacks and the upload call.
        progressListener?.invoke(state, this)

        // 通知 UI 或监听者
        listener?.onStartUpload(urls, imagePaths.toList())
        // 上传加载页
        listener?.showLoadingPage("AIface_loadingPage_upload")

        // 调用底层 Service 执行上传
        mService.uploadImages(
            context,
            cacheKey,
            content,
            imageParts
        )
    } else {
        // ==========================================
        // Step 5: 无需上传，直接创建任务
        // ==========================================
        // 状态 3：创建任务
        state = 3

        // 更新进度
        progressListener?.invoke(state, this)

        // 获取已上传图片的 URL 列表
        val list = uploadedImages.map { it.second }

        // 通知 UI 或监听者
        listener?.onTasksCreated(urls, imagePaths.toList(), list)

        // 获取 Mask URL
        val imageMask = uploadedMasks.map { it.second }
        uploadedMasks.clear()
        // Only the first mask URL is used; getOrNull yields null on an empty list, and that skips
        // the header.
        val maskUrl = imageMask.getOrNull(0)

        Logger.debug("Image2VideoTask", "mask used to create task directly= $maskUrl")
        if (!TextUtils.isEmpty(maskUrl)) {
            // The non-null assertion holds here because TextUtils.isEmpty returns true for null,
            // so this line runs only with a real string.
            headers["maskUrl"] = maskUrl!!
        }

        // ==========================================
        // Step 6: 发起创建任务请求 (Create Task Request)
        // ==========================================
        when (type) {
            // Each supported type maps to its own service call; any other type falls into the
            // empty else branch, and no request is made.
            P2Type.AiVideoGoogleVeo -> {
                mService.createGoogleVeoVideoTask(
                    context, cacheKey, content, list, retryCount, model, traceId,
                    isTest, resolution, duration, enhance, extParams
                )
            }

            P2Type.AiSequenceVideo -> {
                mService.createAiSequenceVideoTask(
                    context, cacheKey, content, list, retryCount, styleId,
                    pixVerseIdOf, effectType, traceId,
                    isTest, extParams
                )
            }

            P2Type.AiDance -> {
                // This call receives only the first URL.
                mService.createAiDanceTask(context, cacheKey, content, list[0])
            }

            P2Type.AiHug -> {
                mService.createAiPhotoTaskV2(
                    context, cacheKey, content, list, retryCount, styleId,
                    effectType, traceId, isTest, duration, resolution, enhanceOption, extParams
                )
            }

            // This type uses the same call and arguments as AiHug.
            P2Type.AiHugP2V -> {
                mService.createAiPhotoTaskV2(
                    context, cacheKey, content, list, retryCount, styleId,
                    effectType, traceId, isTest, duration, resolution, enhanceOption, extParams
                )
            }

            P2Type.AiVideoLtx -> {
                mService.createAiVideoLtxTask(
                    context, cacheKey, content, list, retryCount, effectType
                )
            }

            else -> {}
        }
    }
}
