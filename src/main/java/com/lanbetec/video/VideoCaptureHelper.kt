package com.lanbetec.video

import com.cydelor.base.album.PhotoInfo
import java.io.File

/**
 * The file that the system camera was asked to record a video into, and the photo that the camera
 * page saved, kept until the gallery has shown it.
 */
object VideoCaptureHelper {
    private var captureFile: File? = null
    private var capturePhoto: PhotoInfo? = null

    @JvmStatic
    fun getCaptureFile(): File? = captureFile

    @JvmStatic
    fun setCaptureFile(file: File?) {
        captureFile = file
    }

    @JvmStatic
    fun getCapturePhoto(): PhotoInfo? = capturePhoto

    @JvmStatic
    fun setCapturePhoto(info: PhotoInfo?) {
        capturePhoto = info
    }
}
