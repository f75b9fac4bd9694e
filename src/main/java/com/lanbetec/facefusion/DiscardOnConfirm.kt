/*
 * Runs the same teardown as discardOnCancel: it deletes the source path recursively, resets face
 * and ad state, then finishes the activity.
 */
package com.lanbetec.facefusion

import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.Logger
import java.io.File

fun PreviewFusionActivity.discardOnConfirm(
    viewModel: FaceFusionViewModel
) {
    Logger.debug(TAG, "Discard everything.")
    viewModel.sourcePath?.let { path -> File(path).deleteRecursively() }
    AiFaceState.reset()
    Logger.debug(TAG, "finish Done.")
    resetAdStates()
    finish()
}
