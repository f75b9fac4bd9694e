/*
 * Applies a face fusion result to the captured view via handleActionResult, discarding it when
 * taskUid differs from the component's current uid for the layer.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent

internal class TencentFaceFusionCallback(
    private val component: StaticEditComponent,
    private val view: IStaticCellView,
    private val actions: ArrayList<IAction>
) : (String, ActionResult, String?) -> Unit {
    override fun invoke(layerId: String, actionResult: ActionResult, taskUid: String?) {
        // The uid is fetched with the layerId argument, not view.layerId, and two nulls compare
        // equal under ==.
        if (component.getTaskUid(layerId) != taskUid) {
            return
        }
        component.handleActionResult(view, actions, actionResult)
    }
}
