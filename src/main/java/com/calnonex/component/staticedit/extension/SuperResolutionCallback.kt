/*
 * Applies a super resolution result to the captured view through handleActionResult, provided the
 * reporting task uid still matches the component's current uid for that layer.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent

internal class SuperResolutionCallback(
    private val component: StaticEditComponent,
    private val view: IStaticCellView,
    private val actions: ArrayList<IAction>
) : (String, ActionResult, String?) -> Unit {
    override fun invoke(layerId: String, actionResult: ActionResult, taskUid: String?) {
        // The check is keyed on the layerId argument, not view.layerId, and two nulls compare
        // equal.
        if (component.getTaskUid(layerId) != taskUid) {
            return
        }
        component.handleActionResult(view, actions, actionResult)
    }
}
