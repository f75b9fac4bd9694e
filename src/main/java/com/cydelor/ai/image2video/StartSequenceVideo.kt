/*
 * Prepares a task's images for video generation, then either uploads them or starts the generation
 * request directly. Each input path is copied into compressedPathList and swapped for a cached or
 * freshly compressed JPEG. The listener's filter may then replace it, and the result is looked up
 * in an upload cache keyed by file content. Results land in realTask.uploadedImages in input
 * order, pairing a key with a URL, or with an empty string when the image still needs uploading.
 * If anything needs uploading the images go out as multipart parts; otherwise the request matching
 * p2Type is sent with the cached URLs, and realTask.state moves from 1 to 2 or 3 along the way.
 */
package com.cydelor.ai.image2video

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.util.FileUtils
import com.cydelor.common.utils.Logger
import okhttp3.MultipartBody
import sign.CacheUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Indices of compressedPathList must line up with originImagePathList, so callers are expected to
 * pass it empty, because the copy step appends rather than replaces.
 */
internal suspend fun startSequenceVideo(
    originImagePathList: List<String>,
    compressedPathList: CopyOnWriteArrayList<String>,
    realTask: Image2VideoTask,
    p2Type: P2Type,
    prompt: String?,
    prompt2: String?,
    version: Int?,
    style: String?,
    fps: Int?,
    seed: Int?,
    compressParamWidth: Int,
    compressParamHeight: Int,
    compressParamMaxSize: Long
) {
    // Collects (content key, local path) pairs for images with no fresh upload-cache entry;
    // whether it is empty decides between uploading and requesting directly.
    val paramsList = ArrayList<Pair<String, String>>()
    compressedPathList.addAll(originImagePathList)
    realTask.state = 1
    realTask.progressListener?.invoke(realTask.maxCount, realTask)
    realTask.listener?.onCompressStart()
    // When maxCount equals 8 the function returns here without compressing, uploading or
    // requesting, leaving realTask.state at 1.
    if (realTask.maxCount == 8) {
        return
    }
    // withIndex walks a snapshot of the CopyOnWriteArrayList, so replacing elements by index
    // inside the loop does not disturb the iteration; paths that are not regular files are left
    // unchanged.
    for ((index, path) in compressedPathList.withIndex()) {
        val file = File(path)
        if (file.isFile) {
            if (!FileUtils.isFileExist(file)) {
                // A missing file fails the whole task and no later image is processed.
                realTask.fail(31600, "file does not exist!")
                return
            }
            // The compression cache is keyed by the MD5 of the original path string, so the same
            // path always maps to the same entry; it is not reused once the file is modified.
            val compressCacheData = CacheUtils.getCache(
                realTask.context,
                CacheUtils.md5(originImagePathList[index]),
                BaseModel.CacheCompressData::class.java
            )
            if (compressCacheData != null) {
                Logger.debug(
                    "Image2VideoTask",
                    " compress has cache:" + compressCacheData.path + ",md5:" + CacheUtils.md5(
                        originImagePathList[index]
                    )
                )
                // These checks only log; whether the cached file is used is decided below.
                if (File(compressCacheData.path).exists()) {
                    Logger.debug("Image2VideoTask", " compress file is exists：" + compressCacheData.path)
                } else {
                    Logger.debug("Image2VideoTask", " compress file not found：" + compressCacheData.path)
                }
            } else {
                Logger.debug(
                    "Image2VideoTask",
                    " compress no cache:,md5:" + CacheUtils.md5(originImagePathList[index])
                )
            }
            // cached entries are valid for 12 hours
            if (compressCacheData != null && System.currentTimeMillis() - compressCacheData.t < 43200000L && !TextUtils.isEmpty(
                    compressCacheData.path
                ) && File(originImagePathList[index]).lastModified() <= compressCacheData.t
            ) {
                // A fresh entry whose file has since been deleted falls through to the removal and
                // recompression below.
                if (File(compressCacheData.path).exists()) {
                    Logger.debug("Image2VideoTask", "find compress image")
                    compressedPathList[index] = compressCacheData.path
                    continue
                }
            }
            // Reached with an entry only when it was stale, had an empty path, pointed at a
            // missing file or predates a change to the original; removing it clears the way for
            // the new entry written after compression.
            if (compressCacheData != null) {
                Logger.debug("Image2VideoTask", "expire,delete compress file")
                CacheUtils.removeCache(
                    realTask.context,
                    CacheUtils.md5(originImagePathList[index])
                )
            }
            // compressedPathList still holds the original path at this index, so the original
            // image is compressed to JPEG within the given resolution and byte size.
            val compressedFile = Compressor.compress(
                realTask.context, File(
                    compressedPathList[index]
                )
            ) {
                addResolution(compressParamWidth, compressParamHeight)
                addFormat(Bitmap.CompressFormat.JPEG)
                addSize(compressParamMaxSize)
            }
            compressedPathList[index] = compressedFile.absolutePath
            // Timestamped now, so later runs reuse this compressed file through the freshness
            // check above.
            val md5 = CacheUtils.md5(originImagePathList[index])
            CacheUtils.putCache(
                realTask.context, md5,
                BaseModel.CacheCompressData(compressedFile.absolutePath, md5, System.currentTimeMillis())
            )
            Logger.debug(
                "Image2VideoTask",
                " compress add image path:" + compressedFile.absolutePath + ",md5:" + md5
            )
        }
    }
    // Repeated after compression; when it holds, compressed files and their cache entries stay
    // written but no upload or request follows.
    if (realTask.maxCount == 8) {
        return
    }
    // Matched by position, each non-empty result naming an existing file overwrites the path at
    // that index; empty or missing entries keep the compressed path, and a null listener or result
    // changes nothing.
    val tempCompressPathList = realTask.listener?.filterValidImages(compressedPathList.toList())
    tempCompressPathList?.forEachIndexed { index, path ->
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            if (file.exists()) {
                compressedPathList[index] = file.absolutePath
            }
        }
    }
    compressedPathList.forEachIndexed { index, path ->
        val file = File(path)
        if (file.isFile) {
            // The upload cache key is the file's content hash plus a suffix, so identical images
            // at different paths share one uploaded URL.
            val md5 = CacheUtils.fileMd5(file) + "_fusion"
            val cacheData = CacheUtils.getCache(
                realTask.context, md5,
                BaseModel.CacheData::class.java
            )
            // Example: three images where the first and third have fresh URLs give uploadedImages
            // [(k1,url1),(k2,""),(k3,url3)] and paramsList [(k2,path2)], so the upload branch runs
            // with one part.
            if (cacheData != null && System.currentTimeMillis() - cacheData.t < 43200000L && !TextUtils.isEmpty(
                    cacheData.url
                )
            ) {
                realTask.uploadedImages.add(Pair(md5, cacheData.url))
            } else {
                if (cacheData != null) {
                    CacheUtils.removeCache(realTask.context, md5)
                }
                paramsList.add(Pair(md5, compressedPathList[index]))
                realTask.uploadedImages.add(Pair(md5, ""))
            }
        } else {
            // Entries that are not local files pass through: the key hashes the path string and
            // the value is the path itself, which the direct-request branch sends in place of a
            // URL.
            realTask.uploadedImages.add(Pair(CacheUtils.md5(path), compressedPathList[index]))
        }
    }
    realTask.setSessionTag(null)
    if (paramsList.size > 0) {
        realTask.uploadedMasks.clear()
        val parts = ArrayList<MultipartBody.Part>()
        for (pair in paramsList) {
            // A part whose creation throws NullPointerException is dropped silently and the rest
            // still upload.
            try {
                val part = CacheUtils.createPart(pair.second, "files", pair.first)
                parts.add(part)
            } catch (e: NullPointerException) {
                // Ignored
            }
        }
        // The task fails only when every pending image failed to become a part.
        if (parts.isEmpty()) {
            Log.e("Image2VideoTask", "Image2VideoTask::Error! fun->requestAIGC params error, finish")
            realTask.fail(31700, "internal error!")
            return
        }
        realTask.state = 2
        realTask.progressListener?.invoke(realTask.maxCount, realTask)
        realTask.listener?.onUploadStart(originImagePathList, compressedPathList.toList())
        realTask.listener?.trackEvent("AIface_loadingPage_upload")
        // Only the pending images are sent; entries already holding cached URLs are not uploaded
        // again.
        realTask.service.uploadImages(
            realTask.context, realTask.cacheKey, realTask.content, parts
        )
    } else {
        // Every image already had a fresh URL or was not a local file, so the generation request
        // goes out without an upload.
        realTask.state = 3
        realTask.progressListener?.invoke(realTask.maxCount, realTask)
        realTask.listener?.onSkipUpload(
            originImagePathList,
            compressedPathList.toList(),
            realTask.uploadedImages.map { it.second })
        val mask = realTask.uploadedMasks.map { it.second }.firstOrNull()
        realTask.uploadedMasks.clear()
        Logger.debug("Image2VideoTask", "mask used to create task directly= $mask")
        if (!TextUtils.isEmpty(mask)) {
            realTask.headers["maskUrl"] = mask!!
        }
        // Each type maps to its own service request; a type not listed sends nothing, leaving the
        // task at state 3.
        when (p2Type) {
            P2Type.AiSequenceVideo -> {
                // prompt2 is passed only by this type, as coverQuality; fps and seed are passed
                // only for GX_AiVideoP2V.
                realTask.service.requestSequenceVideo(
                    context = realTask.context,
                    cacheKey = realTask.cacheKey,
                    content = realTask.content,
                    images = realTask.uploadedImages.map { it.second },
                    maxRetry = realTask.retryCount,
                    coverPrompt = prompt,
                    coverQuality = prompt2,
                    coverGenMode = version,
                    traceId = realTask.traceId,
                    isTest = realTask.isTest,
                    extParams = realTask.extParams
                )
            }

            P2Type.AiDance -> {
                // Uses only the first image, so uploadedImages must hold at least one entry or the
                // index access throws.
                realTask.service.requestDanceVideo(
                    realTask.context,
                    realTask.cacheKey,
                    realTask.content,
                    realTask.uploadedImages.map { it.second }[0]
                )
            }

            P2Type.AiHug -> {
                // AiHugP2V below calls the same requestHugVideo, passing named arguments taken
                // from the same values.
                realTask.service.requestHugVideo(
                    realTask.context,
                    realTask.cacheKey,
                    realTask.content,
                    realTask.uploadedImages.map { it.second },
                    realTask.retryCount,
                    prompt,
                    version,
                    realTask.traceId,
                    realTask.isTest,
                    realTask.duration,
                    style,
                    realTask.enhance,
                    realTask.extParams
                )
            }

            P2Type.AiVideoLtx -> {
                realTask.service.requestLtxVideo(
                    realTask.context,
                    realTask.cacheKey,
                    realTask.content,
                    realTask.uploadedImages.map { it.second },
                    realTask.retryCount,
                    version
                )
            }

            P2Type.GX_AiVideoP2V -> {
                realTask.service.requestGxVideo(
                    realTask.context,
                    realTask.cacheKey,
                    realTask.content,
                    realTask.uploadedImages.map { it.second },
                    realTask.retryCount,
                    version,
                    fps,
                    style,
                    seed,
                )
            }
            P2Type.AiHugP2V -> {
                realTask.service.requestHugVideo(
                    context = realTask.context,
                    cacheKey = realTask.cacheKey,
                    content = realTask.content,
                    images = realTask.uploadedImages.map { it.second },
                    maxRetry = realTask.retryCount,
                    coverPrompt = prompt,
                    coverGenMode = version,
                    traceId = realTask.traceId,
                    isTest = realTask.isTest,
                    duration = realTask.duration,
                    style = style,
                    enhance = realTask.enhance,
                    extParams = realTask.extParams,
                )
            }

            else -> {}
        }
    }
}
