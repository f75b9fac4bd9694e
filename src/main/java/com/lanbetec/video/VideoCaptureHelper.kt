package com.lanbetec.video

import android.net.Uri
import com.cydelor.base.album.PhotoInfo
import java.io.File

/**
 * What the system camera was asked to write (the video file, or the media-store row of a photo)
 * and the photo that came of it, kept until the gallery has shown it.
 */
object VideoCaptureHelper {
    private var captureFile: File? = null
    private var captureUri: Uri? = null
    private var capturePhoto: PhotoInfo? = null

    @JvmStatic
    fun getCaptureFile(): File? = captureFile

    @JvmStatic
    fun setCaptureFile(file: File?) {
        captureFile = file
    }

    @JvmStatic
    fun getCaptureUri(): Uri? = captureUri

    @JvmStatic
    fun setCaptureUri(uri: Uri?) {
        captureUri = uri
    }

    @JvmStatic
    fun getCapturePhoto(): PhotoInfo? = capturePhoto

    @JvmStatic
    fun setCapturePhoto(info: PhotoInfo?) {
        capturePhoto = info
    }
}
