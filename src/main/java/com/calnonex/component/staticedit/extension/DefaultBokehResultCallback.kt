/*
 * Handles a bokeh cutout result: results from stale tasks are dropped, a missing bitmap is
 * reported as a failure, and otherwise the source and mask bitmaps from the shared references go
 * to applyBokeh, whose completion reports success only if its task uid is still current.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent
import com.calnonex.component.base.component.static_edit.CloudAlgoResult
import kotlin.jvm.internal.Ref

/**
 * The Ref holders are read when the callback runs, so it uses whatever bitmaps are stored in them
 * at that point, not when it was built.
 */
private class DefaultBokehResultCallback(
    private val component: StaticEditComponent,
    private val view: IStaticCellView,
    private val list: ArrayList<IAction>,
    private val action: IAction,
    private val sourceBitmapRef: Ref.ObjectRef<Bitmap>,
    private val maskBitmapRef: Ref.ObjectRef<Bitmap>
) : (Bitmap?, Bitmap?, String?, CloudAlgoResult?) -> Unit {

    override fun invoke(
        bitmap: Bitmap?,
        bitmap1: Bitmap?,
        msg: String?,
        result: CloudAlgoResult?
    ) {
        // Results of a task that is no longer the view's current one are dropped
        if (msg != component.getTaskUid(view.layerId)) {
            return
        }

        if (bitmap == null || bitmap1 == null) {
            component.handleActionResult(view, list, ActionResult(false, action, result));
            return
        }

        // With no source bitmap, nothing is reported at all, not even a failure.
        if (sourceBitmapRef.element == null) {
            return;
        }

        component.applyBokeh(
            component.getTaskUid(view.layerId),
            view,
            list,
            this.action,
            sourceBitmapRef.element,
            maskBitmapRef.element,
            object : (String?) -> Unit {

                override fun invoke(taskUid: String?) {
                    // The current uid is checked again against the one applyBokeh passes back, so
                    // if the task has changed since, this success is not reported.
                    if (component.getTaskUid(view.layerId) == taskUid) {
                        component.handleActionResult(
                            view,
                            list,
                            ActionResult(
                                true,
                                action,
                                result
                            )
                        )
                    }
                }
            })
    }
}
