/*
 * Compresses an image to a JPEG within the given resolution and byte size inside a coroutine,
 * reusing a cached result when it is still valid. The cache is keyed by CacheUtils.getStringMd5 of
 * the path string rather than of the file's contents. Each entry stores the output path and its
 * creation time. On a hit the method does nothing more; a stale or broken entry is removed and
 * replaced. Callers get no result back, so the compressed path is reachable only through the
 * cache.
 */
package com.cydelor.ai.util

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import sign.CacheUtils
import com.cydelor.ai.base.BaseModel.CacheCompressData
import com.cydelor.ai.compressor.Compressor
import com.cydelor.common.utils.Logger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object GXCompressUtils {
    val tag = "GXCompressUtils"

    //压缩目标尺寸，宽 1280*高1280
    // 压缩图片大小为 1M
    fun compressImage(
        context: Context,
        imagePath: String,
        width: Int = 1280,
        height: Int = 1280,
        maxSize: Long = 1024L * 1024
    ) {
        // compressImage returns immediately, and the work runs later in a newly created scope on
        // the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            //查询历史压缩图
            val cacheData = CacheUtils.getCache(
                context,
                CacheUtils.getStringMd5(imagePath),
                CacheCompressData::class.java
            )
            cacheData?.let {
                Logger.debug(tag, " compress has cache:${it.path},md5:${CacheUtils.getStringMd5(imagePath)}")
                if (File(it.path).exists()) {
                    Logger.debug(tag, " compress file is exists：${it.path}")
                } else {
                    Logger.debug(tag, " compress file not found：${it.path}")
                }
            } ?: Logger.debug(tag, " compress no cache:,md5:${CacheUtils.getStringMd5(imagePath)}")
            //有历史压缩并且未过期(12h)
            if (cacheData != null && System.currentTimeMillis() - cacheData.t < 12 * 60 * 60 * 1000 && !TextUtils.isEmpty(
                    cacheData.path
                ) && File(cacheData.path).exists() && File(imagePath).lastModified() <= cacheData.t
            ) {
                // Reached only when the entry is under 12 h old (12*60*60*1000 = 43,200,000 ms),
                // has a non-empty path, the file still exists and the image is not newer.
                Logger.debug(tag, "find compress image")
                return@launch
            } else {
                // Any entry reaching this branch is removed first, whether it expired, lost its
                // file, has an empty path or is older than the image.
                cacheData?.let {
                    Logger.debug(tag, "expire,delete compress file")
                    CacheUtils.removeCache(
                        context,
                        CacheUtils.getStringMd5(imagePath),
                    )
                }
                val compress =
                    Compressor.compress(context, File(imagePath)) {
                        addResolution(
                            width,
                            height
                        )  //压缩到目标尺寸
                        addFormat(Bitmap.CompressFormat.JPEG)//转换jpg
                        addSize(maxSize)//压缩到目标大小
                    }
                // Stores the new path with the current time, which starts the 12-hour window and
                // is compared with the image's lastModified on the next call.
                CacheUtils.putCache(
                    context,
                    CacheUtils.getStringMd5(imagePath),
                    CacheCompressData(
                        compress.absolutePath,
                        CacheUtils.getStringMd5(imagePath),
                        System.currentTimeMillis()
                    )
                )
            }
        }
    }
}
