/*
 * Joins two local images side by side into one picture, preferring a server result and falling
 * back to local drawing. stitch stores both paths and the callback, uploads the images, then asks
 * the server for a stitch task; once a task id arrives, a countdown polls its status every second
 * for up to a minute. A success with a URL leads to a download whose saved path goes to the
 * callback. Every failure, null reply or timeout instead calls finishWithResult, which combines
 * the stored images locally, so stitch must run first to set the paths and callback it reads.
 */
package com.cydelor.edit.aiphoto

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.CountDownTimer
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.downloader.UploaderTask
import com.cydelor.base.AppInfoManager
import com.cydelor.base.bean.StitchingData
import com.cydelor.base.constance.Const
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.util.KeyDecoder
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.Logger
import sign.AiTaskCallback
import java.io.File

/**
 * Attach 2 images as one a stitch image, using server and local algorithm.
 * Will use local algorithm if server not work, such as network invalid etc.
 */
class StitchAlgorithm(private val context: Context) {

    /**
     * Set only once requestStitch returns a task id, just before the countdown starts; until then
     * onTick sends no query.
     */
    private var stitchTaskId: String? = null
    private var isPolling = false
    private var firstImage: String? = null
    private var secondImage: String? = null
    /**
     * Receives the downloaded file path, the locally combined path, or null when local decoding
     * fails.
     */
    private var callback: ((String?) -> Unit)? = null

    private val mDownloader by lazy {
        Downloader(300000L, 300000L)
    }

    /**
     * Success or fail cancels the countdown so no further queries go out, while any other status
     * leaves it running so the next tick asks again; a null reply also stops polling and uses the
     * local result.
     */
    private val _stitchQueryCallback: (data: StitchingData?) -> Unit = {
        if (!isPolling) {
            Logger.debug(TAG, "stitch query reply ignored after polling ended")
        } else if (it != null) {
            Logger.debug(TAG, "stitch query status: ${it.taskStatus}")
            if ("success" == it.taskStatus) {
                isPolling = false
                countDownTimer.cancel()
                val responseUrl = it.responseUrl
                if (responseUrl != null) {
                    downloadResult(responseUrl)
                } else {
                    finishWithResult()
                }
            } else if ("fail" == it.taskStatus) {
                isPolling = false
                countDownTimer.cancel()
                finishWithResult()
            }
        } else {
            isPolling = false
            countDownTimer.cancel()
            finishWithResult()
        }
    }

    /**
     * With a 60-second total and a 1-second interval it polls about 60 times; reaching onFinish
     * means no final status arrived in time.
     */
    private val countDownTimer: CountDownTimer =
        object : CountDownTimer(STITCH_TIME_OUT, STITCH_TIME_INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                Logger.debug(TAG, "stitchCountDownTimer onTick $millisUntilFinished")
                stitchTaskId?.let { taskId ->
                    val signKey = KeyDecoder().decode(KEY)
                    ServerRequestManager.getInstance().queryStitchTask(signKey, taskId, _stitchQueryCallback)
                }
            }

