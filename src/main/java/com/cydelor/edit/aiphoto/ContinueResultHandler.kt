/*
 * Receives an image path result and always hides the loading dialog first. A null or empty path
 * stops with a failure toast; a usable path is stored and the flow advances.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.edit.R
import toast.ToastUtil

/**
 * 处理得到的图片路径：路径为空时提示，否则写回路径并进入下一步。
 */
internal class ContinueResultHandler(private val activity: AiPhotoVideoHugActivity) : (String?) -> Unit {
    override fun invoke(imagePath: String?) {
        activity.dismissLoadingDialog()
        if (imagePath.isNullOrEmpty()) {
            ToastUtil.show(
                activity,
                activity.getString(R.string.str_generate_failed)
            )
            return
        }
        // The same path goes into both fields, and firstPick is cleared before jumpToNextStep is
        // called.
        activity.pendingPath = imagePath
        activity.imagePath = imagePath
        activity.firstPick = false
        activity.jumpToNextStep()
    }
}
