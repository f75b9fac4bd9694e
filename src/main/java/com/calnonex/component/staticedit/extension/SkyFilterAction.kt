/*
 * No-argument callback that, when invoked, reports a successful ActionResult for action, carrying
 * the captured CloudAlgoResult, through the component's handleActionResult with the view and shared actions
 * list.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent
import com.calnonex.component.base.component.static_edit.CloudAlgoResult
import kotlin.jvm.functions.Function0

internal class SkyFilterAction(
    private val component: StaticEditComponent,
    private val view: IStaticCellView,
    private val actions: ArrayList<IAction>,
    private val action: com.calnonex.component.base.component.static_edit.icellview.IAction,
    private val cutout: CloudAlgoResult
) : Function0<Unit> {
    override fun invoke() {
        // No task uid is compared here, so every invoke applies the result, and invoking twice
        // applies it twice.
        component.handleActionResult(
            view,
            actions,
            ActionResult(true, action, cutout)
        )
    }
}