            override fun onFinish() {
                Logger.debug(TAG, "countDownTimer onFinish and start local stitch.")
                isPolling = false
                finishWithResult()
            }
        }

    private fun downloadResult(url: String) {
        Logger.debug(TAG, "To download=$url")
        // The name is the URL text after the last separator, so a URL ending in /out/r.jpg is
        // saved as r.jpg in the save directory.
        val fileName = url.substringAfterLast(File.separator)
        val savePath = "${Const.getSaveDir(context, true)}${File.separator}${fileName}"
        val downloader = mDownloader
        downloader.download(
            url,
            savePath,
            object : DownloadListener {
                override fun onStart() {
                    // nothing
                }

                override fun onDownloadFailure(code: Int, error: String?) {
                    Logger.debug(
                        TAG,
                        "Download failure. code=${code}, error=${error ?: "Unknown"}"
                    )
                    finishWithResult()
                }

                override fun onFinish(path: String?) {
                    Logger.debug(TAG, "Download save path=$path")
                    // An empty or null path counts as failure and switches to the local result.
                    if (path.isNullOrEmpty()) {
                        finishWithResult()
                    } else {
                        callback?.invoke(path)
                    }
                }

                override fun onProgress(progress: Int) {
                    // nothing
                }
            },
        )
    }

    /**
     * Scales the shorter image up to the taller one's height, draws the first on the left and the
     * second to its right, and saves a JPEG under the app files directory; returns null if either
     * image fails to decode.
     */
    private fun combineImages(context: Context, image1: String?, image2: String?): String? {
        val bitmap1 = image1?.let { BitmapUtils.decodeFile(it, 1024, 1024) }
        val bitmap2 = image2?.let { BitmapUtils.decodeFile(it, 1024, 1024) }
        if (bitmap1 == null || bitmap2 == null) {
            return null
        }
        var width1 = bitmap1.width
        var height1 = bitmap1.height
        var width2 = bitmap2.width
        var height2 = bitmap2.height
        // Example: heights 800 and 400 give scale 2, so the second image grows to height 800 with
        // doubled width; heights 400 and 800 give 0.5, and dividing stretches the first to height
        // 800 instead.
        val scale = height1 * 1.0f / height2
        if (scale > 1f) {
            width2 = (width2 * scale).toInt()
            height2 = (height2 * scale).toInt()
        } else {
            width1 = (width1 / scale).toInt()
            height1 = (height1 / scale).toInt()
        }
        // The output takes the first bitmap's config, the summed widths and the now shared height.
        val bitmap = bitmap1.config?.let { Bitmap.createBitmap(width1 + width2, height1, it) }
        val canvas: Canvas? = bitmap?.run { Canvas(this) }
        canvas?.drawBitmap(
            bitmap1,
            Rect(0, 0, bitmap1.width, bitmap1.height),
            Rect(0, 0, width1, height1),
            null,
        )
        canvas?.drawBitmap(
            bitmap2,
            Rect(0, 0, bitmap2.width, bitmap2.height),
            Rect(width1, 0, width1 + width2, height2),
            null,
        )
        // The timestamp in the name keeps successive results from overwriting each other.
        val targetPath = context.filesDir.absolutePath +
            "/hug" + File.separator + "temp" + File.separator + "_" + System.currentTimeMillis() + ".jpg"
        FileUtils.createFile(targetPath)
        BitmapUtils.saveBitmap(bitmap, targetPath, 100)
        // The bitmaps are recycled only after saving, since saveBitmap still reads the combined
        // one.
        if (!bitmap1.isRecycled) {
            bitmap1.recycle()
        }
        if (!bitmap2.isRecycled) {
            bitmap2.recycle()
        }
        if (bitmap?.isRecycled == false) {
            bitmap.recycle()
        }
        return targetPath
    }

    /**
     * Runs the local combination on the calling thread and hands its path, or null, to the stored
     * callback.
     */
    internal fun finishWithResult() {
        callback?.invoke(combineImages(context, firstImage, secondImage))
    }

    fun stitch(image1: String, image2: String, callback: (String?) -> Unit) {
        this.firstImage = image1
        this.secondImage = image2
        this.callback = callback
        val uploadTask = UploaderTask(context, ServerRequestManager.getHost())
        uploadTask.stateListener = object : AiTaskCallback {
            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                Logger.debug(TAG, "upload image onFailure: $msg")
                finishWithResult()
            }

            override fun onUploadComplete(
                localPathList: List<String>?,
                cloudPathList: List<String>?,
                minioPathList: List<String>?,
            ) {
                Logger.debug(TAG, "onUploadComplete: imgUrls=$minioPathList")
                // The minio paths from the upload are the inputs the server stitches.
                if (minioPathList != null) {
                    Logger.debug(TAG, "stitching image start")
                    val signKey = KeyDecoder().decode(KEY)
                    ServerRequestManager.getInstance().requestStitch(
                        signKey,
                        minioPathList,
                    ) {
                        // A reply without a task id cannot be polled, so it falls back to the
                        // local result.
                        if (it != null && it.taskId != null) {
                            stitchTaskId = it.taskId
                            isPolling = true
                            countDownTimer.start()
                            Logger.debug(TAG, "stitching start success and stitchTaskId: $stitchTaskId")
                        } else {
                            Logger.debug(TAG, "startStitch failed")
                            finishWithResult()
                        }
                    }
                } else {
                    Logger.debug(TAG, "startStitch failed")
                    finishWithResult()
                }
            }
        }
        // A missing user id is sent as an empty string.
        val userId = AppInfoManager.getInstance().getUserId().orEmpty()
        val signKey = KeyDecoder().decode(KEY)
        Logger.debug(TAG, "upload image start userId: $userId, imagePaths: $image1, $image2")
        uploadTask.start(userId, signKey, listOf(image1, image2))
    }

    companion object {
        private const val TAG = "StitchAlgorithm"
        private const val STITCH_TIME_OUT = 60 * 1000L
        private const val STITCH_TIME_INTERVAL = 1 * 1000L
        private const val KEY = "72UcMnmGjNw="
    }
}
