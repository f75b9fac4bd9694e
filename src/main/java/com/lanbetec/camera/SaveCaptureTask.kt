/*
 * Background step that turns the captured JPEG into the saved photo and then closes the camera
 * screen. run decodes the file bounded by the screen size, applies the EXIF orientation through a
 * matrix and writes the result to a fixed cache file. It then either inserts that file into the
 * media store or copies it to the picture folder, and returns that folder's path, or null when
 * decoding fails. onSuccess scans the returned path through CameraActivity.scanMediaFile. When
 * that yields a PhotoInfo, it hands the info to VideoCaptureHelper, sets RESULT_OK with the URI
 * and leaves the screen.
 */
package com.lanbetec.camera

import android.content.Intent
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.lanbetec.video.VideoCaptureHelper
import com.cydelor.base.executors.threadpool.task.Task
import com.cydelor.base.util.FileUtil
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.LayoutUtil
import com.cydelor.common.utils.Logger
import bitmap.BitmapLoader
import media.MediaStoreHelper
import text.ToastText
import toast.ToastUtil
import java.io.File

internal class SaveCaptureTask(
    private val filePath: String,
    private val activity: CameraActivity,
    private val rotation: () -> Int
) :
    Task<String?>(TAG) {

    override fun run(): String? {
        val matrix: Matrix
        var srcBmp: Bitmap = BitmapUtils.decodeFile(
            filePath,
            LayoutUtil.getScreenWidth(),
            LayoutUtil.getScreenHeight()
        ) ?: return null

        val width = srcBmp.width
        val height = srcBmp.height
        matrix = Matrix()

        // Maps the EXIF orientation code to a transform; ORIENTATION_NORMAL and unknown values
        // leave the matrix as identity, so the image is copied unchanged.
        when (rotation()) {
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270.0f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180.0f)
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90.0f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                matrix.postScale(-1f, 1f, 0.5f, 0.5f)
            }

            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                matrix.postScale(1f, -1f, 0.5f, 0.5f)
            }

            ExifInterface.ORIENTATION_TRANSPOSE -> {
                // Transpose is a 90 degree rotation followed by a mirror, and transverse below is
                // a -90 degree rotation followed by a mirror.
                matrix.postRotate(90f, 0.5f, 0.5f)
                matrix.postScale(-1f, 1f, 0.5f, 0.5f)
            }

            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.postRotate(-90f, 0.5f, 0.5f)
                matrix.postScale(-1f, 1f, 0.5f, 0.5f)
            }
        }
        val dstBmp =
            Bitmap.createBitmap(srcBmp, 0, 0, width, height, matrix, true)
        // createBitmap can return the source itself when the transform changes nothing, so only a
        // distinct source is recycled.
        if (srcBmp != dstBmp) {
            srcBmp.recycle()
            srcBmp = dstBmp
        }
        val transPath = File(activity.cacheDir, "capture_trans_image.jpg").absolutePath
        BitmapLoader.save(srcBmp, transPath)
        // Recycled once written, since later steps work only from the file.
        srcBmp.recycle()
        Logger.debug(LOG_TAG, "capturePath:$filePath, transPath:$transPath")
        val currentPictureDir = FileUtil.getPictureDir()
        // With scoped storage the file is inserted through FileUtil.insertImage; otherwise
        // MediaStoreHelper copies it into the picture folder.
        if(FileUtil.isScopedStorage()) {
            FileUtil.insertImage(
                activity.applicationContext,
                transPath,
                currentPictureDir,
                FileUtil.IMAGE,
                "image/*"
            )
        }else{
            MediaStoreHelper.copy(transPath,currentPictureDir)
        }
        return currentPictureDir
    }

    override fun onSuccess(result: String?) {
        Logger.debug(LOG_TAG,"finalPath:$result")
        // Null means decoding failed, and the user gets a toast unless the activity is gone.
        if (result == null) {
            if (!activity.activityDestroyed) {
                activity.clearCaptureState()
                ToastUtil.show(activity, ToastText.PHOTO_INVALID)
            }
            return
        }
        val uri = Uri.fromFile(File(result))
        // The callback runs on the UI thread and rechecks destruction before touching the
        // activity.
        activity.scanMediaFile(uri){
            photoInfo->
            if(activity.activityDestroyed){
                return@scanMediaFile
            }
            activity.clearCaptureState()
            if(photoInfo==null){
                ToastUtil.show(activity, ToastText.PHOTO_INVALID)
                return@scanMediaFile
            }
            VideoCaptureHelper.setCapturePhoto(photoInfo)
            val intent = Intent()
            intent.data = uri
            activity.setResult(Activity.RESULT_OK, intent)
            // Leaving through onBackPressed returns the result set just above.
            activity.onBackPressed()
        }

    }

    companion object {
        const val TAG = "saveCapture"
        private const val LOG_TAG = "CameraActivity"
    }
}
