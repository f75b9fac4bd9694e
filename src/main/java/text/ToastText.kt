package text

import com.mivii.mvlite.editor.R

/** The messages of the app's toasts, as string resources for ToastUtil.show. */
object ToastText {
    val PHOTO_INVALID = R.string.invalid_image_tip
    val CAPTURE_FAILED = R.string.camera_capture_failure
}
