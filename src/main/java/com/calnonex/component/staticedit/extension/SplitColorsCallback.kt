/*
 * Takes the bitmap produced by a split-colors task for one cell view and uses it only if that task
 * still matches the layer's current task uid. On a match it stores the bitmap as the view's
 * p2Bitmap, reports success for action through handleActionResult with the shared actions list,
 * then releases bitmap, bitmap1 and the new bitmap (the view keeps its own copy).
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent
import util.BitmapUtil
import kotlin.jvm.functions.Function2

internal class SplitColorsCallback(
    private val component: StaticEditComponent,
    private val view: IStaticCellView,
    private val actions: ArrayList<IAction>,
    private val action: com.calnonex.component.base.component.static_edit.icellview.IAction,
    private val bitmap: Bitmap,
    private val bitmap1: Bitmap
) : Function2<Bitmap, String?, Unit> {
    override fun invoke(splitColorsBitmap: Bitmap, taskUid: String?) {
        // Output from any task other than the one the component records for view.layerId is
        // dropped, leaving the view and actions untouched.
        if (taskUid != component.getTaskUid(view.layerId)) {
            return
        }
        view.p2Bitmap = splitColorsBitmap
        component.handleActionResult(view, actions, ActionResult(true, action))
        BitmapUtil.recycle(bitmap, bitmap1, splitColorsBitmap)
    }
}
