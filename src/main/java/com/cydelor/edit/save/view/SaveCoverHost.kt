package com.cydelor.edit.save.view

import android.view.View
import export.FaceDrivenCallback

/**
 * Host for the cover shown while a video is exported. exportFinish receives the output path.
 */
interface SaveCoverHost {

    fun saveVideo(helper: FaceDrivenCallback, ratio: Float, exportFinish: (path: String) -> Unit)

    fun setEmptyAdClickListener(listener: (View) -> Unit)

    fun onDestroy()

}
