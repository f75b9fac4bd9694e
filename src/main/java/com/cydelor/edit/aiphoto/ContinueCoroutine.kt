/*
 * Resumes the single-image flow once the activity's last-frame deferred holds a path. If it is
 * still pending, the flow gets one fixed wait behind a loading dialog.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.edit.R
import kotlinx.coroutines.delay
import toast.ToastUtil

/**
 * 等待裁剪结果后继续单图流程。
 *
 * 结果未就绪时显示加载框并等待 3 秒；仍未就绪则提示失败并结束。
 */
internal class ContinueCoroutine(private val activity: AiPhotoVideoHugActivity) {
    suspend fun run() {
        if (!activity.lastFrameDeferred.isCompleted) {
            activity.showLoadingDialog()
            delay(3000L)
            activity.dismissLoadingDialog()
            // Checked only once after the wait, with no retry, so a late result is not picked up
            // by this run.
            if (!activity.lastFrameDeferred.isCompleted) {
                ToastUtil.show(
                    activity,
                    activity.getString(R.string.str_generate_failed)
                )
                return
            }
        }
        // Both paths reach here only with the deferred completed, so await does not suspend, and
        // the path is stored before processSingle runs.
        activity.secondImagePath = activity.lastFrameDeferred.await()
        activity.processSingle()
    }
}
