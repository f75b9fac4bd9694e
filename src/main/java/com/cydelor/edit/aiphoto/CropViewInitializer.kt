/*
 * Locks a crop view to a fixed aspect ratio and sets a provider on the activity that crops the
 * bitmap at that ratio.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import app.effect.ImageRatio
import crop.CropImageView

private class CropViewInitializer(
    private val cropView: CropImageView,
    private val activity: AiToolVideoHugActivity,
    private val bitmap: Bitmap
) {
    fun applyCropRect(imageRatio: ImageRatio) {
        cropView.setFixedAspectRatio(true)
        // The ratio is size.second to size.first, and the height passed below is 200 * first /
        // second with integer division, so size (4, 3) gives 266.
        cropView.setAspectRatio(imageRatio.size.second, imageRatio.size.first)
        
        activity.promptProvider = {
            cropToFilePath(
                cropView,
                bitmap,
                200,
                200 * imageRatio.size.first / imageRatio.size.second
            )
        }
    }
}
