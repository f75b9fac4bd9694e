/*
 * Exposes one fixed Bitmap as a no-argument function that returns it.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap

internal class BitmapSupplier(private val bitmap: Bitmap) : () -> Bitmap {
    override fun invoke() = bitmap
}
