/*
 * Indexed crop setup: fixes the crop view's aspect ratio and stores a cropping provider under this
 * index in the activity's string providers.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import app.effect.ImageRatio
import crop.CropImageView

private class DuoCropViewInitializer(
    private val cropView: CropImageView,
    private val activity: AiToolVideoHugActivity,
    private val index: Int,
    private val bitmap: Bitmap
) {
    fun applyDuoCropRect(imageRatio: ImageRatio) {
        cropView.setFixedAspectRatio(true)
        cropView.setAspectRatio(imageRatio.size.second, imageRatio.size.first)
        
        // Calling this again with the same index replaces that slot's provider, and the lambda
        // reads the crop view only when it is invoked.
        activity.stringProviders.put(index) {
            cropToFilePath(
                cropView,
                bitmap,
                200,
                200 * imageRatio.size.first / imageRatio.size.second
            )
        }
    }
}
