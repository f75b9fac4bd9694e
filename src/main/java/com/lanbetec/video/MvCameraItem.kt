package com.lanbetec.video

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.FileProvider
import app.album.AlbumExtraData
import app.album.AlbumItem
import app.album.holder.AlbumViewHolder
import com.cydelor.base.ArouterHolder
import com.cydelor.base.album.PhotoInfo
import com.cydelor.base.util.RouteNavigator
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
         * Starts a capture for [action]: a photo (ACTION_IMAGE_CAPTURE) on the app's camera page
         * (/gallery/camera), which saves it and keeps it in VideoCaptureHelper for the result; a
         * video on the system camera, into [output]. [forResult]: the result comes back to [activity].
         */
        @JvmStatic
        fun startCapture(activity: Activity, action: String, output: File?, forResult: Boolean) {
            if (action == MediaStore.ACTION_IMAGE_CAPTURE) {
                val page = ArouterHolder.getInstance().build("/gallery/camera")
                if (forResult) RouteNavigator.navigateForResult(page, activity, REQUEST_CAPTURE_IMAGE)
                else RouteNavigator.navigate(page, activity)
                return
            }
            val intent = Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, output?.let { FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", it) })
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            try {
                @Suppress("DEPRECATION")
                if (forResult) activity.startActivityForResult(intent, REQUEST_CAPTURE_VIDEO) else activity.startActivity(intent)
            } catch (e: Exception) {
                ToastUtil.show(activity, R.string.common_capture_video_failure)
            }
        }
    }
}
