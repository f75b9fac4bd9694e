/*
 * Passes a live portrait result to handleActionResult for the captured view, but drops it unless
 * taskUid still matches the component's current uid for the layer.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent

internal class LivePortraitCallback(
    private val component: StaticEditComponent,
    private val view: IStaticCellView,
    private val actions: ArrayList<IAction>
) : (String, ActionResult, String?) -> Unit {
    override fun invoke(layerId: String, actionResult: ActionResult, taskUid: String?) {
        // The uid is looked up by the layerId argument, not view.layerId; == treats two nulls as
        // equal.
        if (component.getTaskUid(layerId) != taskUid) {
            return
        }
        component.handleActionResult(view, actions, actionResult)
    }
}
