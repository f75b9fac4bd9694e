/*
 * Turns a five-argument action into a no-argument call by capturing all of its arguments when the
 * object is built.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.CloudAlgoResult
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

internal class LayerSegmentAction(
    private val action: (Bitmap, Bitmap?, IAction, String, CloudAlgoResult) -> Unit,
    private val bitmap: Bitmap,
    private val bitmapRef: Ref.ObjectRef<Bitmap>,
    private val iAction: IAction,
    private val layerId: String,
    private val cutout: CloudAlgoResult
) : Function0<Unit> {
    override fun invoke() {
        // bitmapRef.element is read only at invoke time, so the action receives whatever the ref
        // holds then, not at construction.
        action.invoke(bitmap, bitmapRef.element, iAction, layerId, cutout)
    }
}
