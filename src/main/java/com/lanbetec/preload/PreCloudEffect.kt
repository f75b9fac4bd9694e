/*
 * Applies a cloud style to the image at mImagePath. A "none" style returns the original path at
 * once, on the calling thread. Any other style turns the StyleItemData into request parameters and
 * submits a task to ThreadPool. That task sends the decoded bitmap to
 * CloudAlgoRequest.requestStyle and saves the returned image as a jpg in the pre-effect cache
 * folder. onSuccess then stores the path on the item before calling the callback.
 */
package com.lanbetec.preload

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import com.cydelor.base.constance.Const
import com.cydelor.base.executors.threadpool.ThreadPool
import com.cydelor.base.executors.threadpool.task.Task
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.LayoutUtil
import cloudalgo.CloudAlgoRequest
import cloudalgo.CloudConfig
import java.io.File

class PreCloudEffect(val context: Context, val mImagePath: String) {

    private val stylePath = "algo/v1/pic/style"

    /**
     * The bitmap is decoded once, on first use inside a task, with the screen width and height
     * passed in. It is then reused by every later applyStyle call on this instance.
     */
    protected val mImageBitmap: Bitmap? by lazy {
        BitmapUtils.decodeFile(
            mImagePath,
            LayoutUtil.getScreenWidth(),
            LayoutUtil.getScreenHeight()
        )
    }
    private val preEffectCacheFolderPath: String by lazy {
        Const.getPreCloudEffectCachePath(context)
    }

    fun applyStyle(itemData: StyleItemData, callBack: (result: CloudEffectResult) -> Unit) {
        if (itemData.isNoneStyle()) {
            itemData.setEffectPath(mImagePath)
            callBack(CloudEffectResult(mImagePath))
            return
        }

        CloudConfig.getInstance().setHost("https://cloud-service.example")
        // This throws on the caller's thread, before anything is submitted, if the style name
        // matches no ActionType.
        val actionType = itemData.getActionType()!!
        val (styleName, request, isInt) = itemData.buildRequestParams(actionType)

        val context = context

        val task = object : Task<CloudEffectResult>("doFilter") {

            override fun run(): CloudEffectResult {
                val cacheFolderPath = preEffectCacheFolderPath
                val cutoutResult = CloudAlgoRequest.requestStyle(
                    context,
                    mImageBitmap,
                    styleName,
                    request,
                    "algo/v1/pic/styleNew/${context.packageName}/${styleName}",
                )!!
                var effectPath: String? = null
                if (cutoutResult.isSuccess()) {
                    File(cacheFolderPath).mkdirs()
                    try {
                        val saveFileName =
                            cacheFolderPath + "/" + SystemClock.uptimeMillis() + ".jpg"
                        // takeIf keeps the path only when saveBitmap returns true. A false return
                        // or an exception leaves effectPath null.
                        effectPath = saveFileName.takeIf { BitmapUtils.saveBitmap(cutoutResult.getData(), it, 100) }
                    } catch (e: Exception) {
                    }
                } else {
                    // On a failed request the original image path is returned together with the
                    // error code.
                    effectPath = mImagePath
                }

                return CloudEffectResult(
                    effectPath = effectPath,
                    errorCode = cutoutResult.getErrorCode(),
                )
            }

            override fun onSuccess(result: CloudEffectResult) {
                // A null path is stored as well, so hasEffectPath reports false after a failed
                // save.
                itemData.setEffectPath(result.effectPath)
                callBack(result)
            }
        }
        ThreadPool.submit(task)
    }

    companion object
}
