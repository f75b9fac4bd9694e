/*
 * On the main thread, applies a bitmap to a cell view, then recycles that bitmap and invokes the
 * callback, in that order.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.staticedit.view.StaticModelCellView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveBeautyResult(
    view: StaticModelCellView,
    bitmap: Bitmap,
    component: StaticEditComponent,
    callback: (() -> Unit)?
) {
    withContext(Dispatchers.Main) { applyBeautyResult(view, bitmap, component) }
    withContext(Dispatchers.Main) { recycleAndNotify(bitmap, callback) }
}
