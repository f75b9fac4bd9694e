/*
 * Stores a chosen ratio on the activity, then forwards it to the crop listener if one is set.
 */
package com.cydelor.edit.aiphoto

import app.effect.ImageRatio

internal class RatioSelectListener(private val activity: AiPhotographEditActivity) : (ImageRatio) -> Unit {
    override fun invoke(it: ImageRatio) = onRatioSelected(it)

    private fun onRatioSelected(it: ImageRatio) {
        activity.setRatio(it)
        activity.cropListener?.invoke(it)
    }
}
