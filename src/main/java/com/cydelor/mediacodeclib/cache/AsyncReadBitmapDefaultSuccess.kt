/*
 * A success callback that discards the bitmap it receives.
 */
package com.cydelor.mediacodeclib.cache

import android.graphics.Bitmap

internal object AsyncReadBitmapDefaultSuccess : (Bitmap) -> Unit {
    override fun invoke(p1: Bitmap) {}
}
