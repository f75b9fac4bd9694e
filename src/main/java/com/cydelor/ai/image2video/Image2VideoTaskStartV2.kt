/*
 * Turns a list of image paths into an image-to-video job. Each path is compressed, or swapped for
 * a cached compressed copy, may then be replaced by a file the listener prepares, and is finally
 * matched against cached upload URLs. Paths are rewritten in place in compressData by index, and
 * uploadedImages collects (key, url) pairs in the same order. The task state goes to 1 at start,
 * then to 2 when files must be uploaded through requestWithFiles, or to 3 when every URL is
 * already known and the job is created directly for the given type. State 8, checked before
 * compression and before preparation, ends the flow early.
 */
package com.cydelor.ai.image2video

import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.util.FileUtils
import com.cydelor.common.utils.Logger
import common.CacheUtils
import okhttp3.MultipartBody
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Internal extension function: V2 API version of Image2VideoTask start method.
 */
internal suspend fun Image2VideoTask.startV2Flow(
    images: List<String>,
    compressData: CopyOnWriteArrayList<String>,
    task: Image2VideoTask,
    type: P2Type,
    style: String?,
    time: Int?,
    frames: Int?,
    prompt: String?,
    isEnhance: Boolean?,
    preset: Int?,
    seed: Int?,
    maxWidth: Int,
    maxHeight: Int,
    compressTimeOut: Long
) {

    // Pairs of (cache key, local path) for files that have no fresh cached URL and must be
    // uploaded.
    val uploadTmpImages = ArrayList<Pair<String, String>>()
    for (i in images.indices) {
        compressData.add(images[i])
    }
    setState(1)
    progressListener?.invoke(getState(), task)
    listener?.onStart()

    if (getState() == 8) {
        return
    } else {
        //START COMPRESS
        for (i in 0..compressData.size - 1) {
            var imgFile = File(compressData.get(i))

            // Paths that are not regular files are left unchanged and are not compressed.
            if (!imgFile.isFile) continue

            if (!FileUtils.isValidFile(imgFile)) {
                fail(31600, "file does not exist!")
                return
            }

            // The compression cache is keyed by the MD5 of the original input path, not of the
            // file contents.
            val compressCache: BaseModel.CacheCompressData? = CacheUtils.getCache(
                context,
                CacheUtils.md5(images[i]),
                BaseModel.CacheCompressData::class.java
            )

            if (compressCache == null) {
                Logger.debug("Image2VideoTask", " compress no cache:" + ",md5:" + CacheUtils.md5(images[i]))
            } else {
                Logger.debug(
                    "Image2VideoTask",
                    " compress has cache:" + compressCache.path + ",md5:" + CacheUtils.md5(images[i])
                )
                if (File(compressCache.path).exists()) {
                    Logger.debug("Image2VideoTask", " compress file is exists：" + compressCache.path)
                } else {
                    Logger.debug("Image2VideoTask", " compress file not found：" + compressCache.path)
                }
            }

            // A cached copy is reused only if it is younger than 43,200,000 ms (12 hours), has a
            // non-empty path, still exists on disk and the input was not modified after it was
            // made. A stale or broken entry is removed and the image is compressed again.
            if (compressCache != null
                && System.currentTimeMillis() - compressCache.t < 43200000L
                && !TextUtils.isEmpty(compressCache.path)
                && File(compressCache.path).exists()
                && File(images[i]).lastModified() <= compressCache.t
            ) {
                Logger.debug("Image2VideoTask", "find compress image")
                compressData[i] = compressCache.path
                continue
            } else if (compressCache != null) {
                Logger.debug("Image2VideoTask", "expire,delete compress file")
                CacheUtils.removeCache(context, CacheUtils.md5(images[i]))
            }

            imgFile = File(compressData[i])
            val compressFile: File = Compressor.compress(
                context,
                imgFile,
                compressionPatch = compressedImageOptions(maxWidth, maxHeight, compressTimeOut)
            )

            // The compressed path replaces the input at the same index and is cached with the
            // current time, so the same input reuses it within the next 12 hours.
            compressData[i] = compressFile.absolutePath
            val md5 = CacheUtils.md5(images.get(i))
            CacheUtils.putCache(
                context,
                md5,
                BaseModel.CacheCompressData(compressFile.absolutePath, md5, System.currentTimeMillis())
            )
            Logger.debug(
                "Image2VideoTask",
                " compress add image path:" + compressFile.absolutePath + ",md5:" + md5
            )
        }
        if (getState() == 8) return
        val compressResultData = listener?.prepareImages(compressData.toList())

        // A prepared path replaces entry i only if it is non-empty and the file exists. Otherwise
        // the compressed path stays.
        if (compressResultData != null) { //Use the prepared paths whose files exist
            for (i in compressResultData.indices) {
                if (!TextUtils.isEmpty(compressResultData[i])) {
                    val file = File(compressResultData[i])
                    if (file.exists()) {
                        compressData[i] = file.absolutePath
                    }
                }
            }
        }

        //START UPLOAD
        for (md in compressData) {
            val file = File(md)
            if (!file.isFile) {
                val key = CacheUtils.md5(md)
                uploadedImages.add(Pair(key, md)) //Not a local file: keyed by the MD5 of its path
            } else {
                // The upload cache key comes from the file's content MD5 plus "_fusion", so
                // identical files share one uploaded URL whatever their path.
                val key = CacheUtils.fileMd5(file) + "_fusion"
                val fileCache: BaseModel.CacheData? = CacheUtils.getCache(
                    context,
                    key,
                    BaseModel.CacheData::class.java
                )
                if (fileCache != null && System.currentTimeMillis() - fileCache.t < 43200000L
                    && !TextUtils.isEmpty(fileCache.url)
                ) {
                    //Resource cached,Put in uploadedImages
                    uploadedImages.add(Pair(key, fileCache.url))
                } else {
                    if (fileCache != null) {
                        CacheUtils.removeCache(context, key)
                    }
                    //Resource not cached.
                    uploadTmpImages.add(Pair(key, md))
                    // An empty URL holds this file's place until the upload result arrives.
                    uploadedImages.add(Pair(key, ""))
                }
            }
        }
        setSessionTag(null)

        //Create task after uploaded.
        if (uploadTmpImages.size > 0) {
            uploadedMasks.clear()
            //Upload resources, then create task.
            val parts = ArrayList<MultipartBody.Part>()
            // Files whose part cannot be built (null, caught as NullPointerException) are dropped.
            // If none remain, the task fails.
            for (info in uploadTmpImages) {
                try {
                    val part =
                        CacheUtils.createFilePart(info.second, "files", info.first)
                    parts.add(part!!)
                } catch (ignored: NullPointerException) {
                }
            }
            if (parts.isEmpty()) {
                Log.e("Image2VideoTask", "Image2VideoTask::Error! fun->requestAIGC params error, finish")
                fail(31700, "internal error!")
                return
            }
            // State 2 marks the upload path, in which the upload request is sent instead of
            // creating the task here.
            setState(2)
            progressListener?.invoke(getState(), task)
            listener?.onUploadStart(images, compressData.toList())
            listener?.onEvent("AIface_loadingPage_upload")
            mService.requestWithFiles(context, cacheKey, content, parts)
        } else {
            //Create task directly.
            setState(3)
            progressListener?.invoke(getState(), task)
            val imageUrls = uploadedImages.map { it.second }
            listener?.onCreateTaskDirect(images, compressData.toList(), imageUrls)

            //Only the first mask is used
            val maskList = uploadedMasks.map { it.second }
            uploadedMasks.clear()
            // Only the first mask is used, and it is sent as the maskUrl header only when it is
            // non-empty.
            val maskUrl = if (maskList.size > 0) maskList[0] else null
            Logger.debug("Image2VideoTask", "mask used to create task directly= $maskUrl")
            if (maskUrl != null && !TextUtils.isEmpty(maskUrl)) {
                headers.put("maskUrl", maskUrl)
            }

            // The task type picks the creation call. AiDance sends only the first URL, and any
            // other type creates no task.
            when (type) {
                P2Type.AiHug, P2Type.AiHugP2V -> {
                    mService.createAiPhotoTaskV2(
                        context,
                        cacheKey,
                        content,
                        imageUrls,
                        retryCount,
                        style,
                        time,
                        traceId,
                        isTest,
                        frames,
                        prompt,
                        isEnhance,
                        extParams
                    )
                }
                P2Type.GX_AiVideoP2V -> {
                    mService.createGXAiVideoTask(
                        context,
                        cacheKey,
                        content,
                        imageUrls,
                        retryCount,
                        time,
                        preset,
                        prompt,
                        seed
                    )
                }
                P2Type.AiDance -> {
                    mService.createAiDanceTask(context, cacheKey, content, imageUrls[0])
                }
                else -> {
                }
            }
        }
    }
}
