/*
 * Passes a layer's action result, with an empty list, to the component's result handling for the
 * captured cell, unless the uid is stale.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView

class StartAIGCActionCallback(
    private val component: StaticEditComponent,
    private val cell: IStaticCellView
) : (String, ActionResult, String?) -> Unit {
    override fun invoke(layerId: String, actionResult: ActionResult, callingUid: String?) {
        // Ignore results that belong to an outdated task
        if (component.getTaskUid(layerId) != callingUid) {
            return
        }
        component.handleActionResult(cell, ArrayList(), actionResult)
    }
}
