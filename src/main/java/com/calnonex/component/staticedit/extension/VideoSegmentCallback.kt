/*
 * Forwards a video segment result to handleActionResult for one view, but only when the reporting
 * task is still the one the component records for the layer.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent

internal class VideoSegmentCallback(
    private val component: StaticEditComponent,
    private val view: IStaticCellView,
    private val actions: ArrayList<IAction>
) : (String, ActionResult, String?) -> Unit {
    override fun invoke(layerId: String, actionResult: ActionResult, taskUid: String?) {
        // The check uses the layerId argument rather than view.layerId, and == treats two nulls as
        // equal.
        if (component.getTaskUid(layerId) != taskUid) {
            return
        }
        component.handleActionResult(view, actions, actionResult)
    }
}
