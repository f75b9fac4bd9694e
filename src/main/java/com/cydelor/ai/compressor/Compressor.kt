/*
 * Shrinks an image file on the given coroutine context, Dispatchers.IO by default, until it
 * satisfies each constraint of a ConstraintSet built by the caller's lambda, which by default adds
 * only a resize. A file that every constraint already accepts is returned unchanged. Otherwise the
 * file from CompressUtil.prepareWorkingFile is compressed, and the original is returned if
 * BitmapFactory cannot decode it.
 */
package com.cydelor.ai.compressor

import android.content.Context
import android.graphics.BitmapFactory
import com.cydelor.common.utils.Logger
import compress.ConstraintSet
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

object Compressor {

    suspend fun compress(context: Context, imageFile: File, coroutineContext: CoroutineContext = Dispatchers.IO, compressionPatch: ConstraintSet.()->Unit = { addResize() }): File = withContext(coroutineContext) {
        val constraints = ConstraintSet().apply { compressionPatch(this) }
        var needCompress = false

        Logger.debug("Compress image", "-----> Start process imageFile: ${ imageFile.absolutePath }")

        //判断图片是否满足约束条件
        constraints.getConstraints().forEach { constraint ->
            if (!constraint.accepts(imageFile)) needCompress = true
        }

        //满足条件不处理 直接返回
        if (!needCompress) {
            Logger.debug("Compress image", "imageFile: ${ imageFile.absolutePath } no need compress}")
            return@withContext imageFile
        }

        Logger.debug("Compress image", "original image size: ${imageFile.length() / 1024}kb")

        //压缩过程
        var result: File = CompressUtil.prepareWorkingFile(context, imageFile)

        // Constraints run in the order the lambda added them. Each one keeps compressing its
        // latest output until it accepts it, so a later constraint works on what the earlier ones
        // produced.
        for (constraint in constraints.getConstraints()) {
            while (!constraint.accepts(result)) {
                val originBitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
                if (originBitmap == null) {
                    //原图解析失败，不处理，返回原文件
                    return@withContext imageFile
                } else {
                    result = constraint.compress(result)
                }
            }
        }

        // Sizes are logged in whole kilobytes, so 1,536,000 bytes is logged as 1500kb.
        Logger.debug("Compress image", "Compressed image size: ${result.length() / 1024}kb")

        Logger.debug("Compress image", "-----> Finish process with result: ${ result.absolutePath }")

        return@withContext result
    }

}
