/*
 * No-argument callback that, when invoked, reports a successful ActionResult for action, carrying
 * the captured CutoutResult, through applyActionResult with the component, view and shared actions
 * list.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent
import j9.CutoutResult
import kotlin.jvm.functions.Function0

internal class SkyFilterAction(
    private val component: StaticEditComponent,
    private val view: IStaticCellView,
    private val actions: ArrayList<IAction>,
    private val action: com.calnonex.component.base.component.static_edit.icellview.IAction,
    private val cutout: CutoutResult
) : Function0<Unit> {
    override fun invoke() {
        // No task uid is compared here, so every invoke applies the result, and invoking twice
        // applies it twice.
        applyActionResult(
            component,
            view,
            actions,
            ActionResult(true, action, cutout)
        )
    }
}
