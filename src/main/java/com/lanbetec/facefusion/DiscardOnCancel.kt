package com.lanbetec.facefusion

import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.Logger
import java.io.File

/**
 * Deletes sourcePath recursively, releases its face state, resets ad states, then finishes the
 * activity.
 */
fun PreviewFusionActivity.discardOnCancel(
    viewModel: FaceFusionViewModel
) {
    Logger.debug(tagOf(), "Discard everything.")
    viewModel.sourcePath?.let { path -> File(path).deleteRecursively() }
    AiFaceState.release(viewModel.sourcePath)
    Logger.debug(tagOf(), "finish Done.")
    resetAdStates()
    finish()
}
