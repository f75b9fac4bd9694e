/*
 * Callback receiving a layer id, an ActionResult and a message, which hands the result with the
 * held view and action list to handleActionResult.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent

private class DefaultArtFilterResultCallback(
    private val component: StaticEditComponent,
    private val view: IStaticCellView,
    private val list: ArrayList<IAction>
) : (String, ActionResult, String?) -> Unit {

    override fun invoke(layerId: String, actionResult: ActionResult, msg: String?) {
        // Only results of the layer's current task are handled
        if (component.getTaskUid(layerId) == msg) {
            component.handleActionResult(view, list, actionResult)
        }
    }
}
