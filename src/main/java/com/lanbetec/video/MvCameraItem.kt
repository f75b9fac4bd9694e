package com.lanbetec.video

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import app.album.AlbumExtraData
import app.album.AlbumItem
import app.album.holder.AlbumViewHolder
import com.cydelor.base.album.PhotoInfo
import com.cydelor.common.ui.utils.PermissionHelper
import com.melnetor.gallery.version2.GalleryActivity
import com.mivii.mvlite.editor.R
import toast.ToastUtil
import java.io.File

/**
 * The camera tile in front of the gallery's items: a tap runs [capture] once the camera may be
 * used (the gallery asks for the permission first and then calls doWithCameraPermission).
 */
class MvCameraItem(private val activity: Activity, private val capture: Runnable) : AlbumItem() {

    override fun createViewHolder(context: Activity, parent: ViewGroup, viewType: Int, albumData: AlbumExtraData): AlbumViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.gallery_camera_item, parent, false)
        return object : AlbumViewHolder(view) {
            override fun onBindViewHolder(photoInfo: PhotoInfo?, position: Int) {
                itemView.layoutParams = itemView.layoutParams.apply { height = albumData.mPhotoItemWidth }
                itemView.setOnClickListener {
                    if (PermissionHelper.hasCameraPermission(activity)) capture.run()
                    else (activity as? GalleryActivity)?.requestCameraPermission()
                }
            }
        }
    }

    override fun getViewType(): Int = VIEW_TYPE

    override fun getSpanCount(): Int = 1

    override fun getPhotoInfo(): PhotoInfo = PhotoInfo().apply {
        type = VIEW_TYPE
        mName = "camera"
    }

    companion object {
        const val VIEW_TYPE = 16
        const val REQUEST_CAPTURE_IMAGE = 9009
        const val REQUEST_CAPTURE_VIDEO = 9010

        /**
         * Starts the system camera for [action] (ACTION_IMAGE_CAPTURE or ACTION_VIDEO_CAPTURE). A
         * video goes into [output]; a photo goes into a new media-store row, kept in
         * VideoCaptureHelper for the result. [forResult]: the result comes back to [activity].
         */
        @JvmStatic
        fun startCapture(activity: Activity, action: String, output: File?, forResult: Boolean) {
            val target: Uri? = if (output != null) {
                Uri.fromFile(output)
            } else {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                }
                activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    .also { VideoCaptureHelper.setCaptureUri(it) }
            }
            val intent = Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, target)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            val request = if (action == MediaStore.ACTION_VIDEO_CAPTURE) REQUEST_CAPTURE_VIDEO else REQUEST_CAPTURE_IMAGE
            try {
                @Suppress("DEPRECATION")
                if (forResult) activity.startActivityForResult(intent, request) else activity.startActivity(intent)
            } catch (e: Exception) {
                ToastUtil.show(activity, R.string.common_capture_video_failure)
            }
        }
    }
}
