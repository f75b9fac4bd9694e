/*
 * Finishes saving an ST result. Style-transform actions only fire the callback, while other
 * actions first apply the result to the cell view found by layerId. That layer work runs as a
 * coroutine in the component's uiScope, so invoke returns before it is done and the callback fires
 * later.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.extension.actionType
import kotlinx.coroutines.launch

class SaveSTResultAction(
    private val action: IAction,
    private val callback: (() -> Unit)? = null,
    private val component: StaticEditComponent,
    private val layerId: String,
) : () -> Unit {

    override fun invoke() {
        if (action.actionType() == ActionType.STYLE_TRANSFORM) {
            callback?.invoke()
        } else {
            // If no cell view matches layerId, the layer step is skipped but the callback still
            // fires, so every path notifies the caller.
            val cellView: IStaticCellView? = component.getCellViewViaLayerId(layerId)
            if (cellView != null) {
                component.uiScope.launch {
                    STResultJoinAction(
                        callback,
                        component,
                        cellView,
                    ).run(this)
                }
            } else {
                callback?.invoke()
            }
        }
    }

}
