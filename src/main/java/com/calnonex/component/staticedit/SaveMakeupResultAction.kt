/*
 * Saves a makeup result bitmap in two main-thread steps: it first hands the bitmap to the cell
 * view and component, then runs the callback and recycles the bitmap. The bitmap is recycled only
 * after the first step has used it.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.staticedit.view.StaticModelCellView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveMakeupResultAction(
    private val view: StaticModelCellView,
    private val bitmap: Bitmap,
    private val component: StaticEditComponent,
    private val callback: (() -> Unit)? = null,
) {

    /**
     * Both steps switch to Dispatchers.Main, so run can be called from any dispatcher, and the
     * second step starts only after the first returns.
     */
    suspend fun run() {
        withContext(Dispatchers.Main) {
            SaveMakeupResultBlendAction(
                view,
                bitmap,
                component
            ).run()
        }

        withContext(Dispatchers.Main) {
            SaveMakeupResultCallbackAction(
                callback,
                bitmap
            ).run()
        }
    }



}
