/*
 * Wraps a path callback: a null or empty path logs a clip failure, hides the activity's loading
 * dialog and shows a toast, while any other path goes straight to the wrapped callback.
 */
package com.lanbetec

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import toast.ToastUtil

class ClipFailureCallback(
    private var activity: GallerySingleActivity,
    private val context: Activity,
    private val callback: (path: String) -> Unit
) : (String?) -> Unit {

    override fun invoke(sourcePath: String?) {
        if (sourcePath == null || TextUtils.isEmpty(sourcePath)) {
            Log.e("GalleryActivity", "Clip failed!")
            activity.hideLoading()
            ToastUtil.show(context, R.string.cu_photo_clip_fail)
            return
        }
        callback(sourcePath)
    }

}
