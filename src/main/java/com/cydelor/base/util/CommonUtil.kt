package com.cydelor.base.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** Small checks the editor makes on a layer's media and on the storage permission. */
object CommonUtil {
    private val VIDEO_EXTENSIONS = setOf("mp4", "mov", "m4v", "3gp", "mkv", "webm", "avi")

    /** A video by its file's extension. */
    @JvmStatic
    fun isVideo(path: String?): Boolean =
        path != null && path.substringAfterLast('.', "").lowercase() in VIDEO_EXTENSIONS

    /** Read access to the media (the gallery's permission: images from API 33, storage before). */
    @JvmStatic
    fun hasStoragePermission(context: Context): Boolean {
        val permission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
