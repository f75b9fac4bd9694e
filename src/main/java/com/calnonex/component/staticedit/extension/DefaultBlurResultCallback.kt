/*
 * Callback that forwards an ActionResult, with the held view and action list, to
 * handleActionResult when the message matches the view's task.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent

private class DefaultBlurResultCallback(
    private val component: StaticEditComponent,
    private val view: IStaticCellView,
    private val list: ArrayList<IAction>
) : (String, ActionResult, String?) -> Unit {

    override fun invoke(layerId: String, actionResult: ActionResult, msg: String?) {
        // Only results of the view's current task are handled
        if (component.getTaskUid(view.layerId) == msg) {
            component.handleActionResult(view, list, actionResult)
        }
    }
}
