/*
 * Receives CameraX's result for one capture on cameraExecutor and forwards it to CameraActivity. A
 * saved file goes to showCapturedImage on the UI thread, while a failure clears the capturing flag
 * and shows a toast; both paths do nothing once the activity is destroyed.
 */
package com.lanbetec.camera

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.cydelor.common.utils.Logger
import text.ToastText
import toast.ToastUtil
import java.io.File

internal class ImageSaveCallback(
    private val activity: CameraActivity,
    private val file: File
) : ImageCapture.OnImageSavedCallback {

    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // savedUri is only logged, and the path shown comes from the file given at construction.
        Logger.debug(TAG, "onImageSaved uri: ${output.savedUri}")
        if (activity.activityDestroyed) {
            return
        }
        activity.runOnUiThread {
            activity.showCapturedImage(file.absolutePath)
        }
    }

    override fun onError(exc: ImageCaptureException) {
        if (activity.activityDestroyed) {
            return
        }
        activity.capturing = false
        Logger.debug(TAG, "Photo capture failed: ${exc.message} ${exc.imageCaptureError}")
        ToastUtil.show(activity, ToastText.CAPTURE_FAILED)
    }

    companion object {

        private const val TAG = "CameraActivity"
    }
}
