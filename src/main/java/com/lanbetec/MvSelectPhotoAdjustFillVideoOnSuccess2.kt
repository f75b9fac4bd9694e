/*
 * Second clip-completion callback for a cell. It stores the clip path and the source thumbnail, or
 * clears the cell on an empty path. It then releases the compressing flag, decrements emptyCellCnt
 * and lets processElements re-evaluate. Nothing runs once the host Activity is finishing or
 * destroyed.
 */
package com.lanbetec

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.cydelor.base.bean.StaticElement

internal class MvSelectPhotoAdjustFillVideoOnSuccess2(
    val view: MvSelectPhotoAdjustView,
    val element: StaticElement,
    val sourceElement: StaticElement,
) : (String) -> Unit {
    override fun invoke(outPath: String) {
                if (view.context is Activity && (view.context as Activity).isFinishing) {
                    return
                } else if (view.context is Activity && (view.context as Activity).isDestroyed) {
                    return
                }
                // On an empty path, the target, thumbnail and effect paths are nulled as a set so
                // the cell counts as unfilled.
                if (TextUtils.isEmpty(outPath)) {
                    Log.e("MvSelectPhotoAdjustView", "Clip failed2")
                    element.localImageTargetPath = null
                    element.localVideoThumbPath = null
                    element.localImageEffectPath = null
                } else {
                    element.localImageEffectPath = outPath
                    element.localVideoThumbPath = sourceElement.localVideoThumbPath
                }
                //设置为可选使用状态
                element.isCompressing = false
                // Decrements the shared counter before processElements reads it, so the final
                // pending callback sees 0.
                view.emptyCellCnt.decrementAndGet()
        view.processElements()
    }
}
