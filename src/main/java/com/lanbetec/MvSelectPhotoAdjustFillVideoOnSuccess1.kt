/*
 * Callback that handles the end of a video clip for one cell. A non-empty output path becomes the
 * element's effect path, with the thumbnail taken from sourceElement; an empty path clears all
 * three derived paths. Either way, the element stops compressing, emptyCellCnt drops by one and
 * the view re-runs processElements. The callback does nothing while the host Activity is finishing
 * or destroyed.
 */
package com.lanbetec

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.cydelor.base.bean.StaticElement

internal class MvSelectPhotoAdjustFillVideoOnSuccess1(
    val view: MvSelectPhotoAdjustView,
    val element: StaticElement,
    val sourceElement: StaticElement,
) : (String) -> Unit {
    override fun invoke(outPath: String) {
                // Returns before touching the element or the view if the host Activity is
                // finishing or destroyed. A non-Activity context skips both checks.
                if (view.context is Activity && (view.context as Activity).isFinishing) {
                    return
                } else if (view.context is Activity && (view.context as Activity).isDestroyed) {
                    return
                }

                // An empty path means no clip file was produced. The target, thumbnail and effect
                // paths are cleared together so the cell reads as empty.
                if (TextUtils.isEmpty(outPath)) {
                    Log.e("MvSelectPhotoAdjustView", "Clip failed1")
                    element.localImageTargetPath = null
                    element.localVideoThumbPath = null
                    element.localImageEffectPath = null
                } else {
                    element.localImageEffectPath = outPath
                    // The thumbnail is reused from sourceElement, not derived from outPath.
                    element.localVideoThumbPath = sourceElement.localVideoThumbPath
                }

                //设置为可选使用状态
                element.isCompressing = false
                // processElements only builds its result once this counter reads 0, so the
                // decrement must happen before the call below.
                view.emptyCellCnt.decrementAndGet()
        view.processElements()

    }
}
