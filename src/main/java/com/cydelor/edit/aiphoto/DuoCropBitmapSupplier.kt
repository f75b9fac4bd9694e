/*
 * Wraps one bitmap as a function that returns the same bitmap on each call.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap

private class DuoCropBitmapSupplier(private val bitmap: Bitmap) : () -> Bitmap {
    override fun invoke(): Bitmap = bitmap
}
