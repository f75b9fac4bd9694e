/*
 * Wraps one bitmap as a function that returns the same bitmap on every call.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap

private class CropBitmapSupplier(private val bitmap: Bitmap) : () -> Bitmap {
    override fun invoke(): Bitmap = bitmap
}
