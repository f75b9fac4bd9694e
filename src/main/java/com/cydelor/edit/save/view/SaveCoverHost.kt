package com.cydelor.edit.save.view

import android.view.View
import export.ExportHelper

/**
 * Host for the cover shown while a video is exported. exportFinish receives the output path (null
 * or empty when nothing was saved).
 */
interface SaveCoverHost {

    fun bindCover(helper: ExportHelper, ratio: Float, exportFinish: (path: String?) -> Unit)

    fun setEmptyAdClickListener(listener: (View) -> Unit)

    fun onDestroy()

}
